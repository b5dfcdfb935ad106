/*
 * Immutable result of preparing one statement: its StatementType, text, SQL id and line range,
 * plus the substitutions and bind variables found in it. The Builder collects list items one at a
 * time or from iterables. build takes a snapshot of them, so the builder can keep growing without
 * changing responses already built.
 */
package oracle.dbtools.syntax.server.common.bridge.scripts;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.syntax.server.common.bridge.sql.SqlRedaction;
import oracle.dbtools.syntax.server.core.text.Range;
import oracle.dbtools.syntax.utils.core.Ignore;
import oracle.dbtools.syntax.utils.core.Order;
import oracle.dbtools.syntax.utils.core.redaction.Redacted;

/**
 * Fixes the property order to the six names listed, which match the fields and accessors below.
 */
@Order({
    "statementType",
    "statementText",
    "statementSqlId",
    "statementRange",
    "substitutions",
    "binds"
})
public class SqlPrepareResponse {

    private final StatementType statementType;

    @Redacted(SqlRedaction.class)
    private final String statementText;

    private final String statementSqlId;

    private final List<Substitution> substitutions;

    private final List<SqlScript.BindVariable> binds;

    private final Range statementRange;

    // List.copyOf gives unmodifiable lists and throws NullPointerException if a null bind or
    // substitution was added. The other fields stay null when never set.
    private SqlPrepareResponse(Builder builder) {
        statementType = builder.statementType;
        statementText = builder.statementText;
        statementSqlId = builder.statementSqlId;
        substitutions = List.copyOf(builder.substitutions);
        binds = List.copyOf(builder.binds);
        statementRange = builder.statementRange;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<SqlScript.BindVariable> binds() {
        return binds;
    }

    public Range statementRange() {
        return statementRange;
    }

    public List<Substitution> substitutions() {
        return substitutions;
    }

    public String statementSqlId() {
        return statementSqlId;
    }

    public String statementText() {
        return statementText;
    }

    public StatementType statementType() {
        return statementType;
    }

    // Prints only the substitutions, binds and range; the type, text and SQL id do not appear.
    @Override
    public String toString() {
        return "SqlPrepareResponse{" +
            "substitutions=" + substitutions +
            ", binds=" + binds +
            ", statementRange=" + statementRange +
            '}';
    }

    public static class Builder {

        private final List<Substitution> substitutions;

        private final List<SqlScript.BindVariable> binds;

        private StatementType statementType;

        private String statementText;

        private String statementSqlId;

        private Range statementRange;

        /**
         * The lists start empty and are final, so calls can only append to them. Type, text, id
         * and range start as null.
         */
        private Builder() {
            substitutions = new ArrayList<>();
            binds = new ArrayList<>();
        }

        @Ignore
        public Builder bind(SqlScript.BindVariable bind) {
            binds.add(bind);
            return this;
        }

        /**
         * Appends every element through bind, after any binds already added, rather than replacing
         * them.
         */
        public Builder binds(Iterable<SqlScript.BindVariable> binds) {
            binds.forEach(this::bind);
            return this;
        }

        public Builder statementRange(Range statementRange) {
            this.statementRange = statementRange;
            return this;
        }

        @Ignore
        public Builder substitution(Substitution substitution) {
            substitutions.add(substitution);
            return this;
        }

        public Builder substitutions(Iterable<Substitution> substitutions) {
            substitutions.forEach(this::substitution);
            return this;
        }

        public Builder statementType(StatementType statementType) {
            this.statementType = statementType;
            return this;
        }

        /**
         * Converts any CharSequence to a String snapshot and keeps null as null; statementSqlId
         * does the same.
         */
        public Builder statementText(CharSequence statementText) {
            this.statementText = statementText == null ? null : statementText.toString();
            return this;
        }

        public Builder statementSqlId(CharSequence statementSqlId) {
            this.statementSqlId = statementSqlId == null ? null : statementSqlId.toString();
            return this;
        }

        /**
         * Can be called repeatedly, and each call copies the current lists.
         */
        public SqlPrepareResponse build() {
            return new SqlPrepareResponse(this);
        }
    }
}
