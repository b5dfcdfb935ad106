/*
 * The contract create uses to fill a type: a name plus setters for size, precision and scale.
 */
package oracle.dbtools.crest.model.datatype;

/**
 * A data type of the model: a type name with its size or precision and scale.
 */
public interface MDDataType {

	String getName();

	void setSize(String size);

	void setPrecision(int precision);

	void setScale(int scale);
}
