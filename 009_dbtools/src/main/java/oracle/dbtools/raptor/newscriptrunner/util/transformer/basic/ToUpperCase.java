/*
 * Upper-cases a value with the session's locale, so results can differ between locales; it never
 * reports an error.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * The input in upper case, by the rules of the environment's locale.
 */
public class ToUpperCase implements Transformer<String, String> {

    @Override
    public String transform(String input, TransformContext context, Environment environment) {
        return input.toUpperCase(environment.getLocale());
    }
}
