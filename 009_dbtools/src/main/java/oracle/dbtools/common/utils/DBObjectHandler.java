/*
 * Routes dictionary lookups to one handler held in a static field, starting with the empty-map
 * default; setHandler replaces it for every caller.
 */
package oracle.dbtools.common.utils;

import java.util.Map;

public final class DBObjectHandler {
    private static IDBObjectHandler handler = new BasicDBObjectHandler();
    public static void setHandler(IDBObjectHandler my_handler) {
        handler = my_handler;
    }

    public static Map<String, Object> getDictionary(BasicDBObject dbo) {
        return handler.getDictionary(dbo);
    }
}
