/*
 * Reads per-schema configuration overrides from the ords_metadata.user_ords_properties view and
 * turns them into configuration values. At construction it gathers each ConfigurationSetting
 * marked overrideable whose type is String or has a public static valueOf(String). The rows read
 * for each pool identifier are cached, and UserPropertiesLoader fills the cache when an identifier
 * has no entry. conf builds a SecureConfiguration from rows whose values pass a valueOf check,
 * parseConf converts such a configuration into typed values, and publicProperties filters the
 * cached rows by visibility. A row only takes effect when its key is one of the gathered settings
 * and its value is not null or empty.
 */
package oracle.dbtools.common.config.db;

import com.google.common.cache.Cache;

import jakarta.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeReflections;

@Provides
@ApplicationScoped
public class SchemaOverride {
  
    private final Log log;
    /**
     * Rows per pool identifier. The loader runs only when an identifier has no entry, so while an
     * entry stays cached the connection passed on later calls is not used to re-read the view.
     * Expiry and size come from the schemaPropertyOverrides cache configuration.
     */
    private final Cache<String,List<UserOrdsProperty>> poolCache;
    /**
     * Overrideable settings keyed by qualifier name, fixed at construction; every key check and
     * every valueOf lookup below goes through this map.
     */
    private final Map<String,ConfigurationSetting> settings;
    /**
     * userProperties(ResultSet) reads the columns of each row by name, so the view must expose
     * those column names.
     */
    private static final String ORDS_PROPERTIES_STMT = "select * from ords_metadata.user_ords_properties";
    
    /**
     * Anonymous PL/SQL block that asks DBMS_UTILITY.NAME_RESOLVE to resolve the view name.
     * canAccessUserProperties runs it as an existence probe before the view is queried.
     */
    private static final String PLSQL_DBMS_UTILITY_RESOLVE_TABLE =
        "DECLARE " +
        " schema  VARCHAR2(30); " +
        "part1 VARCHAR2(30); " +
        "part2 VARCHAR2(30); " +
        "dblink  VARCHAR2(30); " +
        "part1_type  NUMBER(10); " +
        "object_number NUMBER(10);" +
        "BEGIN " +
        " dbms_utility.name_resolve('ords_metadata.user_ords_properties', 0, schema, part1, part2, dblink, part1_type, object_number);" +
        "END;";
    
    @Inject
    public SchemaOverride(final Log log, final CacheConfigurations confs, final TypeReflections types) {
        this.log = log;
        this.poolCache = confs.schemaPropertyOverrides().cacheBuilder().build();
        // This overridable method is called from the constructor, so a subclass override runs
        // before any subclass fields are assigned.
        this.settings = overrideableSettings(log, types);
    }
    
    /**
     * Returns null, not an empty configuration, when the target's descriptor does not support
     * overrides or when reading fails with SQLException or ConnectionPoolException, so callers
     * must handle null.
     */
    public SecureConfiguration conf(final DataSourceTarget target, final Connection conn) {
        try {
            if(!target.connectionDescriptor().supportsConfigurationOverride()) {
                return null;
            }
            
            if(conn != null) {
                // A connection supplied by the caller is used but not closed here; closing it
                // stays with the caller.
                return conf(target.id().toString(), conn);
            }
            
            // Without a connection, one is borrowed from the target and closed once the
            // configuration is built. This works because poolCache.get runs the loader before this
            // block exits.
            try(final Connection newConn = target.getConnection()) {
                return conf(target.id().toString(), newConn);
            }
        } catch (SQLException | ConnectionPoolException e) {
            log.fine("Exception reported when attempting to get Schema Configuration overrides.");
            log.fine(e);
            return null;
        }
    }
    
    /**
     * Keys appear in the order rawConf.toMap() iterates them. Keys outside the overrideable
     * settings and null or empty values are dropped without a log, while values that valueOf
     * rejects are logged at warning and left out.
     */
    public Map<String,Object> parseConf(final SecureConfiguration rawConf) {
        final Map<String,Object> parsedConf = new LinkedHashMap<>();
        for(Map.Entry<String,TextOrTextSecret> configSetting: rawConf.toMap().entrySet()) {
            final String key = configSetting.getKey();
            final TextOrTextSecret value = configSetting.getValue();
            
            if(settings.containsKey(key) && !NullOrEmpty.nullOrEmpty(value)) {
                try {
                    // Secret values are kept as secrets, without parsing.
                    if(value.isSecret()) {
                        parsedConf.put(key, value.getSecret());
                        continue;
                    }
                    
                    // For a setting typed Integer, the text "10" becomes Integer 10 through
                    // Integer.valueOf. The text "ten" throws inside valueOf, arrives here as
                    // InvocationTargetException, and the key is omitted.
                    final Object parsedValue = invokeValueOf(key, value.getText());
                    log.fine("ConfigurationSetting " + key + " has a valid override value in USER_ORDS_PROPERTIES.");
                    parsedConf.put(key, parsedValue);
                } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
                        | InvocationTargetException e) {
                    log.warning("ConfigurationSetting " + key
                            + " has an override value in USER_ORDS_PROPERTIES but the value is invalid");
                    log.finer(e);
                }
            }
        }
  
        return parsedConf;
    }
    
    /**
     * Returns an empty list, never null, when loading fails with ExecutionException.
     */
    public List<UserOrdsProperty> publicProperties(final String poolIdentifier, final Connection conn) {
        final List<UserOrdsProperty> publicProperties = new ArrayList<>();
        try {
            final List<UserOrdsProperty> userProperties = poolCache.get(poolIdentifier, loader(conn));
            
            for (UserOrdsProperty property : userProperties) {
                // Visibility is matched with String.contains against the literal "PUBLIC", so a
                // visibility of exactly PUBLIC qualifies.
                if("PUBLIC".contains(property.visibility())) {
                    publicProperties.add(property);
                }
            }
        } catch (ExecutionException e) {
            log.fine(e);
        }
        
        return publicProperties;
    }
    
    /*
     * OVERIDES
     */
    
    protected UserPropertiesLoader loader(final Connection conn) {
        // A new loader is built on each call and captures the given connection; poolCache.get only
        // invokes it on a miss.
        return new UserPropertiesLoader(log, conn);
    }
    
    /**
     * Collects all qualified ConfigurationSetting singletons keyed by qualifier name, keeping the
     * first when two share a name. It then keeps those with canOverride set and a type that
     * valueOf can parse.
     */
    protected Map<String, ConfigurationSetting> overrideableSettings(final Log log, final TypeReflections types) {
        final Map<String,ConfigurationSetting> allSettings = types.singletons().qualifiedInstances(ConfigurationSetting.class).stream()
                .collect(Collectors.toMap(q -> q.qualifier().name(), q -> q.get(), (setting1, setting2) -> setting1, TreeMap::new)); // sorted
        
        // A HashMap, so the sorted order of allSettings is not kept in the result.
        final Map<String,ConfigurationSetting> overrideableSettings = new HashMap<>();
        
        for(Map.Entry<String, ConfigurationSetting> setting: allSettings.entrySet()) {
            final ConfigurationSetting confSetting = setting.getValue();
            if(confSetting.canOverride()) {
              
                try {
                    if(confSetting.type() == String.class) {
                        // String.class only required to implement "String valueOf(Object obj)".
                        // if canOverride type is a string, we can allow it
                        overrideableSettings.put(setting.getKey(), confSetting);
                    } else {
                        // getMethod finds only public methods. A type whose valueOf(String) is not
                        // static is skipped without a log, and a missing method is logged at fine
                        // before the setting is skipped.
                        final Method valueOfMethod = confSetting.type().getMethod("valueOf", String.class);
                        if(Modifier.isStatic(valueOfMethod.getModifiers())) {
                            overrideableSettings.put(setting.getKey(), confSetting);
                        }
                    }
                } catch (NoSuchMethodException | SecurityException e) {
                    log.fine("ConfigurationSetting " + setting.getKey() + " has override attribute set to true but the class type does not have a static valueOf(String) method");
                    log.fine(e);
                }
            }
        }
        
        return overrideableSettings;
    }
    
    /*
     * INTERNAL
     */
    
    SecureConfiguration conf(final String poolIdentifier, final Connection conn) {
        // Each row is validated by parsing it, but the original text, not the parsed object, is
        // added, so the result is a text configuration. Rows with unknown keys, empty values or
        // values that fail to parse are skipped. A load failure yields an empty configuration.
        final ConfigurationMap.Builder conf = ConfigurationMap.builder();
        
        try {
            final List<UserOrdsProperty> userProperties = poolCache.get(poolIdentifier, loader(conn));
        
            for(UserOrdsProperty property: userProperties) {
                if(settings.containsKey(property.key()) && !NullOrEmpty.nullOrEmpty(property.value())) {
                    try {
                        invokeValueOf(property.key(), property.value());

                        log.fine("ConfigurationSetting " + property.key() + " has a valid override value in USER_ORDS_PROPERTIES.");
                        conf.add(property.key(), property.value());
                    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
                            | InvocationTargetException e) {
                        log.finer("ConfigurationSetting " + property.key()
                                + " has an override value in USER_ORDS_PROPERTIES but the value is invalid");
                        log.finer(e);
                    }
                }
            }
        } catch (ExecutionException e) {
            log.fine(e);
        }
        
        return conf.build();
    }
    
    /**
     * The key must be present in settings, as both callers check first. String types use
     * String.valueOf(Object) because String has no valueOf(String); any other type uses its static
     * valueOf(String).
     */
    private Object invokeValueOf(String key, String value) throws NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        final Method valueOfMethod;
        if (settings.get(key).type() == String.class) {
            valueOfMethod = settings.get(key).type().getMethod("valueOf", Object.class);
        } else {
            valueOfMethod = settings.get(key).type().getMethod("valueOf", String.class);
        }
        // The setting object is passed as the receiver, which Method.invoke ignores for a static
        // method. An exception thrown inside valueOf arrives wrapped in InvocationTargetException.
        return valueOfMethod.invoke(settings.get(key), value);
    }
    
    /**
     * Callable that poolCache runs on a miss; it reads every row of the view through the
     * connection it was given.
     */
    public static class UserPropertiesLoader implements Callable<List<UserOrdsProperty>> {
        private final Connection conn;
        private final Log log;
        
        protected UserPropertiesLoader(final Log log, final Connection conn) {
            this.log = log;
            this.conn = conn;
        }
        
        @Override
        public List<UserOrdsProperty> call() throws Exception {
           return userProperties(conn);
        }
        
        /**
         * Returns an empty list when the view cannot be resolved. When a SQLException occurs, it
         * logs at fine and returns the rows already read. It returns normally in both cases, so
         * the result is cached like a full load.
         */
        protected List<UserOrdsProperty> userProperties(final Connection conn) {
            List<UserOrdsProperty> userProperties = new ArrayList<>();
            
            if(canAccessUserProperties()) {
                try(final Statement stmt = conn.createStatement();
                 final ResultSet rs = stmt.executeQuery(ORDS_PROPERTIES_STMT)) {
                    while(rs.next()) {
                        userProperties.add(userProperties(rs));
                    }
                } catch(SQLException e) {
                    log.fine("SQLException reported while trying to read USER_ORDS_PROPERTIES view");
                    log.fine(e);
                }
            }
            
            return userProperties;
        }
        
        
        /*
         * INTERNAL
         */
        UserOrdsProperty userProperties(final ResultSet rs) throws SQLException {
            // Maps the current row to a UserOrdsProperty by column name; the cursor must already
            // be positioned on a row.
            return UserOrdsProperty.builder()
            .key(rs.getString("key"))
            .value(rs.getString("value"))
            .comments(rs.getString("comments"))
            .createdBy(rs.getString("created_by"))
            .createdOn(rs.getDate("created_on"))
            .scope(rs.getString("scope"))
            .updatedBy(rs.getString("updated_by"))
            .updatedOn(rs.getDate("updated_on"))
            .visibility(rs.getString("visibility"))
            .build();
        }
        
        /**
         * Check whether the view USER_ORDS_PROPERTIES can be resolved, using
         * DBMS_UTILITY.NAME_RESOLVE.
         * 
         * Only an error reporting that the object does not exist is treated as
         * the view being inaccessible; any other error still allows the attempt.
         * @return  false if the view USER_ORDS_PROPERTIES does not exist, true otherwise
         */
        private boolean canAccessUserProperties() {
            // Executing the block is enough to prove the name resolves; the result set is never
            // read.
            try(final PreparedStatement stmt = conn.prepareStatement(PLSQL_DBMS_UTILITY_RESOLVE_TABLE);
                    final ResultSet rs = stmt.executeQuery();) {
                return true;
            } catch(SQLException e) {
                // The decision rests on the message text, so an error worded any other way falls
                // through to true and the query is still attempted.
                if(e.getMessage().contains("object ords_metadata.user_ords_properties does not exist")) {
                    log.fine("SQLException reported while trying to read USER_ORDS_PROPERTIES view");
                    log.fine(e);
                    return false;
                }
                
                return true;
            }
        }
        
    }

}
