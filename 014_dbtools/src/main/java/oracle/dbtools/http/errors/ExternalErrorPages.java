/*
 * Loads the administrator's error page template for a status code from a folder. The file is read
 * on every call, so edits take effect at the next error, and any failure yields null.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Error page templates supplied by the administrator in a folder, one file per status code named
 * like {@code 404.html}. They take precedence over the built-in error page.
 */
class ExternalErrorPages {

	private final Log log;
	private final Path folder;

	ExternalErrorPages(Log log, Path folder) {
		this.log = log;
		this.folder = folder;
	}

	/**
	 * The template for the status, or null when there is no folder or no readable page for it.
	 */
	Template template(int status, LocalePreference localePreference) {
		if (folder == null) {
			return null;
		}
		// For example, status 404 resolves to 404.html inside the folder.
		Path page = folder.resolve(status + ".html");
		// A missing file and a directory both give null.
		if (!Files.isRegularFile(page)) {
			return null;
		}
		try {
			return new Template(new String(Files.readAllBytes(page), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A failure to read is logged as a warning and treated like a missing page.
			log.warning("Could not read error page: " + page + " " + e);
			return null;
		}
	}
}
