/*
 * Each validate method matches a request value against a pattern anchored to the whole value. A
 * value that fails throws a bad request whose InvalidParameter message names the parameter. The
 * patterns admit only identifiers, keywords, and quoted text without quotes, semicolons or line
 * breaks. This lets callers write the value into a statement. Only the file and service name
 * conversions accept null; check treats null as invalid everywhere else.
 */
package oracle.dbtools.dbapi.util;

import java.util.regex.Pattern;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;

/**
 * Checks the values of pluggable database requests before they are written into the statements
 * that carry them out, so that a value can only be what its parameter stands for. A value that
 * fails is a bad request naming the parameter.
 */
public final class ParameterValidateHelper {

	private ParameterValidateHelper() {
	}

	/**
	 * A password: not empty, and without double quotes, as it is written as a quoted identifier.
	 */
	public static void validateAdminPwd(String value, String parameter) {
		// Refuses null, the empty string, a double quote or a carriage return or line feed, so the
		// value stays one quoted identifier on one line.
		if (value == null || value.isEmpty() || value.indexOf('"') >= 0 || hasLineBreak(value)) {
			throw invalid(parameter);
		}
	}

	/**
	 * A storage clause: UNLIMITED, or size limits such as {@code (MAXSIZE 2G)}.
	 */
	public static void validateEntireStorage(String value, String parameter) {
		// (MAXSIZE 2G) passes. (MAXSIZE 2G, MAX_SHARED_TEMP_SIZE 1G) fails, because the clause
		// admits only letters, digits, underscores and spaces between the parentheses.
		check(STORAGE, value, parameter);
	}

	/**
	 * A file name conversion: NONE, or a list of quoted patterns such as
	 * {@code ('/a/','/b/')}; none when null.
	 */
	public static void validateFileNameConversion(String value, String parameter) {
		// A missing conversion passes, as the clause is optional.
		if (value != null) {
			check(CONVERSION, value, parameter);
		}
	}

	/**
	 * The instances a pluggable database is open on: ALL, ALL EXCEPT a list of instances, or a
	 * list of instances.
	 */
	public static void validateInstances(String value, String parameter) {
		check(INSTANCES, value, parameter);
	}

	/**
	 * A database name: a simple identifier.
	 */
	public static void validateRestrictNames(String value, String parameter) {
		check(NAME, value, parameter);
	}

	/**
	 * A service name conversion, written like a file name conversion; none when null.
	 */
	public static void validateServiceNameConvert(String value, String parameter) {
		validateFileNameConversion(value, parameter);
	}

	/**
	 * The path of an XML file describing a pluggable database.
	 */
	public static void validateXmlFile(String value, String parameter) {
		check(XML_FILE, value, parameter);
	}

	/**
	 * What becomes of the files of a plugged in database: COPY, NOCOPY or MOVE.
	 */
	public static void validateCopyAction(String value, String parameter) {
		check(COPY_ACTION, value, parameter);
	}

	/**
	 * The bad request of a DB API message, with its arguments.
	 */
	public static BadRequestException error(String messageId, Object... arguments) {
		// Builds the bad request with any message id and arguments. JSONRequestParametersProvider
		// uses it for malformed bodies.
		return new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, messageId,
				"Invalid request parameters", arguments)));
	}

	private static void check(Pattern pattern, String value, String parameter) {
		// Uses matches, not find, so the pattern must cover the whole value and trailing text such
		// as "; drop" fails.
		if (value == null || !pattern.matcher(value).matches()) {
			throw invalid(parameter);
		}
	}

	private static boolean hasLineBreak(String value) {
		return value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0;
	}

	private static BadRequestException invalid(String parameter) {
		return new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
				"InvalidParameter", "Invalid request parameters", new Object[] { parameter })));
	}

	/**
	 * A letter and then up to 127 letters, digits, underscores, dollars or hashes, so 1 to 128
	 * characters. snap_1 passes and 1snap fails.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]{0,127}");
	/**
	 * A single-quoted string that contains no quote, semicolon or line break, so it cannot end
	 * early.
	 */
	private static final String QUOTED = "'[^'\\r\\n;]*'";
	private static final Pattern CONVERSION = Pattern
			.compile("(?i)\\s*(NONE|\\(\\s*" + QUOTED + "\\s*(,\\s*" + QUOTED + "\\s*)*\\))\\s*");
	/**
	 * Identifiers separated by commas. Each parenthesis is optional on its own, so inst1,inst2 and
	 * (inst1, inst2) both pass.
	 */
	private static final String INSTANCE_LIST = "\\(?\\s*[A-Za-z][A-Za-z0-9_$#]*\\s*(,\\s*[A-Za-z][A-Za-z0-9_$#]*\\s*)*\\)?";
	private static final Pattern INSTANCES = Pattern
			.compile("(?i)\\s*(ALL|ALL\\s+EXCEPT\\s+" + INSTANCE_LIST + "|" + INSTANCE_LIST + ")\\s*");
	private static final Pattern STORAGE = Pattern.compile("(?i)\\s*(UNLIMITED|\\(\\s*[A-Za-z0-9_ ]+\\))\\s*");
	/**
	 * matches applies to the whole alternation, so only COPY, NOCOPY or MOVE in any case pass,
	 * with no surrounding blanks.
	 */
	private static final Pattern COPY_ACTION = Pattern.compile("(?i)COPY|NOCOPY|MOVE");
	/**
	 * Any characters except quotes, semicolons and line breaks, ending in .xml in any case.
	 * /u01/pdb1.xml passes and /u01/pdb1.xml;x fails.
	 */
	private static final Pattern XML_FILE = Pattern.compile("[^'\";\\r\\n]+\\.[xX][mM][lL]");
}
