package oracle.dbtools.raptor.query;

/**
 * A bind variable of a statement or script: its name, data type, value and direction.
 */
public class Bind {

	/**
	 * The direction of a bind.
	 */
	public enum Mode {
		IN, OUT, INOUT, UNKNOWN
	}

	private final String dataType;
	private final Mode mode;
	private final String name;
	private final String size;
	private final String type;
	private Object value;

	/**
	 * @param name     the bind name, without the colon
	 * @param dataType the database data type name, such as VARCHAR2
	 * @param size     the declared size, or null
	 * @param value    the value
	 * @param type     the Java type name of the value, or null
	 * @param mode     the direction
	 */
	public Bind(String name, String dataType, String size, Object value, String type, Mode mode) {
		this.name = name;
		this.dataType = dataType;
		this.size = size;
		this.value = value;
		this.type = type;
		this.mode = mode == null ? Mode.UNKNOWN : mode;
	}

	public String getDataType() {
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

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return ":" + name;
	}
}
