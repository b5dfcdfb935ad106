/*
 * The name and byte size of a data type; DistinctType implements it.
 */
package oracle.dbtools.crest.model.design.datatypes;

public interface Datatype {

	String getName();

	int getByteSize();
}
