package oracle.dbtools.common.environment;

import java.nio.file.Path;
import java.util.Objects;

/**
 * An Oracle Home: the folder a database software release is installed in.
 */
public final class OracleHome {
	private final Path path;

	private OracleHome(Path path) {
		this.path = Objects.requireNonNull(path);
	}

	/**
	 * @param path the folder
	 */
	public static OracleHome of(Path path) {
		return new OracleHome(path);
	}

	/**
	 * @return the folder
	 */
	public Path path() {
		return path;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof OracleHome && path.equals(((OracleHome) obj).path);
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
