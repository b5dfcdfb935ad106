/*
 * Loads a template by path from the given resources, reads all its bytes, turns them into text
 * through Text.toString and parses the result into a TashTemplate named by that path. A missing
 * resource and a resource without content both end in FileNotFoundException.
 */
package oracle.dbtools.common.tash;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Reads {@link TashTemplate}s from resources, in UTF-8.
 */
public final class TashResources {
	private final Log log;
	private final Resources resources;

	public TashResources(Log log, Resources resources) {
		this.log = log;
		this.resources = resources;
	}

	/**
	 * @param path the path of the template resource
	 * @return the template
	 * @throws FileNotFoundException if there is no such resource
	 * @throws IOException           if it cannot be read
	 */
	public TashTemplate template(String path) throws IOException {
		Resource resource = resources.get(path);
		// A missing resource and a resource whose inputStream is null both reach the
		// FileNotFoundException below.
		InputStream in = resource == null ? null : resource.inputStream();
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		// The stream is closed even when parsing throws IllegalArgumentException for a malformed
		// template.
		try (InputStream content = in) {
			String text = Text.toString(content.readAllBytes());
			// The log is optional; with null, loading happens silently.
			if (log != null) {
				log.finest("Loaded template: " + path);
			}
			return new TashTemplate(path, text);
		}
	}
}
