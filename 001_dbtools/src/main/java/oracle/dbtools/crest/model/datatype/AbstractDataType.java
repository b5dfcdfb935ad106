/*
 * Builds a data type from a name and raw size, precision and scale strings, picking one of three
 * concrete kinds. create looks the name up in StandardDatatypeNames under the RDBMS_TYPE of
 * StorageDesignOraclev12c. Each subclass's getParameters decides the bracket text that toString
 * appends to the name. parseSize pulls the number out of free-form size text.
 */
package oracle.dbtools.crest.model.datatype;

import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;

/**
 * Common state of the model data types: a native type name with its size or precision and
 * scale. Its text is the type as DDL writes it.
 */
public abstract class AbstractDataType implements MDDataType, Datatype {

	private final String name;
	protected String size;
	protected int precision;
	protected int scale;

	protected AbstractDataType(String name) {
		this.name = name;
	}

	/**
	 * The native type of the name with the parameters it takes (as the native types of the
	 * database say, else as the parameters given say); empty or zero parameters are left out.
	 */
	public static AbstractDataType create(String name, String size, String precision, String scale) {
		NativeDBType nt = StandardDatatypeNames.getNativeDBType(StorageDesignOraclev12c.RDBMS_TYPE, name);
		// A known native type decides by its flags. An unknown name is sized whenever a non-blank
		// size is given, e.g. size " 20 " becomes "20".
		boolean hasSize = nt != null ? nt.isHasSize() : size != null && !size.trim().isEmpty();
		// For unknown names, size wins over precision. Precision counts only when stringToInt
		// gives more than zero; otherwise the type takes no parameters.
		boolean hasPrecision = nt != null ? nt.isHasPrecision() : !hasSize && MDDataTypeFactory.stringToInt(precision) > 0;
		AbstractDataType dt;
		if (hasSize) {
			dt = new MDUserDefined_Sized(name);
			dt.setSize(size == null ? "" : size.trim()); //$NON-NLS-1$
		} else if (hasPrecision) {
			MDUserDefined_PS ps = new MDUserDefined_PS(name);
			// An unknown name gets a scale. A known one follows its native flag, e.g. FLOAT drops
			// it.
			ps.setHasScale(nt == null || nt.isHasScale());
			dt = ps;
			dt.setPrecision(MDDataTypeFactory.stringToInt(precision));
			dt.setScale(MDDataTypeFactory.stringToInt(scale));
		} else {
			dt = new MDUserDefined_NoParams(name);
		}
		return dt;
	}

	public String getName() {
		return name;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/** The size in bytes a value takes at most, as far as the parameters tell: size or precision. */
	public int getByteSize() {
		// Example: size "40 CHAR" with precision 0 gives 40; with no size (-1) and precision 10,
		// it gives 10.
		return Math.max(parseSize(size), precision);
	}

	/** The parameters in brackets, or "" when the type has none. */
	protected String getParameters() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return name + getParameters();
	}

	/**
	 * The size in a text such as "0004", "16 CHAR" or "CHAR(16)": the first run of digits (inside
	 * the parentheses when there are any). -1 when there is no number.
	 */
	public static int parseSize(String text) {
		if (text == null) {
			return -1;
		}
		String s = text;
		int open = s.indexOf('(');
		if (open >= 0) {
			int close = s.indexOf(')', open);
			// An unclosed bracket keeps everything after it, e.g. "CHAR(16" reads as "16".
			s = close > open ? s.substring(open + 1, close) : s.substring(open + 1);
		}
		int i = 0;
		while (i < s.length() && !Character.isDigit(s.charAt(i))) {
			i++;
		}
		int j = i;
		while (j < s.length() && Character.isDigit(s.charAt(j))) {
			j++;
		}
		if (i == j) {
			return -1;
		}
		// Trace: "0004" gives 4 and "16 CHAR" gives 16. A run of digits too long for an int makes
		// parseInt throw NumberFormatException.
		return Integer.parseInt(s.substring(i, j));
	}
}
