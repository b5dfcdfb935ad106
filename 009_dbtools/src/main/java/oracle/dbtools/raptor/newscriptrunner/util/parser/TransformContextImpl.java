/*
 * Adapts two consumers to the TransformContext that a transformer reports into; it keeps nothing
 * itself.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

/**
 * Hands a transformer's errors and completions to the consumers given.
 */
public class TransformContextImpl implements TransformContext {

    private final Consumer<String> errors;
    private final Consumer<String> completions;

    /**
     * Each report goes straight to its consumer as it arrives. Parser passes a consumer that
     * collects errors and one that drops completions.
     */
    public TransformContextImpl(Consumer<String> errors, Consumer<String> completions) {
        this.errors = errors;
        this.completions = completions;
    }

    @Override
    public void addError(String message) {
        errors.accept(message);
    }

    @Override
    public void addCompletion(String completion) {
        completions.accept(completion);
    }
}
