package oracle.dbtools.core.tns;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.core.collections.Iterables;
import oracle.dbtools.core.collections.Slice;
import oracle.dbtools.core.io.InputOutputStreams;
import oracle.dbtools.core.text.CharSequenceTrait;
import oracle.dbtools.core.util.Throwables;

/**
 * An unopinionated immutable Oracle configuration node.
 */
public class OracleConfiguration {

    private final static Logger LOGGER = Logger.getLogger(OracleConfiguration.class.getName());

    /**
     * Rethrows the syntax error, so a parse fails at the first problem unless a Parser is built
     * with another handler.
     */
    private final static Consumer<OracleConfigurationSyntaxException> DEFAULT_ERROR_HANDLER =  Throwables::raise;

    private final RenderMode renderMode;
    private final List<OracleConfiguration> elements;
    private final Name name;
    private final String value;

    /**
     * Configuration has 2 forms: atom and list
     */
    public enum ValueType {
        ATOM,
        LIST
    }

    public enum RenderMode {
        /** In the context of a configuration file */
        FILE,
        /** In a regular context */
        REGULAR,
        /** At the top level, does not add open/close parenthesis but adds EOL */
        TOP_LEVEL
    }

    /**
     * Defines where some configuration snippet is located in a document
     */
    public static class Position {

        int line;
        int column;

        private Position(Builder builder) {
            this.column = builder.column;
            this.line = builder.line;
        }

        static Builder builder() {
            return new Builder();
        }

        static Position of(int line, int column) {
            return builder().line(line).column(column).build();
        }

        /**
         * Column offset in the document
         */
        public int column() {
            return column;
        }

        /**
         * Line offset in the document
         */
        public int line() {
            return line;
        }

        Position plus(int line, int column) {
            return builder().line(this.line + line).column(this.column + column).build();
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;
            Position position = (Position)o;
            return line == position.line &&
                column == position.column;
        }

        @Override
        public int hashCode() {
            return Objects.hash(line, column);
        }

        @Override
        public String toString() {
            return "[" + line + ":" + column + "]";
        }

        static final class Builder {

            private int column;
            private int line;

            private Builder() {
            }

            Builder column(int column) {
                this.column = column;
                return this;
            }

            Builder line(int line) {
                this.line = line;
                return this;
            }

            Position build() {
                return new Position(this);
            }
        }
    }

    /**
     * An Oracle configuration document snippet
     */
    public static class Entry {

        /**
         * One shared parser for every entry; a single Lexer instance is reused across all parses.
         */
        private final static EntryParser ENTRY_PARSER = EntryParser.of(new Lexer());

        private final TokenStream lhs;
        private final TokenStream rhs;

        /**
         * Lazily filled by load(); exactly one of error and valueAsConfiguration is set once
         * load() has run.
         */
        private transient OracleConfigurationSyntaxException error;
        private transient OracleConfiguration valueAsConfiguration;

        private Entry(TokenStream lhs, TokenStream rhs) {
            this.lhs = lhs.trim();
            this.rhs = rhs.trim();
        }

        static Entry of(Slice<Token> lhs, Slice<Token> rhs) {
            return new Entry(TokenStream.of(lhs), TokenStream.of(rhs));
        }

        /**
         * Splits at the first EQ token searched from index 1, so a leading "=" is never taken as
         * the separator. A lone value token with no "=" serves as both name and value; any other
         * token run without "=" becomes a name with an empty value.
         */
        static Entry of(Slice<Token> tokens) {
            int eq = Iterables.indexOf(tokens, token -> token.type() == Token.Type.EQ, 1);
            if (eq == -1) {
                if (tokens.size() == 1 && tokens.first().isValue()) {
                    return of(tokens, tokens);
                } else {
                    return of(tokens, Slice.of());
                }
            } else {
                // The EQ token itself belongs to neither side.
                Slice<Token> lhs = (Slice<Token>)tokens.slice(0, eq);
                Slice<Token> rhs = (Slice<Token>)tokens.slice(eq + 1);
                return of(lhs, rhs);
            }
        }

        /**
         * An entry parser
         */
        static EntryParser parser() {
            return ENTRY_PARSER;
        }

        /**
         * The names in this entry, may contain more than one element if the name
         * contains unquoted "," as allowed by the syntax
         * 
         * <pre>
         * a   => a
         * a,b => [a, b]
         * </pre>
         */
        public Set<String> names() {
            // Comma-separated names collect into an insertion-ordered set, so "a,b" yields [a, b]
            // and a repeated name is kept once.
            StringBuilder name = new StringBuilder();
            LinkedHashSet<String> names = new LinkedHashSet<>();
            for (Token token : lhs) {
                Token.Type type = token.type();
                if (Token.Type.SEPARATOR == type) {
                    names.add(name.toString());
                    name.setLength(0);
                } else if (token.isValue()) {
                    name.append(token.text());
                } else if (token.isSemantic()) {
                    name.append(token);
                }
            }
            // A trailing separator adds no empty name, but a leading one or two in a row add "".
            if (name.length() > 0) {
                names.add(name.toString());
            }
            return names;
        }

        /**
         * Parentheses are rejected in a name before any other check, so they report as unbalanced
         * rather than as a general error.
         */
        private void validateName(Token token) {
            if (token.isSemantic()) {
                Token.Type type = token.type();
                if (Token.Type.BEGIN == type || Token.Type.END == type) {
                    throw SyntaxErrors.unbalancedParens(token, null);
                }
                SyntaxErrors.allow(token,
                    Token.Type.UNQUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.SINGLE_QUOTED_ATOM,
                    Token.Type.SEPARATOR);
            }
        }

        /**
         * The first name in this entry
         */
        public String name() {
            // Throws NoSuchElementException when the left-hand side holds no value or semantic
            // token.
            return names().stream().findFirst().orElseThrow();
        }

        /**
         * The value of this entry as a string, including space, comments and EOL
         */
        public String valueAsString() {
            return valueAsString(false);
        }

        /**
         * The value of this entry as a string, excluding space, comments and EOL if removeSpurious is set
         */
        public String valueAsString(boolean removeSpurious) {
            if (removeSpurious) {
                // Whitespace, comments and EOL are dropped; the same filter is used when parsing
                // the value.
                TokenStream tokens = rhs.filter(OracleConfiguration::normalize);
                return tokens.toString();
            } else {
                return rhs.toString();
            }
        }

        /**
         * Returns the start position of the value
         */
        public Position valuePosition() {
            return rhs.start();
        }

        /**
         * Each listed name gets its own copy of the parsed value, so "a,b=(x=1)" adds two elements
         * to the builder. Throws the stored syntax error if the value did not parse.
         */
        void add(Builder builder) {
            OracleConfiguration configuration = valueAsConfiguration();
            for (String name : names()) {
                builder.element(configuration.withName(name));
            }
        }

        /**
         * The value as a {@link OracleConfiguration}
         */
        public OracleConfiguration valueAsConfiguration() {
            // Parsing is deferred until first use and its outcome is cached, whether success or
            // failure.
            load();
            if (valueAsConfiguration == null) {
                throw error;
            }
            return valueAsConfiguration;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;
            Entry entry = (Entry)o;
            boolean equal = Objects.equals(lhs, entry.lhs) &&
                Objects.equals(rhs, entry.rhs);
            return equal;
        }

        @Override
        public int hashCode() {
            return Objects.hash(lhs, rhs);
        }

        /**
         * Reversed operation is {@link OracleConfiguration#of(CharSequence)}
         */
        @Override
        public String toString() {
            StringBuilder text = new StringBuilder();
            if (!lhs.isEmpty()) {
                text.append(lhs);
                text.append("=");
            }
            if (!rhs.isEmpty()) {
                text.append(rhs);
            }
            return text.toString();
        }

        /**
         * A line in this snippet
         * @param position a line position
         */
        public String line(Position position) {
            return line(position.line());
        }

        /**
         * A line in this snippet
         * @param line a line offset
         */
        public String line(int line) {
            // Lines are counted from the first token's line so that an absolute document line maps
            // to an index into this entry's own text. Falls back to 0 when the entry is empty.
            int firstLine = -1;
            if (!lhs.isEmpty()) {
                firstLine = lhs.get(0).start().line();
            } else if (!rhs.isEmpty()) {
                firstLine = rhs.get(0).start().line();
            } else {
                firstLine = 0;
            }
            int offset = line - firstLine;
            if (offset < 0) {
                throw new IndexOutOfBoundsException(line);
            }
            // Throws IndexOutOfBoundsException when the line lies past the end of this entry.
            List<String> lines = toString().lines().collect(Collectors.toList());
            return lines.get(offset);
        }

        /**
         * Tells if the content of this entry was successfully parsed, checking for unbalanced
         * parenthesis or any other semantic error
         */
        public boolean isValid() {
            return error() == null;
        }

        public OracleConfigurationSyntaxException error() {
            load();
            return error;
        }

        private void load() {
            // Only OracleConfigurationSyntaxException is cached; any other exception propagates
            // and the next call retries.
            if (error == null && valueAsConfiguration == null) {
                try {
                    lhs.forEach(this::validateName);
                    valueAsConfiguration = OracleConfiguration.of(rhs.stream());
                } catch (OracleConfigurationSyntaxException e) {
                    error = e;
                }
            }
        }

        public Position start() {
            return lhs.start();
        }

        public Position end() {
            return rhs.end();
        }
    }

    /**
     * A syntax error in a configuration file
     */
    public static class SyntaxError {

        /**
         * @see OracleConfigurationDoesNotExistException
         * @see OracleConfigurationFileEncodingException
         * @see OracleConfigurationSyntaxException
         */
        public static enum Kind {
            GENERAL,
            UNBALANCED_PARENS,
            /** Configuration file does not exist */
            CONFIGURATION_DOES_NOT_EXIST,
            /** Configuration file cannot be decoded with the charset used */
            FILE_ENCODING,
            /** Invalid IFILE */
            INVALID_FILENAME,
            ;

            /**
             * Maps an I/O cause onto an error kind; anything unrecognised becomes GENERAL.
             */
            static Kind of(Throwable cause) {
                if (cause instanceof MalformedInputException) {
                    return FILE_ENCODING;
                } else if (cause instanceof NoSuchFileException) {
                    return CONFIGURATION_DOES_NOT_EXIST;
                } else {
                    return GENERAL;
                }
            }
        }

        private final URI location;
        private final Kind kind;
        private final Position position;
        private final CharSequence message;

        private SyntaxError(Builder builder) {
            this.location = builder.location;
            this.kind = builder.kind;
            this.position = builder.position;
            this.message = builder.message;
        }

        static Builder builder() {
            return new Builder();
        }

        static SyntaxError of(Position position, String message) {
            return builder().position(position).message(message).build();
        }

        Builder modify() {
            return builder().location(location).kind(kind).position(position).message(message);
        }

        /**
         * Returns the same instance when nothing changes, avoiding a rebuild.
         */
        SyntaxError with(URI location) {
            if (Objects.equals(this.location, location)) {
                return this;
            }
            return modify().location(location).build();
        }

        SyntaxError with(Kind kind) {
            if (Objects.equals(this.kind, kind)) {
                return this;
            }
            return modify().kind(kind).build();
        }

        public Kind kind() {
            return kind;
        }

        public URI location() {
            return location;
        }

        /**
         * @return A single line error message in this configuration file
         */
        public CharSequence message() {
            return message;
        }

        /**
         * @return The position of the error in the configuration file
         */
        public Position position() {
            return position;
        }

        static final class Builder {

            private URI location;
            private Position position;
            private CharSequence message;
            private Kind kind = Kind.GENERAL;

            private Builder() {
            }

            Builder position(Position position) {
                this.position = position;
                return this;
            }

            Builder message(CharSequence message) {
                this.message = message;
                return this;
            }

            Builder location(URI location) {
                this.location = location;
                return this;
            }

            Builder kind(Kind kind) {
                // Kind may never be null; the default is GENERAL.
                this.kind = Objects.requireNonNull(kind);
                return this;
            }

            SyntaxError build() {
                return new SyntaxError(this);
            }
        }
    }

    public static class Parser {

        /**
         * Number of nested include levels followed before included files are silently skipped.
         */
        private final static int DEFAULT_MAX_DEPTH = 4;

        private final Consumer<OracleConfigurationSyntaxException> errorHandler;
        private final Path folder;
        private final Charset platformCharset;
        private final int includeFilesMaximumDepth;

        private Parser(Builder builder) {
            this.errorHandler = builder.errorHandler;
            this.folder = builder.folder;
            this.platformCharset = builder.platformCharset;
            this.includeFilesMaximumDepth = builder.includeFilesMaximumDepth;
        }

        public static Builder builder(Path folder) {
            return builder().folder(folder);
        }

        public static Builder builder() {
            return new Builder();
        }

        public static Parser of(Path folder) {
            return builder(folder).build();
        }

        /**
         * The first attempt uses UTF-8; if that attempt raises an encoding exception, the file is
         * reread with the configured platform charset.
         */
        public EntryStream readEntries(Path file) throws IOException {
            try {
                /*
                 * UTF-8 first, the platform charset if the file cannot be decoded as UTF-8
                 */
                return readEntries(file, StandardCharsets.UTF_8);
            } catch (OracleConfigurationFileEncodingException e) {
                return readEntries(file, this.platformCharset);
            }
        }

        public EntryStream readEntries(Path file, Charset charset) throws IOException {
            return readEntries(file, charset, 0);
        }

        private EntryStream readEntries(Path location, Charset charset, int currentDepth) throws IOException {
            // Past the depth limit an include yields no entries rather than an error, which stops
            // cyclic includes. With a limit of 4, depths 0 through 4 are read.
            if (currentDepth > includeFilesMaximumDepth) {
                return EntryStream.empty();
            }
            // Without a folder, includes cannot be resolved; includes are resolved one level
            // deeper than the current file.
            FolderResolver resolver = folder == null ? null : new FolderResolver(folder, charset, currentDepth + 1);
            IncludeFiles includeFiles = IncludeFiles.of(location.toUri(), resolver, errorHandler);
            // The reader is opened here but closed only when the returned stream is closed, or
            // right away if parsing throws.
            BufferedReader content = Files.newBufferedReader(location, charset);
            try {
                EntryStream entries = Entry.parser().parse(asReader(content), errorHandler)
                    .onClose(() -> close(content));
                return includeFiles.read(entries);
            } catch (OracleConfigurationSyntaxException e) {
                close(content);
                // Attaches the file location to the error so a message can name the file.
                throw e.with(location.toUri());
            }
        }

        public OracleConfiguration readConfiguration(Path location) throws IOException {
            return readConfiguration(location, StandardCharsets.UTF_8);
        }

        public OracleConfiguration readConfiguration(Path location, Charset charset) throws IOException {
            OracleConfiguration.Builder builder = OracleConfiguration.builder();
            // A missing file yields an empty configuration instead of failing. An encoding failure
            // retries with the platform charset, discarding any entries already added.
            try (EntryStream entries = readEntries(location, charset)) {
                entries.forEach(entry -> entry.add(builder));
            } catch (OracleConfigurationDoesNotExistException e) {
            } catch (OracleConfigurationFileEncodingException e) {
                OracleConfiguration.Builder retry = OracleConfiguration.builder();
                try (EntryStream entries  = readEntries(location, this.platformCharset)) {
                    entries.forEach(entry -> entry.add(retry));
                }
                return retry.build();
            }
            return builder.build();
        }

        /**
         * Handles all resources related to the specs of IFILE
         */
        private class FolderResolver implements FileResolver {

            private final Path folder;
            private final Charset charset;
            private final int currentDepth;

            FolderResolver(Path folder, Charset charset, int currentMaximumDepth) {
                this.folder = folder;
                this.charset = charset;
                this.currentDepth = currentMaximumDepth;
            }

            @Override
            public EntryStream resolve(String filenameOrPattern) throws IOException {
                Path path = folder.resolve(filenameOrPattern);
                return readEntries(path, charset, currentDepth);
            }
        }

        public static final class Builder {

            private Path folder;
            private Charset platformCharset = Charset.defaultCharset();
            private Consumer<OracleConfigurationSyntaxException> errorHandler = DEFAULT_ERROR_HANDLER;
            private int includeFilesMaximumDepth = DEFAULT_MAX_DEPTH;

            private Builder() {
            }

            public Builder platformCharset(Charset platformCharset) {
                this.platformCharset = platformCharset;
                return this;
            }

            public Builder errorHandler(Consumer<OracleConfigurationSyntaxException> errorHandler) {
                this.errorHandler = errorHandler;
                return this;
            }

            public Builder folder(Path folder) {
                this.folder = folder;
                return this;
            }

            public Builder includeFilesMaximumDepth(int includeFilesMaximumDepth) {
                this.includeFilesMaximumDepth = includeFilesMaximumDepth;
                return this;
            }

            public Parser build() {
                return new Parser(this);
            }
        }
    }

    /**
     * @return A new Builder instance for a root node
     */
    public static Builder builder() {
        // A root builder has no end action, so calling end() on it throws.
        return new Builder((Function<OracleConfiguration, Builder>)null);
    }

    private OracleConfiguration(Builder builder) {
        // An empty value buffer means the node is a LIST. Elements are copied, so later changes to
        // the builder do not affect this node.
        this(builder.renderMode, builder.name, builder.value.length() == 0 ? null : builder.value.toString(), List.copyOf(builder.elements));
    }

    private OracleConfiguration(RenderMode renderMode, Name name, String value, List<OracleConfiguration> elements) {
        this.renderMode = renderMode;
        this.name = name;
        this.value = value;
        this.elements = elements;
    }

    /**
     * The Builder is used as a wrapper to collect elements and names
     *
     * @param endListAction A function to apply when this node is closed
     */
    public static class Builder {

        private final Function<OracleConfiguration, Builder> endListAction;
        private final StringBuilder value;
        private final List<OracleConfiguration> elements;

        private Name name;
        private RenderMode renderMode;

        private Builder(Function<OracleConfiguration, Builder> endListAction) {
            this.endListAction = endListAction;
            this.value = new StringBuilder();
            this.elements = new ArrayList<>();
            this.renderMode = RenderMode.FILE;
        }

        public Builder name(CharSequence name) {
            this.name = Name.of(name);
            return this;
        }

        public Builder renderMode(RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        /**
         * Sets the value of this node and clears this node element list
         */
        public Builder value(CharSequence value) {
            // A null value only clears the text and keeps the elements. A non-null value is
            // appended to any existing text rather than replacing it.
            if (value == null) {
                this.value.setLength(0);
            } else {
                elements.clear();
                this.value.append(value);
            }
            return this;
        }

        /**
         * Appends a new element to this node element list and clears this node value
         */
        public Builder element(OracleConfiguration element) {
            // Adding an element turns the node into a list by dropping any value text.
            value.setLength(0);
            elements.add(element);
            return this;
        }

        /**
         * Opens a new child node
         */
        public Builder begin() {
            // The child hands its built node to this builder on end(), which returns this parent
            // so calls can continue.
            return new Builder(this::element);
        }

        /**
         * Closes a child node
         */
        public Builder end() {
            if (endListAction == null) {
                throw new IllegalStateException();
            }
            OracleConfiguration self = build();
            return endListAction.apply(self);
        }

        /**
         * Appends an element to a list
         */
        public Builder atom(CharSequence name, CharSequence value) {
            return element(builder().name(name).value(value).build());
        }

        /**
         * An immutable {@link OracleConfiguration} child node
         */
        public OracleConfiguration build() {
            return new OracleConfiguration(this);
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Returns the stream of tokens as result of scanning this configuration
     */
    public static EntryStream read(Readable content, Consumer<OracleConfigurationSyntaxException> errorHandler) {
        return Entry.parser().parse(asReader(content), errorHandler);
    }

    /**
     * @return A new immutable TNS configuration node parsed from the content
     */
    public static OracleConfiguration of(CharSequence content) {
        OracleConfiguration.Builder builder = builder();
        // Any syntax error is thrown immediately, and the entry stream is never closed here.
        EntryStream entries = read(asReader(content), Throwables::raise);
        entries.forEach(entry -> entry.add(builder));
        return builder.build();
    }

    private static void render(StringBuilder text, OracleConfiguration node, RenderMode renderMode) {
        Name name = node.name();
        boolean isRoot = name == null;
        // The root node has no name and is never wrapped in parentheses or given "name=".
        if (RenderMode.REGULAR == renderMode && !isRoot) {
            text.append('(');
        }
        if (!isRoot) {
            text.append(name);
            text.append('=');
        }
        ValueType valueType = node.valueType();
        if (ValueType.ATOM == valueType) {
            // A value is stripped before rendering; it is quoted when it holds whitespace, so "a
            // b" renders as "\"a b\"".
            String value = node.value().strip();
            boolean requiresQuoting = requiresQuoting(value);
            if (requiresQuoting) {
                text.append("\"");
                text.append(value);
                text.append("\"");
            } else {
                text.append(value);
            }
        } else {
            for (OracleConfiguration element : node.elements()) {
                // Only the direct children of a root rendered in FILE mode become TOP_LEVEL, each
                // on its own line; deeper nodes stay REGULAR.
                OracleConfiguration.RenderMode childRenderMode = RenderMode.FILE == renderMode && isRoot ? RenderMode.TOP_LEVEL : RenderMode.REGULAR;
                render(text, element, childRenderMode);
            }
        }
        if (RenderMode.REGULAR == renderMode && !isRoot) {
            text.append(')');
        } else if (RenderMode.TOP_LEVEL == renderMode && !isRoot) {
            // Top level entries end with a newline
            text.append('\n');
        }
    }

    private static String render(OracleConfiguration element, RenderMode renderMode) {
        StringBuilder b = new StringBuilder();
        render(b, element, renderMode);
        return b.toString();
    }

    /**
     * @return True if the text contains whitespace and is not already enclosed in double quotes
     */
    private static boolean requiresQuoting(String text) {
        // An empty string also counts as needing quotes, because it does not match \S+.
        return !text.matches("\\S+") && (!text.startsWith("\"") || !text.endsWith("\""));
    }

    static OracleConfiguration of(Stream<Token> tokens) {
        Stream<Token> normalized = tokens.filter(OracleConfiguration::normalize);
        return normalized.collect(toConfiguration());
    }

    static OracleConfiguration of(Collection<Token> tokens) {
        return of(tokens.stream());
    }

    private static Collector<Token, TokenParser, OracleConfiguration> toConfiguration() {
        return new Collector<Token, TokenParser, OracleConfiguration>() {
            @Override
            public Supplier<TokenParser> supplier() {
                return TokenParser::new;
            }

            @Override
            public BiConsumer<TokenParser, Token> accumulator() {
                return TokenParser::accept;
            }

            @Override
            public BinaryOperator<TokenParser> combiner() {
                // Merging is impossible because the token order drives parsing, so this collector
                // can only run on a sequential stream.
                return (first, second) -> { throw new UnsupportedOperationException(); };
            }

            @Override
            public Function<TokenParser, OracleConfiguration> finisher() {
                return TokenParser::configuration;
            }

            @Override
            public Set<Characteristics> characteristics() {
                // UNORDERED is declared even though the parser depends on token order.
                return Set.of(Characteristics.UNORDERED);
            }
        };
    }

    /**
     * Keeps only tokens that carry meaning for parsing.
     */
    private static boolean normalize(Token token) {
        switch (token.type()) {
            case WHITESPACE:
            case COMMENT:
            case EOL:
                return false;
            default:
                return true;
        }
    }

    private static Reader asReader(CharSequence content) {
        return InputOutputStreams.instance().asReader(content);
    }

    private static Reader asReader(Readable content) {
        return InputOutputStreams.instance().asReader(content);
    }

    private static void close(Closeable resource) {
        try {
            resource.close();
        } catch (IOException e) {
            // Ignore
            LOGGER.log(Level.FINEST,  Throwables.message(e), e);
        }
    }

    /**
     * Returns this node when the new name equals the current one case-insensitively, keeping the
     * original spelling.
     */
    OracleConfiguration withName(CharSequence name) {
        Name n = Name.of(name);
        if (Objects.equals(this.name, n)) {
            return this;
        }
        return new OracleConfiguration(renderMode, n, value, elements);
    }

    OracleConfiguration withRenderMode(RenderMode renderMode) {
        if (Objects.equals(this.renderMode, renderMode)) {
            return this;
        }
        return new OracleConfiguration(renderMode, name, value, elements);
    }

    /**
     * The number of elements in the list, -1 if the {@link OracleConfiguration} is an {@link ValueType#ATOM}<br>
     * Otherwise the same as {@code node.elements().size()}
     */
    public int size() {
        // An atom reports -1, which tells it apart from an empty list, which reports 0.
        if (ValueType.ATOM == valueType()) {
            return -1;
        } else {
            return elements().size();
        }
    }

    /**
     * Use {@code size()} to check
     *
     * @throws IndexOutOfBoundsException
     */
    public OracleConfiguration get(int index) {
        if (ValueType.ATOM == valueType()) {
            throw new IndexOutOfBoundsException(index);
        } else {
            return elements().get(index);
        }
    }

    /**
     * {@link #valueType()} determines the content of this method
     *
     * @return An empty list if {@code valueType()} returns {@link ValueType#ATOM}
     */
    public List<OracleConfiguration> elements() {
        return elements;
    }

    /**
     * The name of this node, only the root node has no name
     */
    public Name name() {
        return name;
    }

    /**
     * Render this configuration as text
     */
    @Override
    public String toString() {
        return toString(renderMode);
    }

    /**
     * Render this configuration as text, in the root node we do not render the
     * opening and closing brackets
     */
    public String toString(RenderMode renderMode) {
        return render(this, renderMode);
    }

    /**
     * The character string associated with the value of this node if the node is an {@link ValueType#ATOM}
     */
    public String value() {
        return value;
    }

    /**
     * The value associated with this node whichever node type<br>
     * <ul>
     *   <li>If the node is a {@link ValueType#ATOM atom} it returns {@link #value()}
     *   <li>If the node is a {@link ValueType#LIST list} it returns all elements strung together, without space
     * </ul>
     */
    public String valueToString() {
        switch (valueType()) {
            case ATOM:
                return value();
        default:
            StringBuilder text = new StringBuilder();
            // List values are rendered with parentheses and no separators, for example
            // "(a=1)(b=2)".
            elements().forEach(e -> render(text, e, RenderMode.REGULAR));
            return text.toString();
        }
    }

    /**
     * Atoms have values and can have no child nodes, lists can have child nodes and have no
     * value.<br>
     * <br>
     * <code>name=value</code> is an {@link ValueType#ATOM atom}, <br>
     * <code>name=(child1=value1)...</code> is a {@link ValueType#LIST list}
     */
    public ValueType valueType() {
        // The node kind is decided only by whether value is null.
        return value == null ? ValueType.LIST : ValueType.ATOM;
    }

    public void write(Appendable output) throws IOException {
        output.append(toString());
    }

    /**
     * Defines a name that follows the specs of Oracle syntax but may be used in various
     * configuration names like service names, host names, listener names and so on.<br>
     * Names compare case-insensitively.
     */
    public static class Name implements CharSequenceTrait {

        private final String name;
        /**
         * Compute once
         */
        private final transient String normalized;

        private Name(String name) {
            this.name = name;
            // Locale.ROOT keeps case folding independent of the default locale, for example under
            // a Turkish locale.
            this.normalized = name.toUpperCase(Locale.ROOT);
        }

        public static Name of(CharSequence name) {
            if (name == null) {
                // Null maps to null, which is how the root node carries no name.
                return null;
            } else if (name instanceof Name) {
                return (Name)name;
            } else {
                return new Name(name.toString());
            }
        }

        @Override
        public boolean equals(Object o) {
            // Equality ignores case, and toString keeps the spelling as given.
            if (o == null || getClass() != o.getClass()) return false;
            Name name = (Name)o;
            return Objects.equals(normalized, name.normalized);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(normalized);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
