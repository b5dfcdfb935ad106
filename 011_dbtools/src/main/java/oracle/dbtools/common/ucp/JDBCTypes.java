/*
 * Both methods test the object's own class first and only then ask the JDBC Wrapper chain, so a
 * driver object that is not wrapped needs no unwrap call.
 */
package oracle.dbtools.common.ucp;

import java.sql.SQLException;
import java.sql.Wrapper;

/**
 * Reaches the driver specific interface behind a JDBC object, which a pool may have wrapped.
 */
public final class JDBCTypes {
	private JDBCTypes() {
	}

	/**
	 * @return true if the object is, or wraps, an instance of the type
	 */
	public static boolean isInstanceOf(Class<?> type, Wrapper object) {
		if (object == null) {
			return false;
		}
		if (type.isInstance(object)) {
			return true;
		}
		try {
			return object.isWrapperFor(type);
		} catch (SQLException e) {
			// A failure to answer is treated as not wrapping the type, so this method never throws
			// SQLException.
			return false;
		}
	}

	/**
	 * @return the object, or the object it wraps, as the type
	 * @throws IllegalArgumentException if it is not and does not wrap an instance of the type
	 */
	public static <T> T downcast(Wrapper object, Class<T> type) {
		if (type.isInstance(object)) {
			return type.cast(object);
		}
		try {
			return object.unwrap(type);
		} catch (SQLException e) {
			// The SQLException is kept as the cause; LabelingCallback catches this
			// IllegalArgumentException and reports it as a proxy failure.
			throw new IllegalArgumentException(object + " is not a " + type.getName(), e);
		}
	}
}
