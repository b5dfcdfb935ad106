/*
 * Holds the value given at construction, so getValue returns it unchanged, null included.
 */
package oracle.dbtools.connections;

/**
 * A named value held as plain text.
 */
public class StringReferencePair extends ReferencePair<String> {
    private final String value;

    public StringReferencePair(String key, String value) {
        super(key);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
