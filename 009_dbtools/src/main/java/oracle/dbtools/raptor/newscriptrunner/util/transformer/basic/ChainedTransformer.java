/*
 * Runs a fixed sequence of transformers as one, feeding each the previous value. All stages share
 * one context, so every stage reports into the same errors and completions.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Hands the input to each transformer in turn, each getting the value of the one before; stops
 * with null at the first that gives null. With no transformers the input is the value.
 */
public class ChainedTransformer<T> implements Transformer<String, T> {

    private final Transformer<?, ?>[] transformers;

    public ChainedTransformer(Transformer<?, ?>[] transformers) {
        // Cloned, so later changes to the caller's array do not alter the chain.
        this.transformers = transformers.clone();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T transform(String input, TransformContext context, Environment environment) {
        Object value = input;
        for (Transformer<?, ?> transformer : transformers) {
            if (value == null) {
                return null;
            }
            // The cast is unchecked: each stage must accept the type the one before it returns,
            // and nothing here verifies that.
            value = ((Transformer<Object, Object>) transformer).transform(value, context, environment);
        }
        return (T) value;
    }
}
