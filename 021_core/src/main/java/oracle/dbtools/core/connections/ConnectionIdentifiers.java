/*
 * Makes Connections.Identifier values that compare by their text. createIdentifier wraps the given
 * text, and createUniqueIdentifier wraps a random UUID string, so two identifiers are equal
 * exactly when their text matches.
 */
package oracle.dbtools.core.connections;

import java.util.Objects;
import java.util.UUID;

import oracle.dbtools.core.connections.api.Connections;

/**
 * Creates {@link Connections.Identifier} instances.
 */
public final class ConnectionIdentifiers {

    private ConnectionIdentifiers() {
    }

    /**
     * @param text the identifier text, such as a connection name or the name of its storage folder
     * @return an identifier equal to every other identifier of the same text
     */
    public static Connections.Identifier createIdentifier(String text) {
        // Null text is refused here, so equals and hashCode never meet a null.
        return new TextIdentifier(Objects.requireNonNull(text));
    }

    /**
     * @return an identifier not equal to any other
     */
    public static Connections.Identifier createUniqueIdentifier() {
        // Distinctness rests on the random UUID; the result is an ordinary text identifier, equal
        // to one made by createIdentifier from the same string.
        return createIdentifier(UUID.randomUUID().toString());
    }

    private static final class TextIdentifier implements Connections.Identifier {
        private final String text;

        private TextIdentifier(String text) {
            this.text = text;
        }

        @Override
        public boolean equals(Object o) {
            // Only TextIdentifier instances can be equal; another Identifier implementation with
            // the same text is not.
            return o instanceof TextIdentifier && text.equals(((TextIdentifier) o).text);
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
