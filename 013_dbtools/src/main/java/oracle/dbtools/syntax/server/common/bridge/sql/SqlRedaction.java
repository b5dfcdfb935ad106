/*
 * Adapts SqlRecognizer.reductPwd to the Redactor interface, passing null through and converting
 * any other object to its string form first.
 */
package oracle.dbtools.syntax.server.common.bridge.sql;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.syntax.utils.core.redaction.Redactor;

public class SqlRedaction implements Redactor {
	public static String redact(final String value) {
		return SqlRecognizer.reductPwd(value);
	}
	
	@Override
	public Object redact(Object value) {
		return value == null ? null : redact(value.toString());
	}
}
