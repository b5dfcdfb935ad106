/*
 * Describes a command option: its names and synonyms, whether it takes a value or is a flag,
 * whether it is required, its default, and the transformer that turns its text into the value.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * An option of a command, written -name (or -abbreviation), followed by its value unless it is a
 * flag.
 *
 * @param <T> the type of its value
 */
public interface Option<T> {

    /**
     * AttributeRef finds an option by comparing this id with ==.
     */
    Id getId();

    String getName();

    Optional<String> getHelpId();

    Synonyms getSynonyms();

    /**
     * @return "-name" for a flag, "-name &lt;name&gt;" for an option with a value
     */
    Syntax getSyntax();

    /**
     * @return true for an option that takes no value: given, it is true
     */
    boolean isFlag();

    /**
     * @return true when the command cannot be given without it
     */
    boolean isRequired();

    /**
     * @return the value when the option is not given
     */
    Optional<T> getDefaultValue();

    /**
     * @return the type of the value
     */
    Class<?> getDataType();

    /**
     * @return what turns the text of the value into the value; null to take the text as it is
     */
    Transformer<String, ?> getTransformer();
}
