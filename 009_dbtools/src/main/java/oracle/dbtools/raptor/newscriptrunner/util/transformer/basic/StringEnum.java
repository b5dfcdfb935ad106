/*
 * Checks one word against a fixed list and reports every listed value that the word begins. A
 * partly typed word therefore yields both an error and its possible completions.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Messages;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Accepts one of a list of values, and offers those the input starts as its completions. Values
 * are compared exactly, or ignoring case when asked; the value given back is the listed one.
 */
public class StringEnum implements Transformer<String, String> {

    private final boolean ignoreCase;
    private final List<String> values;

    public StringEnum(String[] values) {
        this(false, values);
    }

    /**
     * @param ignoreCase true to accept a value in any case
     */
    public StringEnum(boolean ignoreCase, String[] values) {
        this.ignoreCase = ignoreCase;
        // List.of gives an unmodifiable list and rejects null entries.
        this.values = List.of(values);
    }

    @Override
    public String transform(String input, TransformContext context, Environment environment) {
        String match = null;
        // The loop does not stop at a match, so completions cover the whole list. For example,
        // with values ALL and ALTER, input "al" and ignoreCase, both are offered as completions
        // and an error is added, since neither equals the input.
        for (String value : values) {
            if (ignoreCase ? value.equalsIgnoreCase(input) : value.equals(input)) {
                // With ignoreCase, if two values differ only in case, the later one is returned.
                match = value;
            }
            if (ignoreCase ? value.toUpperCase(Locale.ROOT).startsWith(input.toUpperCase(Locale.ROOT)) : value.startsWith(input)) {
                context.addCompletion(value);
            }
        }
        if (match == null) {
            context.addError(MessageFormat.format(Messages.getString(Messages.Key.NOT_IN_LIST, environment.getLocale()), input, String.join(", ", values))); //$NON-NLS-1$
        }
        return match;
    }
}
