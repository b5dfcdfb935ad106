/*
 * Guards which procedure a gateway request may call. isValidRequest checks the name in a fixed
 * order: shape, then the exclusion and inclusion lists, then the configured validation function,
 * whose verdicts are cached per database user. Each refusal records an HTTP-style code that
 * getErrorCode returns afterwards, so the code is only meaningful after isValidRequest has been
 * called. authenticateRequest is a separate check that throws instead of setting a code. All
 * settings are read from the context's configuration on every call.
 */
package oracle.dbtools.apex.security;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.ModApexSettings;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.http.errors.UnauthorizedException;

/**
 * Decides whether the procedure a PL/SQL gateway request names may be called from a browser.
 * <p>
 * A name must be a (possibly qualified) PL/SQL identifier. It may not be on the exclusion list:
 * the built-in list of database packages (unless switched off) and the configured one, where a
 * trailing {@code *} matches any rest. When an inclusion list is configured it must be on it. Last,
 * the configured request validation function must accept it.
 */
public class Security {

	/**
	 * Patterns are compared in lower case. A trailing * matches by prefix, so "dbms_*" matches
	 * "dbms_output.put_line", while "sys.*" matches "sys.x" but not a bare "sys".
	 */
	private static final String[] DEFAULT_EXCLUSIONS = { "sys.*", "dbms_*", "utl_*", "owa_*", "owa.*", "htp.*", "htf.*",
			"wpg_docload.*", "ctxsys.*", "mdsys.*", "ordsys.*", "exfsys.*", "xdb.*" };
	/**
	 * One to three dot-separated identifiers, each starting with a letter: "hr.pkg.proc" passes,
	 * while "a.b.c.d", quoted names and names with spaces fail.
	 */
	private static final Pattern PROCEDURE = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*){0,2}");

	private final ModApexContext ctx;
	/**
	 * Stays 0 until isValidRequest runs, then holds the result of the last call.
	 */
	private int errorCode;

	public Security(ModApexContext ctx) {
		this.ctx = ctx;
	}

	public String getProcedureName() {
		return ctx.getProcedureName();
	}

	/**
	 * 0 for a valid request, 400 for a name that is not a procedure name, 403 for a procedure that
	 * may not be called.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Asks the configured request authentication function whether the request may go on.
	 *
	 * @throws UnauthorizedException if it may not
	 */
	public void authenticateRequest() throws UnsupportedCallbackException {
		String function = conf().get(ModApexSettings.SECURITY_REQUESTAUTHENTICATIONFUNCTION);
		// A missing or blank setting turns this check off, and every request goes on.
		if (function == null || function.trim().isEmpty()) {
			return;
		}
		if (!callFunction(function.trim(), getProcedureName())) {
			throw new UnauthorizedException(null, null);
		}
	}

	public boolean isValidRequest() {
		String procedure = getProcedureName();
		// A null name is treated like a malformed one and gives 400 rather than 403.
		if (procedure == null || !PROCEDURE.matcher(procedure).matches()) {
			errorCode = 400;
			return false;
		}
		// Lower-casing with Locale.ROOT keeps matching stable whatever the default locale is; the
		// original spelling is still what the validation function receives.
		String name = procedure.toLowerCase(Locale.ROOT);
		// Exclusion is checked first, so a name on both lists is refused.
		if (excluded(name) || !included(name)) {
			errorCode = 403;
			return false;
		}
		String function = conf().get(ModApexSettings.VALIDATION_FUNCTION);
		if (function != null && !function.trim().isEmpty()) {
			// The verdict is cached under the database user and procedure, so the function runs
			// only when no verdict is held. A false that comes from a failed call is cached like
			// any other verdict.
			boolean valid = ctx.getValidatedProceduresCache().isValid(ctx.getDatabaseUser(), procedure,
					p -> callFunction(function.trim(), p));
			if (!valid) {
				errorCode = 403;
				return false;
			}
		}
		// Reset on success, so a code left by an earlier refused call does not remain.
		errorCode = 0;
		return true;
	}

	private boolean excluded(String name) {
		List<String> patterns = new ArrayList<>();
		// parseBoolean is false for null or anything other than "true" in any case, so the
		// built-in list applies unless the setting is true.
		if (!Boolean.parseBoolean(conf().get(ModApexSettings.SECURITY_DISABLEDEFAULTEXCLUSIONLIST))) {
			patterns.addAll(List.of(DEFAULT_EXCLUSIONS));
		}
		patterns.addAll(list(conf().get(ModApexSettings.SECURITY_EXCLUSIONLIST)));
		return matchesAny(name, patterns);
	}

	private boolean included(String name) {
		List<String> patterns = list(conf().get(ModApexSettings.SECURITY_INCLUSIONLIST));
		// An empty or unset inclusion list admits every name that passed the exclusions.
		return patterns.isEmpty() || matchesAny(name, patterns);
	}

	private static boolean matchesAny(String name, List<String> patterns) {
		for (String pattern : patterns) {
			String p = pattern.toLowerCase(Locale.ROOT);
			// Example: "HR.*" becomes the prefix "hr.", which matches "hr.emp_api"; "hr.run"
			// without a star needs an exact match. A lone "*" matches everything.
			if (p.endsWith("*") ? name.startsWith(p.substring(0, p.length() - 1)) : name.equals(p)) {
				return true;
			}
		}
		return false;
	}

	private static List<String> list(String text) {
		List<String> list = new ArrayList<>();
		if (text != null) {
			// Items are trimmed and blanks dropped: "a, ,b" gives [a, b].
			for (String item : text.split(",")) {
				if (!item.trim().isEmpty()) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	/**
	 * Calls a PL/SQL function taking the procedure name and returning a boolean.
	 */
	private boolean callFunction(String function, String procedure) {
		// The function name is put into the SQL text itself rather than bound, so it must have the
		// same identifier shape as procedure names. Otherwise an unchecked exception is thrown.
		if (!PROCEDURE.matcher(function).matches()) {
			throw new IllegalArgumentException("Not a function name: " + function);
		}
		// The PL/SQL boolean is turned into 1 or 0 so that it can be read through an INTEGER out
		// parameter.
		String sql = "begin :valid := case when " + function + "(:procedure) then 1 else 0 end; end;";
		try {
			// The connection belongs to the context and stays open; only the statement is closed
			// here.
			Connection conn = ctx.getConnection();
			try (CallableStatement stmt = conn.prepareCall(sql)) {
				stmt.registerOutParameter(1, Types.INTEGER);
				stmt.setString(2, procedure);
				stmt.execute();
				return stmt.getInt(1) == 1;
			}
		} catch (SQLException e) {
			// After the context is told of the error, the call counts as a refusal.
			ctx.handleError(e);
			return false;
		}
	}

	private SecureConfiguration conf() {
		return ctx.getConfiguration();
	}
}
