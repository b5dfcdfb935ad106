/*
 * Models a domain as a logical type plus size, precision and scale, all kept as text. getDataType
 * turns these into a concrete data type for one database by passing them through
 * ContainedObjectWithDomain. The no-argument form takes the database from the selected RDBMS type.
 * The domain's ID prefix comes from a preference.
 */
package oracle.dbtools.crest.model.design;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * A domain: a named logical type with its size, precision and scale, that columns and
 * attributes take as their type.
 */
public class Domain extends DesignObject {

	public static final String TYPE_NAME = "Domain"; //$NON-NLS-1$

	private LogicalDatatype logicalDatatype;
	/**
	 * Size, precision and scale start as empty strings rather than null, so the parameter map
	 * built in getDataType never holds null values from an unset domain.
	 */
	private String size = ""; //$NON-NLS-1$
	private String precision = ""; //$NON-NLS-1$
	private String scale = ""; //$NON-NLS-1$
	private boolean isDefault;
	private String fileName;

	public Domain(DesignPart designPart) {
		super(designPart);
	}

	/** The data type of the domain for the selected database. */
	public Datatype getDataType() {
		// With no selected RDBMS type the name passed on is null.
		RDBMSType type = getSelectedRDBMSType();
		return getDataType(type == null ? null : type.getLongName());
	}

	/** The data type of the domain for the named database. */
	public Datatype getDataType(String rdbmsName) {
		// A new map is built on each call from the current field values, so later changes to size,
		// precision or scale show up in the next result.
		Map map = new TreeMap();
		map.put(ContainedObjectWithDomain.PARAM_SIZE, size);
		map.put(ContainedObjectWithDomain.PARAM_PRECISION, precision);
		map.put(ContainedObjectWithDomain.PARAM_SCALE, scale);
		return ContainedObjectWithDomain.getDataTypeWithDefaults(logicalDatatype, map, rdbmsName);
	}

	/** Gives the domain this one's name, type, size, precision and scale. */
	public void copyTo(Domain domain) {
		// Copies only these five values; the default flag, file name and ID of the target domain
		// stay as they were.
		domain.setName(getName());
		domain.setLogicalDatatype(logicalDatatype);
		domain.setSize(size);
		domain.setPrecision(precision);
		domain.setScale(scale);
	}

	public LogicalDatatype getLogicalDatatype() {
		return logicalDatatype;
	}

	public void setLogicalDatatype(LogicalDatatype logicalDatatype) {
		this.logicalDatatype = logicalDatatype;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	/** Whether this is the design's default domain. */
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Makes the domain one of the design (by its name). */
	public void setOwnerDesign(Design ownerDesign) {
		// Only the design's name is recorded, not the design itself; a null design throws
		// NullPointerException here.
		setOwnerDesignName(ownerDesign.getName());
	}

	public String getIDPrefix() {
		return getPreference("domain id prefix"); //$NON-NLS-1$
	}

	public String getObjectTypeName() {
		return TYPE_NAME;
	}
}
