/*
 * Builds an extension-to-MIME-type table once, when the class initialises, from a "mime.types"
 * resource next to this class. get looks types up in that table, and jettyMimeTypes hands the same
 * Jetty object to the server.
 */
package oracle.dbtools.standalone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import oracle.dbtools.common.credentials.SSHA;

class MimeTypes {

	/**
	 * Returns null for a null name or an extension with no mapping.
	 */
	static String get(String file) {
		String type = null;
		if (file != null) {
			type = MIME_TYPES.getMimeByExtension(file);
		}
		
		return type;
	}
	
	static org.eclipse.jetty.http.MimeTypes.Mutable jettyMimeTypes() {
		return MIME_TYPES;
	}
	
	private static final org.eclipse.jetty.http.MimeTypes.Mutable MIME_TYPES = new org.eclipse.jetty.http.MimeTypes.Mutable();
	
	static {
		// A missing resource leaves the table empty, and read errors are ignored.
		try (InputStream in = MimeTypes.class.getResourceAsStream("mime.types")) {
			if (in != null) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, SSHA.UTF8))) {
					for (String line = reader.readLine(); null != line; line = reader.readLine()) {
						if (!line.matches(MimeTypes.COMMENT)) {
							// A line such as "text/html html htm" maps each lowercased extension
							// after the first field to that type. Lines with only one field are
							// skipped.
							String[] segments = line.split("\\s+");
							if (segments.length > 1) {
								String type = segments[0];

								for (int i = 1; i < segments.length; i++) {
									String extension = segments[i].trim();
									extension = extension.toLowerCase();
									if (!extension.isEmpty()) {
										MIME_TYPES.addMimeMapping(extension, type);
									}
								}
							}
						}
					}
				}
			}
		} catch (IOException ignore) {
		}
	}

	private static final String COMMENT = "^#.*$";
	
}
