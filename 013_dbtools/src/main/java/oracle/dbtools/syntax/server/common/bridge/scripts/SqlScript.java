/*
 * Describes a script to run: the statement text, bind and substitution variables, and run settings
 * such as fetch size, row limit, script directory, line size, request id and history mode. Each
 * part is immutable and made by its own Builder, whose setters turn out-of-range input into
 * defaults. BindVariables converts both ways with a ScriptRunnerContext: of reads the context's
 * var map into bind variables, and configure writes them back as Bind entries. modify and
 * withRequestId rebuild a copy through a fresh Builder, so that normalising runs again.
 */
package oracle.dbtools.syntax.server.common.bridge.scripts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.syntax.server.common.bridge.sql.SqlRedaction;
import oracle.dbtools.syntax.utils.core.HasSize;
import oracle.dbtools.syntax.utils.core.Ignore;
import oracle.dbtools.syntax.utils.core.Text;
import oracle.dbtools.syntax.utils.core.TypeConversions;
import oracle.dbtools.syntax.utils.core.redaction.Redacted;
import oracle.dbtools.syntax.utils.jdbc.OracleDataType;

public class SqlScript {

    public static final int MAX_LINE_SIZE = 32767;

    @Redacted(SqlRedaction.class)
    private final String statementText;

    private final BindVariables binds;

    private final int fetchSize;

    // limit the number of rows to be downloaded.

    private final int limit;

    private final String scriptLocation;

    private final int lineSize;

    /**
     * Marked transient, so Java serialization leaves the request id out.
     */
    private final transient String requestId;

    private final List<SubstitutionVariable> substitutions;

    private final HistoryMode historyMode;

    /**
     * The bind and substitution lists are copied here, so later changes to the builder do not
     * reach the script; a null substitution makes List.copyOf throw.
     */
    private SqlScript(Builder builder) {
        statementText = builder.statementText;
        binds = builder.binds.build();
        substitutions = List.copyOf(builder.substitutions);
        limit = builder.limit;
        fetchSize = builder.fetchSize;
        scriptLocation = builder.scriptLocation;
        lineSize = builder.lineSize;
        requestId = builder.requestId;
        historyMode = builder.historyMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a bind builder with the name already set; a null name throws NullPointerException
     * from toString.
     */
    public static BindVariable.Builder bindVariable(CharSequence name) {
        return BindVariable.builder()
            .name(name.toString());
    }

    /**
     * Builds a script from text alone; every other setting keeps its builder default.
     */
    public static SqlScript of(CharSequence statementText) {
        return builder()
            .statementText(statementText)
            .build();
    }

    BindVariables binds() {
        return binds;
    }

    public String statementText() {
        return statementText;
    }

    int fetchSize() {
        return fetchSize;
    }

    public int limit() {
        return limit;
    }

    public String requestId() {
        return requestId;
    }

    public HistoryMode historyMode() {
        return historyMode;
    }

    /**
     * Every value passes through the setters again. A script directory that no longer exists
     * becomes null, and a null statement text throws NullPointerException, because statementText
     * calls toString.
     */
    public Builder modify() {
        return builder()
            .binds(binds)
            .substitutions(substitutions)
            .statementText(statementText)
            .fetchSize(fetchSize)
            .scriptLocation(scriptLocation)
            .limit(limit)
            .lineSize(lineSize)
            .requestId(requestId)
            .historyMode(historyMode)
            ;
    }

    /**
     * Copies the script through modify with a new request id, where null clears it; the receiver
     * is unchanged.
     */
    public SqlScript withRequestId(CharSequence requestId) {
        return modify()
            .requestId(requestId)
            .build();
    }

    String scriptLocation() {
        return scriptLocation;
    }

    int lineSize() {
        return lineSize;
    }

    public List<SubstitutionVariable> substitutions() {
        return substitutions;
    }

    public enum HistoryMode {
        RECORD, IGNORE
    }

    /**
     * A name and value pair, stored as given with no null checks.
     */
    public static class SubstitutionVariable {

        private final String name;

        private final String value;

        private SubstitutionVariable(Builder builder) {
            this.name = builder.name;
            this.value = builder.value;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static SubstitutionVariable of(String name, String value) {
            return builder()
                .name(name)
                .value(value)
                .build();
        }

        public String name() {
            return name;
        }

        public String value() {
            return value;
        }

        public static final class Builder {

            private String name;

            private String value;

            private Builder() {

            }

            public Builder name(String name) {
                this.name = name;
                return this;
            }

            public Builder value(String value) {
                this.value = value;
                return this;
            }

            public SubstitutionVariable build() {
                return new SubstitutionVariable(this);
            }
        }
    }

    /**
     * Immutable, ordered list of bind variables with size and index access, which can be read from
     * or written into a ScriptRunnerContext.
     */
    public static class BindVariables implements HasSize {

        private final List<BindVariable> binds;

        private BindVariables(Builder builder) {
            binds = List.copyOf(builder.binds);
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Keeps the order of the arguments; a null element makes build throw from List.copyOf.
         */
        public static BindVariables of(BindVariable... bindVariables) {
            var binds = builder();
            Arrays.stream(bindVariables)
              .forEach(binds::bind);
            return binds.build();
        }

        /**
         * Each var-map entry becomes a BindVariable named by the entry's key, in the map's
         * iteration order, with each Bind converted by BindVariable.of.
         */
        static BindVariables of(ScriptRunnerContext scriptRunnerContext) {
          var binds = builder();
          for (Map.Entry<String, Bind> binding : scriptRunnerContext.getVarMap().entrySet()) {
            var name = binding.getKey();
            var existing = binding.getValue();
            var bind = BindVariable.of(name, existing);
            binds.bind(bind);
          }
          return binds.build();
        }

        /**
         * Writes every bind into the context's var map under its upper-cased name and replaces any
         * entry with that name, so of two binds that differ only in case, the later one wins. A
         * missing data type becomes VARCHAR2 and a missing mode becomes Bind.Mode.UNKNOWN. Returns
         * the same context it was given.
         */
        ScriptRunnerContext configure(ScriptRunnerContext scriptRunnerContext) {
          for (var bindVariable : binds()) {
            var bindName = Text.upperCase(bindVariable.name());
            // For a bind named cust with no data type, the key becomes CUST and the type becomes
            // the upper-cased toString of OracleDataType.VARCHAR2.
            var dataType = Text.upperCase( (bindVariable.dataType() == null ? OracleDataType.VARCHAR2 : bindVariable.dataType()).toString() );
            var mode = Bind.Mode.UNKNOWN;
            if (bindVariable.mode() != null) {
                // Enum valueOf matches names exactly and throws IllegalArgumentException for a
                // mode string that names no Bind.Mode constant.
                mode = Bind.Mode.valueOf(bindVariable.mode());
            }
            var bind = new Bind(
              bindName,
              dataType,
              null,
              bindVariable.value(),
              null,
              mode
            );
            scriptRunnerContext.getVarMap().put(bindName, bind);
          }
          return scriptRunnerContext;
       }

      /**
       * Returns the unmodifiable list made in the constructor.
       */
      public List<BindVariable> binds() {
            return binds;
        }

        public BindVariable get(int index) {
            return binds.get(index);
        }

        @Override
        public int size() {
            return binds.size();
        }

        public static final class Builder {

            private final List<BindVariable> binds;

            private Builder() {
                binds = new ArrayList<>();
            }

            @Ignore
            public Builder bind(BindVariable bind){
                binds.add(bind);
                return this;
            }

            public Builder binds(Iterable<BindVariable> binds) {
                binds.forEach(this::bind);
                return this;
            }

            /**
             * The builder only appends, and build copies the list, so one builder can produce
             * several independent BindVariables.
             */
            public BindVariables build() {
                return new BindVariables(this);
            }
        }
    }

    /**
     * A single named bind with a string value, an optional data type and optional mode text; any
     * field may be null.
     */
    public static class BindVariable {

        private final String name;

        // scalar value

        private final String value;

        private final OracleDataType dataType;

        // null if the bind is unspecified

        private final String mode;

        private BindVariable(Builder builder) {
            name = builder.name;
            value = builder.value;
            dataType = builder.dataType;
            mode = builder.mode;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static BindVariable of(String name, String value) {
            return builder()
                .name(name)
                .value(value)
                .build();
        }

        /**
         * Converts a script runner Bind into this form. Its type text goes through
         * OracleDataType.valueOf and its mode through toString, so a null mode throws
         * NullPointerException; configure does the reverse mapping.
         */
        static BindVariable of(String name, Bind existing) {
          var dataType = existing.getType();
          var mode = existing.getMode().toString();
          var value = existing.getValue();

          var bind = BindVariable.builder()
              .name(name)
              .dataType(OracleDataType.valueOf(dataType))
              .mode(mode)
              .value(value)
              .build();

          return bind;
        }

        /**
         * Converts the string value with TypeConversions and then casts the result, so a
         * conversion that yields another type throws ClassCastException.
         */
        public <T> T as(Class<T> type) {
        return type.cast(TypeConversions.instance().valueOf(value, type));
        }

        public OracleDataType dataType() {
            return dataType;
        }

        public String name() {
            return name;
        }

        public String value() {
            return value;
        }

        public String mode() {
            return mode;
        }

        @SuppressWarnings(
            {"java:S1104","java:S3776","java:S6539"}
        )
        public static class Builder {

            private String name;

            private String value;

            private OracleDataType dataType;

            private String mode;

            public BindVariable build() {
                return new BindVariable(this);
            }

            public Builder dataType(OracleDataType dataType) {
                this.dataType = dataType;
                return this;
            }

            public Builder name(String name) {
                this.name = name;
                return this;
            }

            public Builder value(String value) {
                this.value = value;
                return this;
            }

            public Builder mode(String mode) {
                this.mode = mode;
                return this;
            }
        }
    }

    @SuppressWarnings(
        {"java:S1104", "java:S3077", "java:S6539"}
    )
    public static class Builder {

        private final BindVariables.Builder binds;

        private final List<SubstitutionVariable> substitutions;

        private String statementText;

        private int fetchSize;

        private String scriptLocation;

        private int limit = 0;

        private int lineSize;

        private String requestId;

        private HistoryMode historyMode;

        // Defaults are fetch size -1, no script directory, line size MAX_LINE_SIZE, history
        // IGNORE, limit 0, and null text and request id.
        private Builder() {
            binds = BindVariables.builder();
            substitutions = new ArrayList<>();
            fetchSize = -1;
            scriptLocation = null;
            lineSize = MAX_LINE_SIZE;
            historyMode = HistoryMode.IGNORE;
        }

        @Ignore
        public Builder bind(BindVariable bind) {
            binds.bind(bind);
            return this;
        }

        // Appends each bind after those already present; modify relies on this, since it starts
        // from an empty builder.
        public Builder binds(Iterable<BindVariable> binds) {
            binds.forEach(this::bind);
            return this;
        }

        // Unwraps the list and appends it the same way as the Iterable overload.
        public Builder binds(BindVariables binds) {
            return binds(binds.binds());
        }

        @Ignore
        public Builder substitution(SubstitutionVariable substitution) {
            substitutions.add(substitution);
            return this;
        }

        public Builder substitutions(Iterable<SubstitutionVariable> substitutions) {
            substitutions.forEach(this::substitution);
            return this;
        }

        public SqlScript build() {
            return new SqlScript(this);
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        // A null argument throws NullPointerException from toString; if this is never called, the
        // text stays null.
        public Builder statementText(CharSequence statementText) {
            this.statementText = statementText.toString();
            return this;
        }

        public Builder requestId(CharSequence requestId) {
            this.requestId = requestId == null ? null : requestId.toString();
            return this;
        }

        public Builder fetchSize(int fetchSize) {
            // Any negative value becomes -1, so -5 gives -1 while 0 and 100 are kept.
            this.fetchSize = fetchSize >= 0 ? fetchSize : -1;
            return this;
        }

        public Builder scriptLocation(String scriptLocation) {
            // Keeps the path only when it names an existing directory at the time of the call;
            // null, an empty string, a file or a missing path all give null.
            this.scriptLocation = scriptLocation == null || scriptLocation.isEmpty() || !Files.isDirectory(Path.of(scriptLocation)) ? null : scriptLocation;
            return this;
        }

        public Builder lineSize(int lineSize) {
            // Values outside 1..MAX_LINE_SIZE fall back to the maximum: 0 and 40000 both give
            // 32767, while 80 stays 80.
            this.lineSize = lineSize < 1 || lineSize > MAX_LINE_SIZE ? MAX_LINE_SIZE : lineSize;
            return this;
        }

        // Null is stored as given; only the builder constructor supplies IGNORE.
        public Builder historyMode(HistoryMode historyMode) {
            this.historyMode = historyMode;
            return this;
        }
    }

}
