/*
 * Rewrites a zip in memory once, at construction, and then serves the result as a plain input
 * stream. mutate copies each entry of the original into a new archive, using a replacement's
 * content where the names match. It then appends the replacements that the original never named.
 */
package oracle.dbtools.common.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A zip read from another with some entries replaced: each entry named in the replacements gets the
 * replacement's content, at its place in the original; replacements the original lacks are added
 * at the end. Every other entry is copied as it is.
 */
public class MutatedZip extends FilterInputStream {

	/**
	 * @param original     the original zip, read to its end and closed
	 * @param replacements the content of each replaced entry by entry name; each stream is read to
	 *                     its end and closed
	 * @throws IOException if the original is not a zip or a stream cannot be read
	 */
	public MutatedZip(InputStream original, Map<String, InputStream> replacements) throws IOException {
		super(new ByteArrayInputStream(mutate(original, replacements)));
	}

	private static byte[] mutate(InputStream original, Map<String, InputStream> replacements) throws IOException {
		// A copy, so removing found names leaves the caller's map unchanged; because it is linked,
		// added entries follow the caller's iteration order.
		Map<String, InputStream> pending = new LinkedHashMap<>(replacements);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(original); ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// A new entry with only the name and the time, so size, CRC and method are worked
				// out again for the new content; a reused entry would carry old sizes that a
				// replaced body would not match.
				ZipEntry copy = new ZipEntry(entry.getName());
				if (entry.getTime() != -1) {
					copy.setTime(entry.getTime());
				}
				out.putNextEntry(copy);
				InputStream replacement = pending.remove(entry.getName());
				if (replacement == null) {
					in.transferTo(out);
				} else {
					try (InputStream content = replacement) {
						content.transferTo(out);
					}
				}
				out.closeEntry();
				// Skips whatever remains of the original entry's data, which is all of it when the
				// entry was replaced.
				in.closeEntry();
			}
			for (Map.Entry<String, InputStream> added : pending.entrySet()) {
				out.putNextEntry(new ZipEntry(added.getKey()));
				try (InputStream content = added.getValue()) {
					content.transferTo(out);
				}
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
