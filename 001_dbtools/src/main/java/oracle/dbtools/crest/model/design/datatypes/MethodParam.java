/*
 * A parameter of a method, carrying the DataTypeObject values as plain fields: type, reference
 * flag, size text, precision and scale. Until set they are null, false and 0. Each setter stores
 * its value unchecked and each getter returns it as stored. Its object type name is TYPE_NAME, and
 * it reports no owning method or ID prefix.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

public class MethodParam extends DesignObject implements DataTypeObject {

	public static final String TYPE_NAME = "MethodParam"; //$NON-NLS-1$

	private int precision;
	private String size;
	private int scale;
	private boolean reference;
	private DesignObject type;

	public MethodParam(DesignPart designPart) {
		super(designPart);
	}

	public Method getMethod() {
		return null;
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return TYPE_NAME;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setReference(boolean reference) {
		this.reference = reference;
	}

	public int getScale() {
		return scale;
	}

	public int getPrecision() {
		return precision;
	}

	public String getSize() {
		return size;
	}

	public void setType(DesignObject type) {
		this.type = type;
	}

	public boolean isReference() {
		return reference;
	}

	public DesignObject getType() {
		return type;
	}
}
