/*
 * Keeps configuration values in a HashMap and converts them on read: a value of another type is
 * parsed from its toString text, and a missing key yields null, 0 or false.
 */
package oracle.dbtools.common.config;

import java.util.HashMap;

public class InMemoryStorage implements IStorage {

    private final HashMap<String,Object> storage = new HashMap<String, Object>();
    
    public InMemoryStorage() {
        
    }
    
    
    @Override
    public String getString(String key) {
        Object obj = storage.get(key);
        return (obj instanceof String)? (String)obj : obj == null? null : obj.toString();
    }

    @Override
    public void putString(String key, String value) {
        storage.put(key,  value);
    }

    @Override
    public int getInt(String key) {
        Object obj = storage.get(key);
        // An int stored through putString, such as "42", is parsed with Integer.valueOf; text that
        // is not a number throws NumberFormatException.
        return (obj instanceof Integer)? (Integer)obj : obj == null? 0 : Integer.valueOf(obj.toString());        
    }

    @Override
    public void putInt(String key, int value) {
        storage.put(key, value);
        
    }

    @Override
    public Boolean getBoolean(String key) {
        Object obj = storage.get(key);
        return (obj instanceof Boolean)? ((Boolean)obj).booleanValue() : obj == null? false : Boolean.parseBoolean(obj.toString());
    }

    @Override
    public void putBoolean(String key, boolean value) {        
        // Booleans are stored as the text "true" or "false", so getString returns that text and
        // getBoolean parses it back.
        Boolean b = value ? Boolean.TRUE : Boolean.FALSE;
        putString(key, b.toString());
    }

    @Override
    public boolean contains(String key) {        
        return storage.containsKey(key);
    }

}
