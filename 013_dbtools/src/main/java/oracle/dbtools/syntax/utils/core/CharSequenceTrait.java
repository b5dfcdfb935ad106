package oracle.dbtools.syntax.utils.core;

/**
 * Makes a type a {@link CharSequence} over the text given by its {@code toString()}.
 *
 * @see oracle.dbtools.core.text.CharSequenceTrait
 */
public interface CharSequenceTrait extends oracle.dbtools.core.text.CharSequenceTrait {
}
