/*
 * Default dictionary handler: each call returns a new, empty, mutable map, whatever object is
 * passed.
 */
package oracle.dbtools.common.utils;

import java.util.HashMap;
import java.util.Map;

public class BasicDBObjectHandler implements IDBObjectHandler {
    private static IDBObjectHandler handler = null;
    public static void setHandler(IDBObjectHandler my_handler) {
        handler = my_handler;
    }

    @Override
    public Map<String, Object> getDictionary(BasicDBObject dbo) {
        return new HashMap<String, Object>();
    }
}
