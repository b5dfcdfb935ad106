/*
 * Resolves a ZipLocation to its bytes, caching one Bytes per location and handing out shares of
 * it. A location with a parent is resolved inside the parent's bytes, so a nested entry is reached
 * by resolving each enclosing level from the outer zip down. Calling close closes every cached
 * Bytes and empties the cache.
 */
package oracle.dbtools.launcher.zip;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ZipLocations implements Closeable {

	public ZipLocations(BytesRange zip, Path path) {
		this.zip = zip;
		this.path = path;
	}

	public Bytes bytes(ZipLocation location) throws IOException {
		return bytes(location, zip);
	}

	@Override
	public void close() throws IOException {
		for (Bytes cached : bytes.values()) {
			cached.close();
		}
		bytes.clear();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ZipLocations [zip=");
		builder.append(path);
		builder.append("]");
		return builder.toString();
	}

	private Bytes bytes(ZipLocation location, BytesRange zip) throws IOException {
		if (location.parent() != null) {
			// Recursion first yields the enclosing entry's bytes, which become the range that this
			// location's item reads from.
			zip = bytes(location.parent(), zip);
		}
		Bytes content = bytes.get(location);
		if (content == null) {
			content = location.item().bytes(zip);
			Bytes existing = bytes.putIfAbsent(location, content);
			// When two threads resolve the same location at once, only the first stored Bytes is
			// kept.
			if (existing != null) {
				// ignore the most recent and reuse the first one. Close our new one.
				Bytes.close(content);
				content = existing;
			}    
		}
		// Returning a share gives each caller its own position, so reads do not move the cached
		// buffer.
		return Bytes.share(content);
	}

	private final ConcurrentMap<ZipLocation, Bytes> bytes = new ConcurrentHashMap<>();
	private final BytesRange zip;
	private final Path path;

}
