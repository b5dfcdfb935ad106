package oracle.dbtools.common.environment;

import java.nio.file.Path;
import java.util.Objects;

/**
 * An Oracle Base: the folder under which the Oracle Homes and their administrative files are kept.
 */
public final class OracleBase {
	private final Path path;

	private OracleBase(Path path) {
		this.path = Objects.requireNonNull(path);
	}

	/**
	 * @param path the folder
	 */
	public static OracleBase of(Path path) {
		return new OracleBase(path);
	}

	/**
	 * @return the folder
	 */
	public Path path() {
		return path;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof OracleBase && path.equals(((OracleBase) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
