package oracle.dbtools.crest.model.datatype;

/**
 * Common state of the model data types.
 */
public abstract class AbstractDataType implements MDDataType {

	private final String name;
	protected String size;
	protected int precision;
	protected int scale;

	protected AbstractDataType(String name) {
		this.name = name;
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
		return Integer.parseInt(s.substring(i, j));
	}
}
