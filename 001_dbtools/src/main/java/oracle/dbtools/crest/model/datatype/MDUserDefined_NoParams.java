/*
 * A type without parameters; it inherits the empty getParameters, so its text is the bare name.
 */
package oracle.dbtools.crest.model.datatype;

/**
 * A native type that takes no size, precision or scale, e.g. DATE.
 */
public class MDUserDefined_NoParams extends AbstractDataType {

	public MDUserDefined_NoParams(String name) {
		super(name);
	}
}
