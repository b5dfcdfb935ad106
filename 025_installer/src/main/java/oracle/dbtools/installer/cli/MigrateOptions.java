/*
 * Holds the option names that the migrate config and migrate parameters commands read back from
 * the command line; both sets keep their order and cannot be changed.
 */
package oracle.dbtools.installer.cli;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The option names of the "migrate" sub commands, as read back from the command line.
 */
public final class MigrateOptions {

	/**
	 * Options of "migrate config": the legacy context path.
	 */
	public static final Set<String> MIGRATE_CONFIG_OPTIONS = Collections
			.unmodifiableSet(new LinkedHashSet<>(List.of("legacy-context")));

	/**
	 * Options of migrating parameters: the legacy configuration and its context path.
	 */
	public static final Set<String> MIGRATE_PARAMETERS_OPTIONS = Collections
			.unmodifiableSet(new LinkedHashSet<>(List.of("legacy-config", "legacy-context")));

	private MigrateOptions() {
	}
}
