package oracle.dbtools.common.config;

import java.util.HashMap;
import java.util.Map;

public interface ICommonConfig {
	
    //////////////////////////////////////
    // This is for the defaults of parameters for ICommonConfig.
    // it is store in a static hashmap. The purpose is so that
    // people know from a single location of what the expected and
    // default types and values are
    ////////////////////////////////////////
    static public class Defaults {
        /* internal static storage*/
        private final static HashMap<String,Object> s_defaults = new HashMap<String, Object>();
        /**
         * Get all defaults back as a copy of the map.
         */
        static public Map<String,Object> get()
        {
            // A shallow copy of the map: adding or removing keys in it leaves the defaults
            // untouched, but the value objects are shared.
            @SuppressWarnings("unchecked")
            Map<String,Object> map = (Map)s_defaults.clone();
            return map;
        }
        /**
         * put default.
         * @param key the map key
         * @param value the default
         */
        static public void put(String key, Object value) {
        	// Delegates with override false. Either overload rejects a duplicate key.
        	put(key, value, false);
        }
        /**
         * put default.
         * @param key the map key
         * @param value the default
         * @param override not used; duplicate keys are always rejected
         */
        static public void put(String key, Object value, Boolean override) {
            // Each key may be registered only once. A second put throws IllegalStateException even
            // when the value is the same.
            if(s_defaults.containsKey(key)) {
                throw new IllegalStateException(String.format("Duplicate key %s", key));
            }
            s_defaults.put(key, value);
        }
        /**
         * return value for key, default is null if no default found
         * @param parm - param key
         * @return the default value
         */
        static public Object get(String parm)
        {
            return s_defaults.get(parm);
        }
        /**
         * return value for key default converted to a String
         * @param parm the key value
         * @return the default, converted from hashmap Object to String
         */
        static String getString(String parm)
        {
            Object obj = s_defaults.get(parm);
            if(obj instanceof String) {
                return (String)obj;
            }
            // Non-String defaults are returned through toString(). A missing key gives null.
            return obj != null? obj.toString() : null;
        }
        /**
         * return value for key default converted to a Integer
         * @param parm the key
         * @return the default if possible or null
         */
        static Integer getInteger(String parm)
        {
        	Integer result;
            Object obj = s_defaults.get(parm);
            if(obj instanceof Integer) {
            	result = (Integer)obj;
            } else if(obj != null) {
            	// A default that is not numeric text throws NumberFormatException here.
            	result = Integer.parseInt(obj.toString());
            } else {
            	result = null;
            }
            return result;
        }
        /**
         * return value for key default converted to a Boolean
         * @param parm the parm
         * @return the default if possible or false
         */
        static boolean getBoolean(String parm)
        {
            Object obj = s_defaults.get(parm);
            boolean result;
            if(obj instanceof Boolean) {
                result =  ((Boolean)obj).booleanValue();
            } else if(obj != null) {
                // parseBoolean gives true only for "true" in any letter case; any other text gives
                // false.
                result =  Boolean.parseBoolean(obj.toString());
            } else {
                result = false;
            }
            return result;
        }
        static Object getObject(String parm)
        {
            return s_defaults.get(parm);
        }
    }
    /**
     * Internal class used to store data.
     *
     * This is the public access to the ICommonConfig interface.
     *
     * By default, access to an instance of the object will return the
     * defaults held within the ICommonConfig.Defaults.
     *
     * You can set an IStorage be used with your specific implementation
     * by calling ICommonConfig.Storage.setBackingStorage with your implementation
     * of IStorage. The implementation will be held statically.
     */
    static public class Storage implements IStorage {
        /**
         * Cannot construct
         */
        private Storage() {
        }
        /**
         * static storage for Storage
         */
        private static IStorage INSTANCE = new Storage();
        /**
         * Get access to the static object implementing store.
         * @return the instance of IStorage.
         */
        public static IStorage getInstance()
        {
            // This one instance delegates to whatever backing storage is set, because storage is
            // read on every call. An instance obtained before setBackingStorage still sees the
            // later store.
            return INSTANCE;
        }
        /**
         * While this is null, getters return Defaults only and every put throws.
         */
        private static IStorage storage = null;
        /**
         * Set a specific backing storage
         * @param theStorage the storage to put in
         */
        public static void setBackingStorage(IStorage theStorage)
        {
            storage = theStorage;
        }
        /**
         * @see IStorage
         */
        @Override
        public String getString(String key) {
            String retVal = null;
            if(storage != null)
            {
                // contains() is checked first. The IStorage default returns true, so such stores
                // are always asked directly.
                if(storage.contains(key))
                {
                    retVal = storage.getString(key);
                }
            }
            // A missing key and a stored null both fall back to the default.
            if(null == retVal) {
                // Use Defaults
                retVal = Defaults.getString(key);
            }
            return retVal;
        }

        /**
         * @see IStorage
         */
        @Override
        public void putString(String key, String value) {
            if(storage != null)
            {
                storage.putString(key, value);
            } else {
                // IllegalAccessError is an Error, not an Exception, so catch (Exception) does not
                // intercept it.
                throw new IllegalAccessError("No IStorage implementation set. Cannot put values");
            }
        }

        /**
         * @see IStorage
         */
        @Override
        public int getInt(String key) {
            int retVal = 0; // not in the store.
            if(storage != null)
            {
                if(storage.contains(key))
                {
                    return storage.getInt(key);
                }
            }
            // When nothing is stored for the key, the default is used, if there is one.
            if(0 == retVal) {
                // Use Defaults
                Integer def = Defaults.getInteger(key);
                retVal = def != null ? def : 0;
            }
            return retVal;
        }

        /**
         * @see IStorage
         */
        @Override
        public void putInt(String key, int value) {
            if(storage != null)
            {
                storage.putInt(key, value);
            } else {
                throw new IllegalAccessError("No IStorage implementation set. Cannot put values");
            }
        }

        /**
         * @see IStorage
         */
        @Override
        public Boolean getBoolean(String key) {
            Boolean retVal = null;
            if(storage != null)
            {
                if(storage.contains(key))
                {
                    retVal = storage.getBoolean(key);
                }
            }
            // Defaults.getBoolean never returns null (a missing default is false), so this method
            // never returns null.
            if(null == retVal) {
                // Use Defaults
                retVal = Defaults.getBoolean(key);
            }
            return retVal;
        }

        /**
         * @see IStorage
         */
        @Override
        public void putBoolean(String key, boolean value) {
            if(storage != null)
            {
                storage.putBoolean(key, value);
            } else {
                throw new IllegalAccessError("No IStorage implementation set. Cannot put values");
            }
        }
    }
}
