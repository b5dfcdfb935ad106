/*
 * Parses a date against a few fixed patterns in turn, taking the first pattern that consumes the
 * whole trimmed text.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.datetime;

import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Messages;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A date written yyyy-MM-dd, or with a time, yyyy-MM-dd HH:mm:ss (the time may also follow a T).
 */
public class SimpleDateTransformer implements Transformer<String, Date> {

    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    @Override
    public Date transform(String input, TransformContext context, Environment environment) {
        String text = input.trim();
        for (String pattern : PATTERNS) {
            // A new format is made for each pattern on each call, since SimpleDateFormat keeps
            // parse state and is not safe to share across threads; it uses the default time zone.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Non-lenient parsing refuses out-of-range fields, such as month 13, instead of
            // rolling them over.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The position check rejects partial parses, so a valid date followed by extra
            // characters matches no pattern.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        // The message shows the untrimmed input and cites only the date-only pattern.
        context.addError(MessageFormat.format(Messages.getString(Messages.Key.NOT_A_DATE, environment.getLocale()), input, PATTERNS[2]));
        return null;
    }
}
