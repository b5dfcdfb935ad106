package oracle.dbtools.parser;

/**
 * Marks a parser of a whole language, which callers may use in place of another.
 */
public interface Parseable {
}
