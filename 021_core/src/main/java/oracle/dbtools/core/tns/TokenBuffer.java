package oracle.dbtools.core.tns;

import java.util.Objects;
import java.util.stream.Stream;

import oracle.dbtools.core.collections.Buffer;
import oracle.dbtools.core.collections.Slice;
import oracle.dbtools.core.text.CharSequenceTrait;

/**
 * A growable buffer of tokens that tracks the line and column
 * at which the next token starts.
 *
 * @see Buffer
 */
class TokenBuffer extends Slice.Base<Token> implements Buffer<Token>, CharSequenceTrait {
    private final Buffer<Token> tokens;

    /**
     * The line and column at which the next added token starts.
     */
    private transient int line;
    /**
     * Transient since both are derived from the tokens already added.
     */
    private transient int column;

    TokenBuffer() {
        this(Buffer.buffer());
    }

    private TokenBuffer(Buffer<Token> tokens) {
        this.tokens = tokens;
    }

    /**
     * Returns a newly opened {@code TokenBuffer}
     * @return a newly opened {@code TokenBuffer}
     */
    static TokenBuffer open() {
        return new TokenBuffer();
    }

    /**
     * Returns a new buffer holding a single unquoted atom token.
     * @param name the text of the atom
     * @return a new instance
     * @see TokenBuffer#atom(CharSequence)
     */
    public static TokenBuffer name(String name) {
        return open().atom(name);
    }

    /**
     * Returns a newly opened comment buffer.
     * @param comments zero or more comments to place in the buffer
     * @return a new instance
     */
    public static TokenBuffer comments(String... comments) {
        TokenBuffer buffer = open();

        for (String comment : comments) {
            buffer.comment(comment);
        }

        return buffer;
    }

    /**
     * Sets the next line number of the stream
     * @param line the next line number of the stream in [0...Integer.MAX]
     * @return "this" to continue method chaining
     * @see TokenBuffer#line
     * @see TokenBuffer#column
     */
    public TokenBuffer line(int line) {
        this.line = line;
        return this;
    }

    /**
     * Sets the next column number of the stream
     * @param column the next column number of the stream in [0...Integer.MAX]
     * @return "this" to continue method chaining
     * @see TokenBuffer#line
     * @see TokenBuffer#column
     */
    public TokenBuffer column(int column) {
        this.column = column;
        return this;
    }

    @Override
    public TokenBuffer add(Token token) {
        Objects.requireNonNull(token);

        // The first value added to the buffer "primes" the
        // line and column
        if (this.tokens.isEmpty())
        {
            this.line = token.start().line();
            this.column = token.start().column();
        }

        tokens.add(token);

        // An EOL moves to column 0 of the next line; any other token advances the column by its
        // rendered length.
        if (Token.Type.EOL == token.type()) {
            ++this.line;
            this.column = 0;
        }
        else {
            // token.length() is the rendered length, so a quoted atom counts its quotes and
            // escapes.
            this.column += token.length();
        }

        return this;
    }

    @Override
    public Token get(int index) throws IndexOutOfBoundsException {
        return this.tokens.get(index);
    }

    TokenBuffer token(Token.Type type) {
        return this.token(type, null);
    }

    /**
     * The token is stamped with the current line and column before add advances them.
     */
    TokenBuffer token(Token.Type type, CharSequence text) {
        OracleConfiguration.Position position = OracleConfiguration.Position.of(line, column);
        return this.add(Token.builder()
            .type(type)
            .position(position)
            .text(text)
            .build());
    }

    TokenBuffer comment(CharSequence text) {
        return token(Token.Type.COMMENT, text);
    }

    TokenBuffer eol() {
        return eol("\n");
    }

    TokenBuffer eol(CharSequence text) {
        return token(Token.Type.EOL, text);
    }

    TokenBuffer beginPair() {
        return token(Token.Type.BEGIN);
    }

    TokenBuffer endPair() {
        return token(Token.Type.END);
    }

    TokenBuffer separator() {
        return token(Token.Type.SEPARATOR);
    }

    TokenBuffer eq() {
        return token(Token.Type.EQ);
    }

    TokenBuffer singleQuoted(CharSequence text) {
        return token(Token.Type.SINGLE_QUOTED_ATOM, text);
    }

    TokenBuffer doubleQuoted(CharSequence text) {
        return token(Token.Type.DOUBLE_QUOTED_ATOM, text);
    }

    TokenBuffer unquotedAtom(CharSequence text) {
        return token(Token.Type.UNQUOTED_ATOM, text);
    }

    /**
     * Returns "this" after adding a unquoted atom token with
     * the specified text
     *
     * @param text the new unquoted atom
     * @return "this" to continue method chaining
     */
    TokenBuffer atom(CharSequence text) {
        return unquotedAtom(text);
    }

    TokenBuffer whitespace(CharSequence text) {
        return token(Token.Type.WHITESPACE, text);
    }

    public Stream<Token> stream() {
        return tokens.stream();
    }

    public String toString() {
        return this.join("");
    }

    /**
     * Adds infix whitespace to the buffer
     *
     * @return "this" to continue method chaining
     */
    public TokenBuffer space() {
        return space(1);
    }

    /**
     * Adds infix whitespace to the buffer
     *
     * @param count the number of spaces to add
     * @return "this" to continue method chaining
     */
    public TokenBuffer space(int count) {
        // count must be non-negative; String.repeat throws otherwise, and 0 adds an empty
        // whitespace token.
        return whitespace(" ".repeat(count));
    }

    @Override
    public TokenBuffer clear() {
        // Clearing does not reset line and column; the next add primes them from its token.
        tokens.clear();
        return this;
    }

    /**
     * Returns a trimmed {@code TokenStream} of the buffer
     * @return a trimmed {@code TokenStream} of the buffer
     */
    public TokenStream trim() {
        return this.slice().trim();
    }

    /**
     * Returns the number of tokens in the buffer
     *
     * @return the number of tokens
     */
    @Override
    public int size() {
        return tokens.size();
    }

    /**
     * Returns whether the slice {@code size()} is zero
     *
     * @return true if the slice {@code size()} is zero
     */
    @Override
    public boolean isEmpty() {
        return 0 == size();
    }

    /**
     * Returns a {@code TokenStream} over all tokens of the buffer
     *
     * @return a {@code TokenStream} over all tokens
     */
    @Override
    public TokenStream slice() {
        return slice(0, size());
    }

    /**
     * Returns a {@code TokenStream} over part of the buffer.
     *
     * @param offset the offset of the first token
     * @param length the number of tokens
     * @return a {@code TokenStream} over the given range
     */
    @Override
    public TokenStream slice(int offset, int length) {
        return TokenStream.of(this.tokens.slice(offset, length));
    }

    /**
     * Returns a {@code TokenStream} of {@code this} TokenBuffer from "offset" to the end
     *
     * @param offset the offset of the first token
     * @return a {@code TokenStream} over the remaining tokens
     */
    @Override
    public TokenStream slice(int offset) {
        // Length is derived from the current size, so offset must be in 0..size().
        return slice(offset, tokens.size() - offset);
    }

    /**
     * Returns a {@code TokenStream} of {@code this} TokenBuffer
     *
     * @return a TokenStream of {@code this} TokenBuffer
     */
    public final TokenStream close() {
        return slice();
    }
}
