/*
 * Reads a number in BigDecimal's own syntax after trimming. Exponents are accepted; grouping
 * commas and locale decimal commas are not. The error shows the input untrimmed.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.number;

import java.math.BigDecimal;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Messages;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A number, such as 100 or -2.5e3.
 */
public class BigDecimalTransformer implements Transformer<String, BigDecimal> {

    @Override
    public BigDecimal transform(String input, TransformContext context, Environment environment) {
        try {
            return new BigDecimal(input.trim());
        } catch (NumberFormatException e) {
            context.addError(MessageFormat.format(Messages.getString(Messages.Key.NOT_A_NUMBER, environment.getLocale()), input));
            return null;
        }
    }
}
