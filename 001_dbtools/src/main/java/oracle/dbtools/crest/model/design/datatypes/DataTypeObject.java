/*
 * Lists what a typed element exposes: its type object, a reference flag, a size as text, and
 * integer precision and scale. MethodParam keeps each of these as a plain field.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;

public interface DataTypeObject {

	DesignObject getType();

	boolean isReference();

	Design getDesign();

	void setType(DesignObject type);

	String getSize();

	int getPrecision();

	int getScale();

	void setReference(boolean reference);

	void setScale(int scale);

	void setPrecision(int precision);

	void setSize(String size);
}
