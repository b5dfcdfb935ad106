package oracle.dbtools.common.config;

import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Environment parameters required by Utilities.
 * Naturally would be good to pick up these params from whatever terminal/ops framework would be running
 */
public interface IEnvironmentConfig {

	/* Environment encoding */
	public static final String ENV_ENCODING = "ENV_ENCODING";
	/* is a GUI */
	public static final String ENV_GUI = "ENV_GUI";
	/* Line Terminator*/
	public static final String ENV_LINE_TERMINATOR = "ENV_LINE_TERMINATOR";
	/* User's home directory */
	public static final String ENV_USER_DIR = "ENV_USER_DIR";
	/* User's temporary directory*/
	public static final String ENV_USER_TEMP_DIR = "ENV_USER_TEMP_DIR";

    //////////////////////////////////////
    // This is for the defaults of parameters for IEnvironmentConfig.
    // it is store in a static hashmap. The purpose is so that
    // people know from a single location of what the expected and
    // default types and values are
    ////////////////////////////////////////
	static public class Defaults {
		/* internal static storage*/
		private final static HashMap<String,Object> s_defaults = new HashMap<String, Object>();
		
		static {
		    // encoding - find out what stdin is using
	        InputStreamReader isr = new InputStreamReader(System.in);
	        // The reader is created only to learn the encoding stdin uses. It is not closed, since
	        // closing it would close System.in.
	        s_defaults.put(ENV_ENCODING, isr.getEncoding().intern());
	         
	        // Stored as the text "false"; getBoolean parses it back.
	        s_defaults.put(ENV_GUI, Boolean.FALSE.toString());
	        
	        
	        // terminator
	        s_defaults.put(ENV_LINE_TERMINATOR, System.lineSeparator() );
	         
	        String userDir = System.getProperty("user.home");
	        // For a home of /home/u this gives /home/u/tmp.
	        String userTempDir = userDir + File.separator + "tmp";
	        File userTempFile = new File(userTempDir);
	        // The directory is created as a side effect of loading this class. The result of mkdir
	        // is ignored, so the path is stored even when creation fails.
	        if(!userTempFile.exists()) {
	            userTempFile.mkdir();
	        }
	        
	        // user home dir
	        s_defaults.put(ENV_USER_DIR, userDir);
	        s_defaults.put(ENV_USER_TEMP_DIR, userTempDir);

		}
		/**
		 * Get all defaults back as a copy of the map.
		 */
		static public Map<String,Object> get()
		{
		    // A shallow copy: key changes stay local, and the value objects are shared.
		    @SuppressWarnings("unchecked")
            Map<String,Object> map = (Map)s_defaults.clone();
		    return map;
		}

		static String getString(String parm)
		{
			Object obj = s_defaults.get(parm); 
			if(obj instanceof String) {
				return (String)obj;
			}
			return obj != null? obj.toString() : null;
		}
		static Integer getInteger(String parm)
		{
			Object obj = s_defaults.get(parm);
			if(obj instanceof Integer) {
				return (Integer)obj;
			}
			// Non-numeric text throws NumberFormatException.
			return obj != null? Integer.parseInt(obj.toString()) : null;
		}
		static boolean getBoolean(String parm)
		{
			Object obj = s_defaults.get(parm);
			if(obj instanceof Boolean) {
				return ((Boolean)obj).booleanValue();
			}
			// Only "true" in any letter case gives true. Missing keys give false.
			return obj != null? Boolean.parseBoolean(obj.toString()) : false;
		}
	}
	/**
	 * Internal class used to store data.
	 *
	 * This is the public access to the IEnvironmentConfig interface.
	 *
	 * By default, access to an instance of the object will return the
	 * defaults held within the IEnvironmentConfig Defaults.
	 *
	 * You can set an IStorage be used with your specific implementation
	 * by calling IEnvironmentConfig.Storage.setBackingStorage with your implementation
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
			return INSTANCE;
		}
		/**
		 * static backing storage
		 */
		private static IStorage storage = null;
		/**
		 * Set a specific backing storage
		 * @param theStorage the storage to put in
		 */
		public static void setBackingStorage(IStorage theStorage)
		{
			// This is static and shared by every caller. It is separate from the store set in
			// ICommonConfig.Storage.
			storage = theStorage;
		}
		/**
		 * @see oracle.dbtools.common.config.IStorage
		 */
		@Override
		public String getString(String key) {
			String retVal = null;
			if(storage != null)
			{
				if(storage.contains(key))
				{
					retVal = storage.getString(key);
				}
			}
			if(null == retVal) {
				// Use Defaults
				retVal = Defaults.getString(key);
			}
			return retVal;
		}

		/**
		 * @see oracle.dbtools.common.config.IStorage
		 */
		@Override
		public void putString(String key, String value) {
			if(storage != null)
			{
				storage.putString(key, value);
			} else {
				throw new IllegalAccessError("No IStorage implementation set. Cannot put values");
			}
		}

		/**
		 * @see oracle.dbtools.common.config.IStorage
		 */
		@Override
		public int getInt(String key) {
			int retVal = 0; 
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
		 * @see oracle.dbtools.common.config.IStorage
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
		 * @see oracle.dbtools.common.config.IStorage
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
			// Never null afterwards, because Defaults.getBoolean returns a primitive.
			if(null == retVal) {
				// Use Defaults
				retVal = Defaults.getBoolean(key);
			}
			return retVal;
		}

		/**
		 * @see oracle.dbtools.common.config.IStorage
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
