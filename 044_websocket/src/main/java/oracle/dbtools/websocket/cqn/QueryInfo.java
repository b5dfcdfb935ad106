/*
 * Describes one subscribed query as a schema, its SQL text and the payload it was built from.
 * Builder subclasses turn the payload into SQL by overriding buildQuery; the default treats the
 * payload itself as the SQL string. Equality and hashing use the schema:[sql] text, so two
 * instances with the same schema and SQL match as map keys whatever their payloads are.
 */
package oracle.dbtools.websocket.cqn;

import java.sql.SQLException;

public class QueryInfo {
    
	private final String schema;
    private final String sqlQuery;
    private final Object sqlPayload;

    protected QueryInfo(String schema, String sqlQuery, Object sqlPayload) {
        this.schema = schema;
        this.sqlQuery = sqlQuery;
        this.sqlPayload = sqlPayload;
    }

    public String query() {
        return sqlQuery;
    }

    public String getSchema() {
        return schema;
    }

    public Object getPayload() {
        return sqlPayload;
    }
    
    /**
     * Delegates to the builder, so any SQLException from buildQuery reaches the caller.
     */
    public static QueryInfo getInstance(Builder queryBuilder) throws SQLException {
        return queryBuilder.build();
    }

    public String toString() {
        // For example, schema HR and query select 1 from dual give HR:[select 1 from dual]. A null
        // schema or query prints as null.
        return String.format("%s:[%s]", schema, sqlQuery);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QueryInfo)) return false;
        String q = toString();
        if (q.equals("NaN") || obj.equals("NaN")) {
            return false;
        }
        return q.equals(obj.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, which keeps hashing consistent with equality for
        // cache keys.
        return toString().hashCode();
    }

    public static abstract class Builder {
        protected String schema;
        protected Object sqlPayload;

        public QueryInfo build() throws SQLException {
            String sqlString = buildQuery(sqlPayload);
            return new QueryInfo(schema, sqlString, sqlPayload);
        }

        public Builder setSchema(String schema) {
            this.schema = schema;
            return this;
        }

        public Builder setPayload(Object sqlPayload) {
            this.sqlPayload = sqlPayload;
            return this;
        }

        /**
         * Casting fails with ClassCastException for a non-String payload, and a null payload
         * yields a null query.
         */
        protected String buildQuery(Object obj) throws SQLException {
            return (String) obj; 
        }

    }
}
