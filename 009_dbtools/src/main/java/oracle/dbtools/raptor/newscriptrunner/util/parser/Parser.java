/*
 * Turns one command line into a ParsedCommand, or into error messages handed to a consumer. parse
 * strips and tokenizes the text, checks the first word against the root Type and walks down
 * through subcommands. It then hands the remaining tokens either to the type's grammar or to
 * parseOptions, which fills the options, the parameters and the set of option ids typed. Errors
 * from every stage are collected and delivered together only after the whole line is checked, so
 * one line can report several problems. Each call builds its own maps; the only state shared
 * between calls is the root type and the environment, whose locale picks the message texts.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Parses a command line by the command's Type. The first word is the command's name (or an
 * abbreviation); each next word that names a subcommand goes down to it. The rest is parsed by
 * the grammar, when the command has one, or else is options (-name, followed by a value unless
 * a flag) and parameters (the other words, in order). A trailing ';' is dropped.
 */
public class Parser {

    /**
     * The root command; every parse starts matching from it.
     */
    private final Type type;
    /**
     * Supplies the locale of every message, and is handed on to the grammar and to each
     * transformer.
     */
    private final Environment environment;

    public Parser(Type type, Environment environment) {
        this.type = type;
        this.environment = environment;
    }

    /**
     * @param errorConsumer receives each error found
     * @return the parsed command, or empty when there were errors
     */
    public Optional<ParsedCommand> parse(String text, Consumer<String> errorConsumer) {
        // strip runs before the ';' check, so "cmd ; " still loses its semicolon. Only one ';' is
        // removed, so "cmd;;" keeps one.
        String line = text.strip();
        if (line.endsWith(";")) { //$NON-NLS-1$
            line = line.substring(0, line.length() - 1);
        }
        // Taken from the raw text, not the stripped line, so the grammar can tell "cmd x " (last
        // word finished) from "cmd x" (still being typed). An empty text counts as having none.
        boolean trailingWhiteSpace = !text.isEmpty() && Character.isWhitespace(text.charAt(text.length() - 1));
        List<Token> tokens = Token.tokenize(line);
        List<String> errors = new ArrayList<>();
        // An empty line and a wrong first word both give UNKNOWN_COMMAND, the empty line with an
        // empty word; nothing further is checked.
        if (tokens.isEmpty() || !type.getSynonyms().matches(tokens.get(0).getValue())) {
            errors.add(format(Messages.Key.UNKNOWN_COMMAND, tokens.isEmpty() ? "" : tokens.get(0).getValue(), type.getName())); //$NON-NLS-1$
            errors.forEach(errorConsumer);
            return Optional.empty();
        }
        // Each following word that matches a subcommand goes down one level and adds that
        // subcommand's name, not the typed word, to the path. For example, with words a b c where
        // only b is a subcommand, the path becomes root/b and index stops at 2.
        Type current = type;
        StringBuilder path = new StringBuilder(type.getName());
        int index = 1;
        while (index < tokens.size()) {
            Type nested = nestedType(current, tokens.get(index).getValue());
            if (nested == null) {
                break;
            }
            current = nested;
            path.append('/').append(nested.getName());
            index++;
        }
        // Insertion order keeps typed options in the order given, followed by defaults in the
        // type's declared order.
        Map<String, Object> options = new LinkedHashMap<>();
        // Ids of the options actually typed, so a defaulted value can be told apart from a given
        // one.
        Set<Id> given = new HashSet<>();
        Map<String, Object> parameters = new LinkedHashMap<>();
        Object grammarValue = null;
        // With a grammar, the grammar alone reads the words from index on and reports its own
        // errors; options and parameters stay empty.
        if (current.getGrammar() != null) {
            Optional<Object> value = current.getGrammar().parse(tokens, index, trailingWhiteSpace, environment, errors);
            grammarValue = value.orElse(null);
        } else {
            // A type that only groups subcommands takes no words of its own, so a word that named
            // no subcommand is an unknown command. index jumps to the end so that parseOptions
            // adds no second error for the same word.
            if (index < tokens.size() && !current.getNestedTypes().isEmpty() && current.getOptions().isEmpty() && current.getParameters().isEmpty()) {
                errors.add(format(Messages.Key.UNKNOWN_COMMAND, tokens.get(index).getValue(), current.getName()));
                index = tokens.size();
            }
            parseOptions(current, tokens, index, options, given, parameters, errors);
        }
        // Any error means no result, even when a value was still produced.
        if (!errors.isEmpty()) {
            errors.forEach(errorConsumer);
            return Optional.empty();
        }
        return Optional.of(new ParsedCommandImpl(line, tokens, current, path.toString(), options, given, parameters, grammarValue));
    }

    /**
     * Returns the first subcommand, in list order, that has a synonym equal to the word in any
     * case, or null; when two share a synonym, the earlier one wins.
     */
    private static Type nestedType(Type type, String word) {
        for (Type nested : type.getNestedTypes()) {
            if (nested.getSynonyms().matches(word)) {
                return nested;
            }
        }
        return null;
    }

    /**
     * Reads tokens from 'from' on: a '-' word names an option, and other words fill parameters in
     * declared order. For example, with parameters (src, dst) and words x -f y, where -f is a
     * flag, the result is src=x and dst=y. Errors are added, never thrown, and the loop goes on so
     * that all of them are reported.
     */
    private void parseOptions(Type current, List<Token> tokens, int from, Map<String, Object> options, Set<Id> given, Map<String, Object> parameters,
            List<String> errors) {
        int parameterIndex = 0;
        for (int i = from; i < tokens.size(); i++) {
            Token token = tokens.get(i);
            Option<?> option = token.getValue().startsWith("-") ? option(current, token.getValue().substring(1)) : null; //$NON-NLS-1$
            if (option == null) {
                // A dash word that names no option is always an error and never a parameter; so is
                // any extra word once every parameter is filled.
                if (token.getValue().startsWith("-") || parameterIndex >= current.getParameters().size()) { //$NON-NLS-1$
                    errors.add(format(Messages.Key.UNKNOWN_OPTION, token.getValue(), current.getName()));
                } else {
                    Parameter<?> parameter = current.getParameters().get(parameterIndex++);
                    parameters.put(parameter.getName(), transform(parameter.getTransformer(), token, parameter.getSyntax(), errors));
                }
                continue;
            }
            // A repeated option is reported but still processed, so its later value overwrites the
            // earlier one in the map.
            if (!given.add(option.getId())) {
                errors.add(format(Messages.Key.DUPLICATE_OPTION, option.getName()));
            }
            if (option.isFlag()) {
                options.put(option.getName(), Boolean.TRUE);
            } else if (i + 1 >= tokens.size() || isOption(current, tokens.get(i + 1).getValue())) {
                errors.add(format(Messages.Key.MISSING_VALUE, option.getName()));
            } else {
                // ++i consumes the value, so the loop does not read it again as a parameter.
                Token value = tokens.get(++i);
                options.put(option.getName(), transform(option.getTransformer(), value, option.getSyntax(), errors));
            }
        }
        // Every option of the type ends up with a key, holding its default or null. A required
        // option that was left out is also an error.
        for (Option<?> option : current.getOptions()) {
            if (!given.contains(option.getId())) {
                if (option.isRequired()) {
                    errors.add(format(Messages.Key.MISSING_OPTION, option.getName(), current.getName()));
                }
                options.put(option.getName(), option.getDefaultValue().orElse(null));
            }
        }
        // Parameters the words never reached are filled the same way; a required one reports
        // MISSING_OPTION with the parameter's name.
        for (int p = parameterIndex; p < current.getParameters().size(); p++) {
            Parameter<?> parameter = current.getParameters().get(p);
            if (parameter.isRequired()) {
                errors.add(format(Messages.Key.MISSING_OPTION, parameter.getName(), current.getName()));
            }
            parameters.put(parameter.getName(), parameter.getDefaultValue().orElse(null));
        }
    }

    private static Option<?> option(Type type, String word) {
        for (Option<?> option : type.getOptions()) {
            if (option.getSynonyms().matches(word)) {
                return option;
            }
        }
        return null;
    }

    /**
     * True only for a '-' word that names an option of this type; it decides whether the next word
     * can serve as a value.
     */
    private static boolean isOption(Type type, String word) {
        return word.startsWith("-") && option(type, word.substring(1)) != null; //$NON-NLS-1$
    }

    /**
     * The value of the token by the transformer; its errors, if any, in one message.
     */
    private Object transform(Transformer<String, ?> transformer, Token token, Syntax syntax, List<String> errors) {
        // Without a transformer, the token text is the value, unchecked.
        if (transformer == null) {
            return token.getValue();
        }
        List<String> problems = new ArrayList<>();
        // Completions offered by the transformer are dropped here; only its errors are collected.
        Object value = transformer.transform(token.getValue(), new TransformContextImpl(problems::add, c -> {
        }), environment);
        // A null value counts as a failure even when no reason was reported. The message gives the
        // text, the token's start offset, the usage syntax, and each reason on its own line
        // indented by two spaces. The value is still returned, but parse discards it because
        // errors is then not empty.
        if (!problems.isEmpty() || value == null) {
            errors.add(MessageFormat.format(Messages.getString(Messages.Key.FORMAT_ERROR, environment.getLocale()), token.getValue(), token.getStart(), syntax.get(),
                "  " + String.join("\n  ", problems))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return value;
    }

    private String format(Messages.Key key, Object... args) {
        return MessageFormat.format(Messages.getString(key, environment.getLocale()), args);
    }

    private static final class ParsedCommandImpl implements ParsedCommand {
        private final String command;
        private final List<Token> tokens;
        private final Type type;
        private final String path;
        private final Map<String, Object> options;
        private final Set<Id> given;
        private final Map<String, Object> parameters;
        private final Object grammarValue;

        ParsedCommandImpl(String command, List<Token> tokens, Type type, String path, Map<String, Object> options, Set<Id> given, Map<String, Object> parameters,
                Object grammarValue) {
            this.command = command;
            this.tokens = Collections.unmodifiableList(tokens);
            this.type = type;
            this.path = path;
            this.options = Collections.unmodifiableMap(options);
            this.given = given;
            this.parameters = Collections.unmodifiableMap(parameters);
            this.grammarValue = grammarValue;
        }

        @Override
        public String getCommand() {
            return command;
        }

        @Override
        public List<Token> getTokens() {
            return tokens;
        }

        @Override
        public Map<String, Object> getOptions() {
            return options;
        }

        @Override
        public Map<String, Object> getParameters() {
            return parameters;
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getGrammarValue() {
            // Null when the type has no grammar, or when its grammar returned an empty result.
            return (T) grammarValue;
        }

        @Override
        public boolean isFlagSet(Id flagId) {
            // True only when the flag was typed, not merely defaulted to TRUE. An Id that is not
            // among the type's options throws IllegalArgumentException from optionOf.
            return given.contains(optionOf(flagId).getId()) && Boolean.TRUE.equals(options.get(optionOf(flagId).getName()));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getOptionValue(Id optionId) {
            // Returns the typed value or the default filled in by parseOptions. The cast is
            // unchecked, so asking for the wrong T fails only where the result is used.
            return (T) options.get(optionOf(optionId).getName());
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getParameterValue(Id parameterId) {
            // Ids are compared by identity, not with equals; an Id that is not among this type's
            // parameters throws IllegalArgumentException carrying its name.
            for (Parameter<?> parameter : type.getParameters()) {
                if (parameter.getId() == parameterId) {
                    return (T) parameters.get(parameter.getName());
                }
            }
            throw new IllegalArgumentException(parameterId.getName());
        }

        private Option<?> optionOf(Id id) {
            for (Option<?> option : type.getOptions()) {
                if (option.getId() == id) {
                    return option;
                }
            }
            throw new IllegalArgumentException(id.getName());
        }
    }
}
