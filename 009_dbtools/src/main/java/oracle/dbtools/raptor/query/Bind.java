/*
 * Holds what is known of one bind variable: its name, its declared type and size as text, its data
 * type, its direction, and a value and tooltip. Only the value and tooltip can change after
 * construction.
 */
package oracle.dbtools.raptor.query;

import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A bind variable of a statement or script: its name, data type, value and direction.
 */
public class Bind {

	/**
	 * The direction of a bind.
	 */
	public enum Mode {
		/**
		 * UNKNOWN also stands in for a null mode passed to the constructor.
		 */
		IN, OUT, INOUT, UNKNOWN
	}

	private final DataType dataType;
	private final Mode mode;
	private final String name;
	private final String size;
	private final String type;
	/**
	 * Settable after construction; tooltip starts as null.
	 */
	private String value;
	private String tooltip;

	/**
	 * @param name     the bind name, without the colon
	 * @param type     the database data type name, such as VARCHAR2, or null when not known
	 * @param size     the declared size, or null
	 * @param value    the value, as text
	 * @param dataType the data type, or null when not known
	 * @param mode     the direction
	 */
	public Bind(String name, String type, String size, String value, DataType dataType, Mode mode) {
		this.name = name;
		this.type = type;
		this.size = size;
		this.value = value;
		this.dataType = dataType;
		this.mode = mode == null ? Mode.UNKNOWN : mode;
	}

	/**
	 * @return the data type, or null when not known
	 */
	public DataType getDataType() {
		return dataType;
	}

	public Mode getMode() {
		return mode;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	/**
	 * @return the database data type name, such as VARCHAR2, or null when not known
	 */
	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the text that tells a user what to give for the bind, or null
	 */
	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	@Override
	public String toString() {
		// Renders as the name with a leading colon, the way a bind appears in SQL text, for
		// example :emp_id.
		return ":" + name;
	}
}
