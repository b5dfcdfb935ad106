/*
 * Turns a stream of code points into a lazy, sequential stream of tokens, driven by an ordered
 * list of rules. Lexer.Builder collects the rules, usually through when(...) followed by
 * expect(...). Each rule pairs a condition on the Context with a Generator that starts a new
 * Token.Builder, and build() freezes the rules into Base. On each parse, TokenSpliterator reads
 * one code point at a time into a fresh Context. The token in progress grows while its
 * Type.matches accepts the code point; otherwise it is built and emitted, and the first rule whose
 * condition holds starts the next token with that code point. Context is the state shared by the
 * spliterator, the rules and the token types: the previous emitted token, the offset consumed so
 * far, the current code point and the text in progress.
 */
package oracle.dbtools.syntax.server.common.bridge.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.dbtools.syntax.utils.core.CharSequenceTrait;

/**
 * Creates a token stream. Immutable and thread safe.
 *
 * @param <E>
 *     Token type produced by the lexer.
 */
public interface Lexer<E extends Lexer.Token> {

    /**
     * A lexed token: its Type plus its text, which implementations return from toString.
     */
    interface Token extends CharSequenceTrait {

        static Builder builder() {
            return new Builder();
        }

        /**
         * Builds the default Base token directly and does not use the factory set on the builder;
         * SqlPlusLexer wraps the result in its own token type.
         */
        static Token build(Builder builder) {
            return new Base(builder);
        }

        Type type();

        interface Factory {
            Token newInstance(Builder builder);
        }

        /**
         * Called with context.current() holding the next code point, in two situations. A
         * Registration calls it to decide whether this type can start a token; text() is then null
         * and length() is -1. The spliterator calls it to decide whether the token in progress can
         * take one more code point.
         */
        interface Type {
            boolean matches(Context<?> context);
        }

        class Base implements Token {

            private final Type type;
            private final int offset;
            private final String text;

            private Base(final Builder builder) {
                this.type = builder.type;
                this.offset = builder.offset;
                // The builder's text is copied into a new String, so later appends to the builder
                // do not change this token.
                this.text = builder.text.toString();
            }
            @Override
            public Type type() {
                return type;
            }

            @Override
            public String toString() {
                return text;
            }
        }

        /**
         * Accumulates the text of the token in progress. The spliterator appends one code point at
         * a time, and Context reads the length and text while types decide matches.
         */
        class Builder implements Appendable {

            private final StringBuilder text = new StringBuilder();

            private Type type;
            private int offset;
            /**
             * Defaults to the plain Base token; Lexer.Builder.generate replaces it with the
             * lexer's token factory.
             */
            private Factory factory = Base::new;

            private Builder() {
                // private
            }

            public Builder type(final Type type) {
                this.type = type;
                return this;
            }

            public Builder factory(final Token.Factory factory) {
                this.factory = Objects.requireNonNull(factory);
                return this;
            }

            public Builder offset(final int offset) {
                this.offset = offset;
                return this;
            }

            /**
             * Delegates to the factory, so the token's class is whatever the factory returns; the
             * spliterator casts it to E without a check.
             */
            public Token build() {
                return factory.newInstance(this);
            }

            @Override
            public Builder append(final CharSequence csq) {
                text.append(csq);
                return this;
            }

            @Override
            public Builder append(final CharSequence csq, final int start, final int end) {
                text.append(csq, start, end);
                return this;
            }

            @Override
            public Builder append(final char c) throws IOException {
                text.append(c);
                return this;
            }

            public Builder appendCodePoint(final int codepoint) {
                text.appendCodePoint(codepoint);
                return this;
            }

            public int length() {
                return text.length();
            }
        }
    }

    /**
     * Called only when a rule's condition holds and the current code point has not yet been
     * appended; the returned builder receives that code point right after.
     */
    interface Generator<E extends Token> {
        Token.Builder generate(Context<E> context);
    }

    static Lexer.Builder builder() {
        return new Lexer.Builder();
    }

    /**
     * True only until the first token is emitted, because previousToken is set each time a token
     * is built.
     */
    static <E extends Token> boolean first(Context<E> context) {
        return null == context.previousToken;
    }

    /**
     * Starting point for a lexer whose tokens come from the given factory, as SqlPlusLexer does
     * with its wrapping Token.
     */
    static <E extends Token> Lexer.Builder<E> tokenFactory(Token.Factory tokenFactory) {
        return new Lexer.Builder<E>().tokenFactory(tokenFactory);
    }

    /**
     * Value of Context.current before any code point is read; it is negative, so it is never a
     * valid code point.
     */
    int EOS = -1;

    /**
     * Lexes by code points rather than chars, so a supplementary character is one input unit and
     * counts once in the offset.
     */
    default Stream<E> parse(final CharSequence text) {
        return parse(text.codePoints());
    }

    Stream<E> parse(IntStream input);

    /**
     * Collects the whole lazy stream; a LexerException thrown partway through the input propagates
     * out of this call.
     */
    default List<E> parseFully(final IntStream input) {
        return parse(input).collect(Collectors.toList());
    }

    default List<E> parseFully(final CharSequence text) {
        return parse(text).collect(Collectors.toList());
    }

    /**
     * Holds only the rule list and the factory. All per-parse state lives in the Context created
     * by each parse call.
     */
    final class Base<E extends Token> implements Lexer<E> {

        private final List<Rule<E>> rules;
        private final Token.Factory tokenFactory;

        private Base(Builder builder) {
            // Copies the rules, so later changes to the builder do not affect this lexer;
            // List.copyOf rejects null rules.
            this.rules = List.copyOf(builder.rules);
            this.tokenFactory = builder.tokenFactory;
        }

        @Override
        public Stream<E> parse(final IntStream input) {
            // Sequential stream, because each token depends on the order of the code points before
            // it.
            return StreamSupport.stream(
                new TokenSpliterator(tokenFactory, input, rules),  false
            );
        }

        /**
         * Pulls code points from the input and is itself the IntConsumer that stores each one in
         * context.current.
         */
        private static class TokenSpliterator<E extends Token> extends Spliterators.AbstractSpliterator<E> implements IntConsumer {

            private final Context<E> context;
            private final List<Rule<E>> rules;

            TokenSpliterator(final Token.Factory factory, final IntStream input, final List<Rule<E>> rules) {
                // An estimate of Long.MAX_VALUE means the number of tokens is unknown in advance.
                super(
                    Long.MAX_VALUE,
                    Spliterator.IMMUTABLE | Spliterator.ORDERED | Spliterator.NONNULL
                );
                this.context = new Context(factory, input.spliterator());
                this.rules = rules;
            }

            @Override
            public boolean tryAdvance(final Consumer<? super E> action) {
                boolean emitted = false;
                // Each pass reads one code point. First the token in progress may absorb it; if
                // not, that token is emitted and the code point starts a new token through the
                // rules.
                while (context.input.tryAdvance((IntConsumer) this)) {

                    if (null != context.currentToken) {
                        // Example: for input ab= with a word type, 'a' starts the token, 'b'
                        // matches and is appended, and '=' fails, so "ab" is emitted and '=' is
                        // offered to the rules.
                        if (context.currentToken.type.matches(context)) {
                            context.currentToken.appendCodePoint(context.current);
                            context.offset++;
                        } else {
                            E token = (E) context.currentToken.build();
                            context.previousToken = token;
                            context.currentToken = null;
                            // Returns after one token so the stream stays lazy. The current code
                            // point is first offered to the rules below, so the next call resumes
                            // reading after it.
                            action.accept(token);
                            emitted = true;
                        }
                    }

                    if (null == context.currentToken) {
                        // Rules are tried in the order they were added, and the first whose
                        // condition holds wins. If its generator then throws because none of its
                        // types accept the code point, later rules are not tried.
                        for (Rule rule : rules) {
                            if (rule.condition.test(context)) {
                                context.currentToken = rule.generator.generate(context);
                                context.currentToken.appendCodePoint(context.current);
                                context.offset++;
                                break;
                            }
                        }

                        // The stream ends here: this code point joins no token and the rest of the
                        // input is not read.
                        if (null == context.currentToken) {
                            // no rule accepts the current code point
                            return false;
                        }
                    }
                    // At most one token is emitted per call.
                    if (emitted) {
                        return true;
                    }
                }
                // Input exhausted: the token still in progress is emitted last, since nothing
                // follows to end it. An empty input emits nothing.
                if (null != context.currentToken) {
                    E lastToken = (E) context.currentToken.build();
                    context.previousToken = lastToken;
                    context.currentToken = null;
                    action.accept(lastToken);
                }
                return false;
            }

            @Override
            public void accept(final int value) {
                // Called by input.tryAdvance in the loop above; this is how the loop sees each
                // code point.
                context.current = value;
            }
        }
    }

    /**
     * Mutable state of one parse, shared by the spliterator, the rule conditions, the generators
     * and Type.matches.
     */
    class Context<E extends Token> {

        private final Spliterator.OfInt input;
        private final Token.Factory tokenFactory;

        private E previousToken;
        /**
         * Number of code points appended to tokens so far. While a rule or type is deciding about
         * context.current, this equals the index of that code point.
         */
        private int offset;
        private Token.Builder currentToken;

        private int current;

        private Context(Token.Factory tokenFactory, final Spliterator.OfInt input) {
            this.tokenFactory = tokenFactory;
            this.input = input;
            this.current = EOS;
        }

        public E previous() {
            return previousToken;
        }

        public int offset() {
            return offset;
        }

        Context matched(Lexer.Token.Builder token) {
            if (null == currentToken) {
                currentToken = token;
            }
            return this;
        }

        public LexerException expected(final Token.Type...expected) {
            return LexerException.of(offset, current(), expected);
        }

        public int current() {
            return current;
        }

        /**
         * Returns -1 when no token is in progress, so a type's length() <= 0 test holds only while
         * it is deciding whether to start a token.
         */
        public int length() {
            return null == currentToken ? -1 : currentToken.length();
        }

        /**
         * Likewise null when no token is in progress; otherwise the text so far, without the
         * current code point.
         */
        public String text() {
            return null == currentToken ? null : currentToken.text.toString();
        }
    }

    /**
     * Pairs a condition on the Context with a generator that starts a token; the spliterator
     * evaluates it only when no token is in progress.
     */
    class Rule<E extends Token> {

        private final Predicate<Context<E>> condition;
        private final Generator<E> generator;

        private Rule(final Builder<E> builder) {
            this.condition = builder.condition;
            this.generator = builder.generator;
        }

        public static <E extends Token> Builder<E> builder() {
            return new Builder<>();
        }

        public static <E extends Token> Builder<E> builder(final Predicate<Context<E>> condition) {
            final Builder<E> builder = builder();
            builder.condition(condition);
            return builder;
        }

        public static <E extends Token> Rule<E> of(Predicate<Context<E>> condition, Generator<E> generator) {
            return builder(condition).generator(generator).build();
        }

        public static final class Builder<E extends Token> {

            private Predicate<Context<E>> condition;
            private Generator<E> generator;

            private Builder() {
                // private
            }

            public Builder<E> condition(final Predicate<Context<E>> condition) {
                this.condition = condition;
                return this;
            }

            public Builder<E> generator(Generator<E> generator) {
                this.generator = generator;
                return this;
            }

            public Rule<E> build() {
                return new Rule(this);
            }
        }
    }

    /**
     * Middle step of the builder's when(...).expect(...) form. It holds the condition until a
     * generator or a set of token types completes the rule, and the rule is then added to the
     * builder.
     */
    final class Registration<E extends Token> {

        private final Builder<E> builder;
        private final Predicate<Context<E>> condition;

        Registration(Builder<E> builder, Predicate<Context<E>> condition) {
            this.builder = builder;
            this.condition = condition;
        }

        public Builder<E> expect(Generator<E> generator) {
            return builder.rule(Rule.of(condition, generator));
        }

        public Builder<E> expect(final Token.Type type) {
            return expectAnyOf(type);
        }

        /**
         * The types are tried in the given order when the rule fires, so an earlier type wins when
         * several accept the code point.
         */
        public Builder<E> expectAnyOf(final Token.Type...types) {
            final Generator<E> generator = (c) -> choose(c, types);
            return expect(generator);
        }

        private Token.Builder choose(final Context<E> context, Token.Type...types) {
            for (Token.Type type : types) {
                if (type.matches(context)) {
                    return builder.generate(type, context);
                }
            }
            // No listed type accepts the code point. The exception carries the current offset and
            // code point and propagates out of the stream operation.
            throw context.expected(types);
        }
    }

    /**
     * Collects rules in insertion order, which is the order the lexer tries them.
     */
    final class Builder<E extends Token> {

        private final List<Rule<E>> rules = new ArrayList<>();

        private Token.Factory tokenFactory = Token.Base::new;

        private Builder() {
            // private
        }

        public Lexer<E> build() {
            return new Base<>(this);
        }

        public Builder<E> rules(final List<Rule<E>> rules) {
            rules.forEach(this::rule);
            return this;
        }

        public Builder<E> rule(final Rule<E> rule) {
            rules.add(rule);
            return this;
        }

        public Builder<E> tokenFactory(final Token.Factory tokenFactory) {
            this.tokenFactory = Objects.requireNonNull(tokenFactory);
            return this;
        }

        /**
         * Starts an empty builder of the given type that builds through this lexer's token
         * factory; the context is not consulted.
         */
        private Token.Builder generate(final Token.Type type, final Context<E> context) {
            return Token.builder().type(type).factory(tokenFactory);
        }

        /**
         * Rule for the very first token. Its generator starts a token of the given type without
         * calling matches, so the first code point always begins that token, whatever it is.
         */
        public Builder<E> expectFirst(final Token.Type terminal) {
            final Generator<E> generator = (context) -> generate(terminal, context);
            return when((Predicate<Context<E>>) Lexer::first).expect(generator);
        }

        public Registration<E> when(final Predicate<Context<E>> condition) {
            return new Registration<>(this, condition);
        }

        public Registration<E> when(final Token.Type type) {
            // Matches on the type of the last emitted token; it is never true before the first
            // token, when previous() is null.
            final Predicate<Context<E>> condition = (c) -> null != c.previous() && type.equals(c.previous().type());
            return when(condition);
        }
    }
}
