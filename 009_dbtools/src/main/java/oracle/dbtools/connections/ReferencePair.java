/*
 * Base for a named value kept with a connection definition. The key is fixed at construction, and
 * subclasses decide how getValue produces the value.
 */
package oracle.dbtools.connections;

/**
 * A named value kept with a connection's definition, such as a password or a reference to one.
 *
 * @param <T> the type of the value
 */
public abstract class ReferencePair<T> {
    private final String key;

    protected ReferencePair(String key) {
        this.key = key;
    }

    /**
     * @return the name of the value
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the value
     */
    public abstract T getValue();
}
