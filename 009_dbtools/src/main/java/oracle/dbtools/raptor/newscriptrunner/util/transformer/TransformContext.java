package oracle.dbtools.raptor.newscriptrunner.util.transformer;

/**
 * Where a transformer reports what is wrong with its input and what the input could be completed
 * to.
 */
public interface TransformContext {

    /**
     * Reports that the input cannot be used, and why.
     */
    void addError(String message);

    /**
     * Offers a value the input, as typed so far, could become.
     */
    void addCompletion(String completion);
}
