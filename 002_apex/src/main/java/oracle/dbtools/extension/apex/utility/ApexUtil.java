/*
 * Static helpers shared by the APEX command. Dictionary questions run as named queries of
 * QueryUtils on the given connection. Reports run as scripts through a cloned context that carries
 * their binds. Export output is placed relative to the script's current directory, with a check
 * against overwriting, and zipped exports are unpacked there.
 */
package oracle.dbtools.extension.apex.utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * What the APEX command's parts share: the APEX release and schema of a connection, its reports,
 * and the files an export writes, named relative to the script's current directory.
 */
public final class ApexUtil {

	private ApexUtil() {
	}

	/**
	 * @return the schema that owns the APEX engine and its types
	 */
	public static String getApexSchema(Connection conn) {
		return DBUtil.getInstance(conn).executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.schema", conn).getSql());
	}

	/**
	 * @return the APEX release of the connection's database, as QueryUtils.newApexVersion reads it
	 * @throws AppNotInstalledException when APEX is not installed
	 */
	public static String getApexVersion(Connection conn) throws AppNotInstalledException {
		// Reading QueryUtils._version relies on newApexVersion having just run for this
		// connection, so these two calls must stay in this order.
		QueryUtils.newApexVersion(conn);
		return QueryUtils._version;
	}

	/**
	 * @return true when the command's parameters ask for debug output
	 */
	public static boolean isDebug(ScriptRunnerContext ctx) {
		return ctx.getParameterInstance().getParameterAsBoolean(ApexOptions.APEX_PARMS, "debug");
	}

	/**
	 * Writes the rows of the named query of ApexCommandQueries.xml as a table.
	 */
	public static void printList(Connection conn, ScriptRunnerContext ctx, String report) {
		// An empty map means that no binds are added.
		printList(conn, ctx, report, Map.of());
	}

	/**
	 * Writes the rows of the named query as a table, its bind variables (:name) taking the values
	 * given, as text.
	 */
	public static void printList(Connection conn, ScriptRunnerContext ctx, String report, Map<String, Object> binds) {
		// Binds are added to the clone, not to ctx itself. Each value is bound as its string form,
		// and a null value is bound as null.
		ScriptRunnerContext listCtx = ctx.clone();
		binds.forEach((name, value) -> listCtx.addBind(name, value == null ? null : value.toString()));
		ScriptExecutor runner = new ScriptExecutor(QueryUtils.getXMLQueries().getQuery(report, conn).getSql(), conn);
		runner.setScriptRunnerContext(listCtx);
		runner.run();
	}

	/**
	 * @param name          the file, relative to the script's current directory
	 * @param createParents whether its folder is made when missing
	 * @param overwrite     whether an existing file may be written over
	 * @throws IOException when the file exists and may not be written over
	 */
	public static Path getPath(ScriptRunnerContext ctx, String name, boolean createParents, boolean overwrite) throws IOException {
		// prependCD puts the script's current directory in front of the name. The existence check
		// comes before any folder is made, so a refused write creates nothing.
		Path path = Path.of(ctx.prependCD(name));
		if (!overwrite && Files.exists(path)) {
			throw new IOException(ApexMessages.format("FILE_EXISTS", path));
		}
		if (createParents && path.getParent() != null) {
			// createDirectories accepts folders that already exist, so an existing parent is not
			// an error.
			Files.createDirectories(path.getParent());
		}
		return path;
	}

	/**
	 * @see #getPath(ScriptRunnerContext, String, boolean, boolean)
	 */
	public static File getFile(ScriptRunnerContext ctx, String name, boolean createParents, boolean overwrite) throws IOException {
		return getPath(ctx, name, createParents, overwrite).toFile();
	}

	/**
	 * Copies all of the reader's characters into the file as UTF-8, creating the file or replacing
	 * its contents; the reader itself is left open.
	 */
	public static void writeToFile(File file, Reader contents) throws IOException {
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			contents.transferTo(out);
		}
	}

	/**
	 * Writes the files of the zip under the folder, replacing those there.
	 *
	 * @return the first file or folder written, relative to the folder; empty for an empty zip
	 */
	public static Optional<Path> unzip(Path outputDir, InputStream zip) throws IOException {
		return unzip(outputDir, null, null, zip);
	}

	/**
	 * Writes the files of the zip under the folder, those whose name starts with the prefix under
	 * the folder named replacement instead.
	 *
	 * @return the first file or folder written, relative to the folder; empty for an empty zip
	 */
	public static Optional<Path> unzip(Path outputDir, String prefix, String replacement, InputStream zip) throws IOException {
		Path first = null;
		try (ZipInputStream in = new ZipInputStream(zip)) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				String name = entry.getName();
				// For example, prefix f100/ with replacement myapp turns f100/pages/p1.sql into
				// myapp/pages/p1.sql. The slash is added here, so a prefix that ends in a slash
				// keeps a single one.
				if (prefix != null && name.startsWith(prefix)) {
					name = replacement + "/" + name.substring(prefix.length());
				}
				Path target = outputDir.resolve(name);
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					// Parents are made for each file because a zip need not list a folder entry
					// before the files in it.
					Files.createDirectories(target.getParent());
					Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
				}
				// Only the first entry sets the result, as the first name of its path after any
				// replacement; the entry myapp/pages/p1.sql gives myapp.
				first = first == null ? Path.of(name).getName(0) : first;
			}
		}
		return Optional.ofNullable(first);
	}
}
