/*
 * Splits one value at commas and runs every entry through the same transformer, which reports into
 * the shared context.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A comma-separated list, each entry trimmed and checked by the entry transformer: "a, b" gives
 * [a, b]. The list is null when any entry is refused.
 */
public class StringList implements Transformer<String, List<String>> {

    private final Transformer<String, String> entryTransformer;

    public StringList(Transformer<String, String> entryTransformer) {
        this.entryTransformer = entryTransformer;
    }

    @Override
    public List<String> transform(String input, TransformContext context, Environment environment) {
        List<String> values = new ArrayList<>();
        boolean refused = false;
        // The -1 limit keeps trailing empty entries, so "a," gives "a" and an empty entry, which
        // the entry transformer then judges.
        for (String entry : input.split(",", -1)) { //$NON-NLS-1$
            String value = entryTransformer.transform(entry.trim(), context, environment);
            // Later entries are still transformed after a refusal, so each bad entry reports its
            // own error before null is returned.
            if (value == null) {
                refused = true;
            } else {
                values.add(value);
            }
        }
        return refused ? null : values;
    }
}
