/*
 * Strategy for mapping a database object to a dictionary of named values.
 */
package oracle.dbtools.common.utils;

import java.util.Map;

public interface IDBObjectHandler {
    Map<String, Object> getDictionary(BasicDBObject dbo);
}
