/*
 * Declares no methods; implementing it only gives a class this type.
 */
package oracle.dbtools.crest.model.design.storage;

public interface RDBMSObject {
}
