/*
 * Describes a positional command value: its names, whether it must be given, its default, and the
 * transformer for its text; unlike Option it has no flag form or synonyms.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A value of a command given by its position, not after an option: the first word that is not an
 * option goes to the first parameter, and so on.
 *
 * @param <T> the type of its value
 */
public interface Parameter<T> {

    Id getId();

    String getName();

    Optional<String> getHelpId();

    /**
     * @return "&lt;name&gt;"
     */
    Syntax getSyntax();

    boolean isRequired();

    Optional<T> getDefaultValue();

    /**
     * @return what turns the text of the value into the value; null to take the text as it is
     */
    Transformer<String, ?> getTransformer();
}
