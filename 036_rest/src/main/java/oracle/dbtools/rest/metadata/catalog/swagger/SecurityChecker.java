/*
 * Decides from one metadata row whether a module or a template needs a privilege. A module's
 * answer is the row's module_directly_protected column. A template's path is built from the module
 * prefix and the template's URI template, then matched against every pattern read from the row's
 * nested patterns cursor, after glob turns each pattern into a regular expression. The cursor is
 * read and closed inside each template check.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import jakarta.inject.Inject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Module;

/**
 * Tells whether a module or template is protected by a privilege: a module directly, as the
 * {@code module_directly_protected} column of its metadata row says, and a template when one of
 * the privilege patterns of the row's {@code patterns} cursor matches its path.
 */
@Provides
public class SecurityChecker {

	@Inject
	public SecurityChecker() {
	}

	public boolean isModuleProtected(Module module, ResultSet rs) throws SQLException {
		return "1".equals(rs.getString("module_directly_protected"));
	}

	public boolean isTemplateProtected(Template template, Module module,
			ResultSet rs) throws SQLException {
		// Either part may be null, and the joined path always starts with a slash, so prefix hr/
		// and template emp/:id give /hr/emp/:id.
		String path = path(module.prefix, template.uriTemplate);
		for (String pattern : patterns(rs)) {
			if (glob(pattern).matcher(path).matches()) {
				return true;
			}
		}
		return false;
	}

	private static List<String> patterns(ResultSet rs) throws SQLException {
		List<String> patterns = new ArrayList<>();
		Object cursor = rs.getObject("patterns");
		// When the column holds no nested result set, the template is matched against no patterns
		// and so counts as unprotected.
		if (cursor instanceof ResultSet) {
			try (ResultSet patternsRs = (ResultSet) cursor) {
				while (patternsRs.next()) {
					String pattern = patternsRs.getString("pattern");
					if (pattern != null) {
						patterns.add(pattern);
					}
				}
			}
		}
		return patterns;
	}

	/**
	 * A privilege pattern, where {@code *} stands for any text, as a regular expression over a
	 * path with a leading slash.
	 */
	private static Pattern glob(String pattern) {
		String path = pattern.startsWith("/") ? pattern : "/" + pattern;
		StringBuilder regex = new StringBuilder();
		// The limit -1 keeps trailing empty parts, so a pattern ending in * still ends in .*; each
		// literal part is quoted, so dots and other regular expression signs in a pattern match
		// only themselves.
		for (String part : path.split("\\*", -1)) {
			if (regex.length() > 0) {
				regex.append(".*");
			}
			regex.append(Pattern.quote(part));
		}
		return Pattern.compile(regex.toString());
	}

	private static String path(String prefix, String uriTemplate) {
		String path = (prefix == null ? "" : prefix) + (uriTemplate == null ? "" : uriTemplate);
		return path.startsWith("/") ? path : "/" + path;
	}
}
