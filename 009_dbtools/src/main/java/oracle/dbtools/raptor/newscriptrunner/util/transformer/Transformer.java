package oracle.dbtools.raptor.newscriptrunner.util.transformer;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * Turns the input of a command (the text of an option, or the values of a sequence of expressions)
 * into the value the command uses.
 *
 * @param <S> the input
 * @param <T> the value
 */
@FunctionalInterface
public interface Transformer<S, T> {

    /**
     * @return the value, or null when the input cannot be used, the reasons reported to the
     *         context
     */
    T transform(S input, TransformContext context, Environment environment);
}
