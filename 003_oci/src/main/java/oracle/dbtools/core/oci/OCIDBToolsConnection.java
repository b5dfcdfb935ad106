/*
 * Pairs a DatabaseTools connection OCID with the SDK connection model and classifies the model
 * once, at construction, into a DatabaseType. Instances are made through the package-private
 * builder, so only code in this package creates them or reads the raw model.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.databasetools.model.DatabaseToolsConnection;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnectionMySql;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnectionOracleDatabase;

public class OCIDBToolsConnection {
    private final String ocid;
    private final DatabaseToolsConnection dbtoolsConnection;
    private final DatabaseType dbType;

    public enum DatabaseType {
        ORACLE,
        MYSQL,
        POSTGRESS,
        UNKNOWN
    }

    static class Builder {
        private String ocid;
        private DatabaseToolsConnection dbtoolsConnection;

        private Builder() {
        }

        Builder ocid(String ocid) {
            this.ocid = ocid;
            return this;
        }

        Builder dbtoolsConnection(DatabaseToolsConnection dbtoolsConnection) {
            this.dbtoolsConnection = dbtoolsConnection;
            return this;
        }

        OCIDBToolsConnection build() {
            return new OCIDBToolsConnection(this);
        }
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * The type is chosen by the model's runtime class. Oracle and MySQL connection classes map to
     * ORACLE and MYSQL, and anything else, null included, maps to UNKNOWN.
     */
    private OCIDBToolsConnection(Builder builder) {
        this.ocid = builder.ocid;
        this.dbtoolsConnection = builder.dbtoolsConnection;

        if (this.dbtoolsConnection instanceof DatabaseToolsConnectionOracleDatabase) {
            dbType = DatabaseType.ORACLE;
        } else if (this.dbtoolsConnection instanceof DatabaseToolsConnectionMySql) {
            dbType = DatabaseType.MYSQL;
        } else {
            dbType = DatabaseType.UNKNOWN;
        }
    }

    public String getOCID() {
        return ocid;
    }

    public DatabaseType getDatabaseType() {
        return dbType;
    }

    DatabaseToolsConnection getDbtoolsConnection() {
        return dbtoolsConnection;
    }
}
