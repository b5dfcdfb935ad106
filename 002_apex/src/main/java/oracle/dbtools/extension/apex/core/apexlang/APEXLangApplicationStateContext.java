/*
 * Maps file URIs to cached application state objects, one per application root, and finds each
 * root from the top-level directory names that the meta-metadata's component file paths start
 * with. The builder-only constructor scans every component type once and compiles one regex per
 * known directory. getApplicationRoot matches a file path against those regexes, and
 * getApplicationState uses the result as the key into a concurrent cache. shutdown clears that
 * cache, and activate and shutdown move a shared atomic flag between its two values.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.net.URI;
import java.nio.file.Path;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.apexlang.metametadata.ComponentType;
import oracle.apexlang.metametadata.Metametadata;

public class APEXLangApplicationStateContext {
	
	private enum State {
		ACTIVE,
		SHUTDOWN
	}
	
	private final Map<URI, APEXLangApplicationState> cache;
	private final AtomicReference<State> state;
	private final Set<Pattern> knownPathRegexes;

	private APEXLangApplicationStateContext(Builder builder) {
		state = new AtomicReference<State>(State.SHUTDOWN);
		cache = new ConcurrentHashMap<>();
		Metametadata metametadata = new APEXLangTranspiler().getMetaMetaData();
		HashSet<String> knownDirs = new HashSet<>();
		for (ComponentType componentType : metametadata.getComponentTypes().values()) {
			String filePath = componentType.getFilePath();
			if (filePath != null) {
				// Only the first path segment is kept, and pos > 0 drops paths with no slash or
				// with a leading slash; for example "a/b.apx" yields "a".
				int pos = filePath.indexOf("/");
				if (pos > 0) {
					knownDirs.add(filePath.substring(0, pos));
				}
			}
		}
		this.knownPathRegexes = new HashSet<>();
		for (String path : knownDirs) {
			// Group 1 is everything up to and including the slash before the known directory, and
			// it becomes the root; the greedy ".*" picks the last occurrence, so "/x/a/y/a/f" with
			// directory "a" gives "/x/a/y/".
			knownPathRegexes.add(Pattern.compile("^(.*/)"+path+"/.*"));
		}
	}
	
	/**
	 * Leaves every field null for subclasses, while the inherited methods all dereference these
	 * fields.
	 */
	protected APEXLangApplicationStateContext() {
		this.state = null;
		this.cache = null;
		this.knownPathRegexes = null;
	}

	public void activate() {
		// The compare-and-set only moves SHUTDOWN to ACTIVE, so a repeated call changes nothing.
		state.compareAndSet(State.SHUTDOWN, State.ACTIVE);
	}
	
	public void shutdown() {
		// The update function may be re-run under contention; the cache is cleared only on the
		// ACTIVE branch, and shutting down a context that is not ACTIVE throws
		// ConcurrentModificationException.
		state.getAndUpdate(state -> {
			if (state == State.ACTIVE) {
				cache.clear();
				return State.SHUTDOWN;
			}
			throw new ConcurrentModificationException();
		});
	}
	
	public static Builder builder() {
		return new Builder();
	}

	public APEXLangApplicationState getApplicationState(URI uri) {
		if (uri != null) {
			Path applicationRoot = getApplicationRoot(uri);
			// Keying by the root's URI lets every file of one application share a single state, so
			// the costly directory load in the constructor runs at most once per root.
			return cache.computeIfAbsent(applicationRoot.toUri(), rp -> new APEXLangApplicationState(applicationRoot));
		}
		return null;
	}
	
	Path getApplicationRoot(URI uri) {
		Path path = Path.of(uri);
		String osIndepPath = path.toUri().getPath();
		// The regexes come from a HashSet, so if several match, which one wins is unspecified; if
		// none match, the file's parent directory is used as the root.
		String root = knownPathRegexes.stream().map(re -> {
			Matcher m = re.matcher(osIndepPath);
			if (m.matches()) {
				return m.group(1);
			}
			return null;
		}).filter(p -> p!=null).findFirst().orElse(Path.of(uri).getParent().toUri().getPath());
		// root is in URI path form, so it is compared to each ancestor's URI path below where the
		// plain path string differs; null is returned if no ancestor matches.
		if (path.toString().startsWith(root)) {
			return Path.of(root);
		}
		for (Path ret = path; ret!=null; ret = ret.getParent()) {
			String osIndepRet = ret.toUri().getPath();
			if (root.equals(osIndepRet)) {
				return ret;
			}
		}
		return null;
	}
	
	public static class Builder {
		
		public APEXLangApplicationStateContext build() {
			return new APEXLangApplicationStateContext(this);
		}
		
	}

}
