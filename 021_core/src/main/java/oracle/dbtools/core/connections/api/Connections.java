package oracle.dbtools.core.connections.api;

/**
 * Types that name stored connections.
 */
public interface Connections {

    /**
     * Names a stored connection. Identifiers are equal when their text is equal.
     *
     * @see oracle.dbtools.core.connections.ConnectionIdentifiers
     */
    interface Identifier {

        /**
         * @return the identifier text
         */
        @Override
        String toString();
    }
}
