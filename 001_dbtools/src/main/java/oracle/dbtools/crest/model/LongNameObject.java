/*
 * An empty interface that declares no methods.
 */
package oracle.dbtools.crest.model;

public interface LongNameObject {
}
