/*
 * An empty interface that declares no constants or methods.
 */
package oracle.dbtools.crest.model;

public interface Constants {
}
