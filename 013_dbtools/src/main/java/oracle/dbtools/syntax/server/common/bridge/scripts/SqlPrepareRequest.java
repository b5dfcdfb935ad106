/*
 * Immutable request that holds statement text and a cursor position, built through a fluent
 * Builder. modify copies both values into a fresh builder, so a variant can be made without
 * changing the original.
 */
package oracle.dbtools.syntax.server.common.bridge.scripts;

import oracle.dbtools.syntax.server.common.bridge.sql.SqlRedaction;
import oracle.dbtools.syntax.server.core.text.Position;
import oracle.dbtools.syntax.utils.core.redaction.Redacted;

public class SqlPrepareRequest {

    private final Position cursorPosition;

    @Redacted(SqlRedaction.class)
    private final String statementText;

    private SqlPrepareRequest(Builder builder) {
        cursorPosition = builder.cursorPosition;
        statementText = builder.statementText;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Position cursorPosition() {
        return cursorPosition;
    }

    public String statementText() {
        return statementText;
    }

    /**
     * Both setters store values as given, so the copy equals the original until one of them is
     * changed.
     */
    public Builder modify() {
        return builder()
            .cursorPosition(this.cursorPosition)
            .statementText(this.statementText);
    }

    @Override
    public String toString() {
        return "SqlPrepareRequest=" + "{"
            + "cursorPosition=" + cursorPosition
            + ",statementText=" + statementText + "}";
    }

    public static class Builder {

        private Position cursorPosition;

        private String statementText;

        /**
         * Defaults are a null cursor position and empty statement text, so a request built with no
         * setters has text "" rather than null.
         */
        private Builder() {
            this.cursorPosition = null;
            this.statementText = "";
        }

        public Builder cursorPosition(Position cursorPosition) {
            this.cursorPosition = cursorPosition;
            return this;
        }

        /**
         * Accepts null, which replaces the empty default.
         */
        public Builder statementText(String statementText) {
            this.statementText = statementText;
            return this;
        }

        public SqlPrepareRequest build() {
            return new SqlPrepareRequest(this);
        }
    }
}
