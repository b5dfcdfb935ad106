package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.util.Set;

import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Something that may have a connection injected for it, and under which qualifiers.
 */
public interface MaybeInjectable {
	/**
	 * @return the qualifiers the injected connection is made available under; empty when none
	 */
	Set<TypeQualifier<Connection>> injectionConstraints();

	/**
	 * @return true if a connection is injected
	 */
	boolean injectsConnection();
}
