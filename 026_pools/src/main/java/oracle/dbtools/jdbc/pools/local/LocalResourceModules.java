/*
 * Decides which REST modules the pool of a folder serves by reading the folder's modules file, and
 * turns that choice into a pool filter. A missing or unreadable file leaves the pool serving every
 * module.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.jdbc.pools.JDBCPoolModules;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The REST modules a local pool serves: those listed in the file {@code modules} of its pool
 * folder, one module name a line, or all of them when there is no such file.
 */
@Provides
@ApplicationScoped
public class LocalResourceModules {
	static final String FILE_NAME = "modules";

	private final Log log;

	@Inject
	public LocalResourceModules(Log log) {
		this.log = log;
	}

	/**
	 * The filter giving the pool of the folder its modules; no filter when all are served.
	 */
	public JDBCPoolFilter filter(Path poolFolder) {
		JDBCPoolModules modules = modules(poolFolder);
		// Returning NONE leaves pools as they are when all modules are served, rather than
		// rebuilding them.
		if (modules.equals(JDBCPoolModules.all())) {
			return JDBCPoolFilter.NONE;
		}
		// The filter rebuilds each pool with the listed modules and carries the pool's tenant over
		// into the rebuilt one.
		return existing -> existing.modify().modules(modules).tenant(existing.tenant()).build();
	}

	/**
	 * The modules of the pool folder; an unreadable file serves all modules.
	 */
	public JDBCPoolModules modules(Path poolFolder) {
		Path file = poolFolder.resolve(FILE_NAME);
		// A directory or any other entry named modules that is not a regular file counts as no
		// file.
		if (!Files.isRegularFile(file)) {
			return JDBCPoolModules.all();
		}
		try {
			Set<String> names = Entries.read(file);
			return JDBCPoolModules.of(names);
		} catch (IOException e) {
			// The failure is only logged, so a broken file widens the pool to all modules instead
			// of stopping the load.
			log.warning(e);
			return JDBCPoolModules.all();
		}
	}
}
