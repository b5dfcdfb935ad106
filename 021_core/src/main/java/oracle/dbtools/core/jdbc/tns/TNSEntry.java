/*
 * Pairs a net service name with its connect descriptor; instances are built only by TNSNames
 * inside this package, which hands in the descriptor already stripped of layout.
 */
package oracle.dbtools.core.jdbc.tns;

/**
 * A net service name and the connect descriptor it stands for, as read from a tnsnames.ora file.
 *
 * @see TNSNames
 */
public final class TNSEntry {

    private final String name;
    private final String connectionDescriptor;

    /**
     * Package-private, so entries come only from parsing; both values are stored exactly as given.
     */
    TNSEntry(String name, String connectionDescriptor) {
        this.name = name;
        this.connectionDescriptor = connectionDescriptor;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the descriptor without layout (whitespace, comments, line breaks), e.g.
     *         {@code (DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=s)))}
     */
    public String getConnectionDescriptor() {
        return connectionDescriptor;
    }

    @Override
    public String toString() {
        return name + "=" + connectionDescriptor;
    }
}
