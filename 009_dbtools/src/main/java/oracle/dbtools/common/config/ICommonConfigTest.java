/*
 * Installs an InMemoryStorage as the shared backing store for ICommonConfig.Storage, then fetches
 * the singleton; show prints a key's resolved value beside its registered default.
 */
package oracle.dbtools.common.config;

public class ICommonConfigTest {
    
    public static void main(String[] args) {
        
        ICommonConfig.Storage.setBackingStorage(new InMemoryStorage());
        ICommonConfig.Storage.getInstance();
    }
    
    private static void show(String key) {
        String val = ICommonConfig.Storage.getInstance().getString(key);
        String def = ICommonConfig.Defaults.getString(key);
                
        System.out.printf("%s = %s (%s)\n", key, val, def);
        
    }
}
