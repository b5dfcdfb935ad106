/*
 * Represents one database object, or a folder of objects of one type, addressed by connection
 * name, catalog, schema, type, name and child name. Values come either from a Builder or from a
 * URL parsed through DBURLUtil's cache. When no object name is given, the stored type gets the
 * folder suffix while the base type is kept separately. Most getters first call loadDBData, an
 * empty synchronized hook, so an override can fill the protected fields before they are read. The
 * JDBC connection is resolved lazily from the connection name, and getDictionary delegates to
 * whichever handler DBObjectHandler currently holds.
 */
package oracle.dbtools.common.utils;

import java.net.URL;
import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.db.ConnectionResolver;

/**
 * Basic Schema Object representation, described by a URL rather than a database connection.
 * Hierarchy is Database(&CNAME)/Catalog/Schema/Type/Name/ChildType/ChildName
 * Where:
 *  Database is the logical connection name
 *  Catalog is the user namespace, else null
 *  Schema is the schema/namespace
 *  Type is a database object type such as TABLE, COLUMN, VIEW e.t.c.
 *  Name is the object name
 */
public class BasicDBObject {
    /**
     * Collects fields one setter at a time, each returning the builder for chaining; build may be
     * called with any subset set, and unset fields stay null.
     */
    public static class Builder {
        private String objectName;
        private String schema;
        private String objectType;
        private String childName;
        private String connName;
        private Connection connection;

        public Builder objectName(String name) {
            this.objectName = name;
            return this;
        }

        public Builder schema(String schema) {
            this.schema = schema;
            return this;
        }

        public Builder objectType(String type) {
            this.objectType = type;
            return this;
        }

        public Builder childName(String childName) {
            this.childName = childName;
            return this;
        }

        public Builder connName(String connName) {
            this.connName = connName;
            return this;
        }

        public Builder connection(Connection connection) {
            this.connection = connection;
            return this;
        }

        public BasicDBObject build() {
            return new BasicDBObject(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Suffix that marks a folder type, e.g. TABLE becomes TABLE_FOLDER.
     */
    protected static String FOLDER = "_FOLDER";

    protected URL m_url;
    protected String m_name;
    protected String m_schema;
    protected String m_type;
    protected String m_folderType;
    protected String m_childName;
    protected String m_connName;
    protected String m_catalog;
    protected Connection m_conn;

    /**
     * m_url and m_catalog stay null here. With objectType TABLE and no objectName, m_type becomes
     * TABLE_FOLDER and m_folderType stays TABLE.
     */
    private BasicDBObject(Builder builder) {
        m_connName = builder.connName;
        m_name = builder.objectName;
        String type = builder.objectType;
        m_type = ModelUtil.hasLength(m_name) ? type : createFolderType(type);
        m_folderType = type;
        m_schema = builder.schema;
        m_childName = builder.childName;
        m_conn = builder.connection;
    }

    protected BasicDBObject() {
    }

    /**
     * Repeated URLs share one cached parse. For a URL whose path stops at the type segment the
     * name is absent, so the object is the folder of that type.
     */
    public BasicDBObject(URL url) {
        m_url = url;
        DBURLUtil.ParsedURL parsedURL = DBURLUtil.getParsedURL(url);
        m_connName = parsedURL.getConnectionName();
        m_name = parsedURL.getObjectName();
        String type = parsedURL.getObjectType();
        if (ModelUtil.hasLength(m_name)) {
            m_type = type;
        } else {
            m_type = createFolderType(type);
        }
        m_folderType = type;
        m_schema = parsedURL.getSchema();
        m_catalog= parsedURL.getCatalog();
        m_childName = parsedURL.getChildName();
    }

    public String getCatalog() {
        loadDBData();
        assert null==m_catalog || m_catalog!=null;
        return null;
    }

    /**
     * Combines the fixed connection type with the stored type, e.g. Oracle#TABLE for a table or
     * Oracle#TABLE_FOLDER for its folder.
     */
    public String getKey() {
        loadDBData();
        return getKey(getConnectionType(), getObjectType());
    }

    public static String getKey(String connType, String objType) {
        return connType + "#" + objType;
    }

    protected static String createFolderType(String baseType) {
        return baseType + FOLDER;
    }

    public String getObjectType() {
        loadDBData();
        return m_type;
    }

    //Returns the base object type, also when this object is a folder.
    //Whether it is a folder or an object is told by isObjectFolderType
    public String getObjectFolderType() {
        loadDBData();
        return m_folderType;
    }

    public boolean isObjectFolderType() {
        return m_type.endsWith(FOLDER);
    }

    public String getChildName() {
        loadDBData();
        return m_childName;
    }

    /**
     * Resolves by connection name on first use; if resolution throws, the trace is printed, null
     * is returned and the next call tries again.
     */
    public Connection getConnection() {
        if (m_conn == null) {
            try {
                m_conn = ConnectionResolver.getConnection(m_connName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m_conn;
    }

    public void setConnection(Connection conn) {
        m_conn = conn;
    }
    public String getConnectionName() {
        loadDBData();
        return m_connName;
    }

    public String getConnectionType() {
        loadDBData();
        return "Oracle";
    }

    public String getObjectName() {
        loadDBData();
        return m_name;
    }
    public String getSchemaName() {
        loadDBData();
        return m_schema;
    }


    public URL getURL() {
        loadDBData();
        return m_url;
    }

    /**
     * The result depends on the handler set globally in DBObjectHandler; the default handler
     * returns an empty map.
     */
    public Map<String, Object> getDictionary() {
        return DBObjectHandler.getDictionary(this);
    }

    /**
     * Empty here; most getters call it before reading a field, so an override can load or refresh
     * fields lazily under the object's lock.
     */
    synchronized public void loadDBData() {
    }
    synchronized public void reloadDBData() {
    }

    public static void main(String[] args) {
    }
}
