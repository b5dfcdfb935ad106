/*
 * An empty class with no fields or methods of its own.
 */
package oracle.dbtools.crest.model;

public class MaskTemplate {
}
