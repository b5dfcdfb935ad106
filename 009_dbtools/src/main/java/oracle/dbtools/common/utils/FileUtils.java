/*
 * Lists the resources with one extension under a class path folder, whether the folder lies on
 * disk or inside a jar, and finds a script's current directory. getFilesInPackage asks the class
 * loader for every root of the folder, turns each URI into a Path through toPath, walks it and
 * gathers the regular files. toPath opens jar file systems and leaves them open, shared across
 * calls, so the returned paths remain readable. I/O and URI errors are logged as warnings, and the
 * paths found so far are still returned, sorted.
 */
package oracle.dbtools.common.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * File helpers: the resources of a package on the class path, and the current directory of a
 * script.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The resources under a package folder of the class path, with the given extension, in
     * folders and in jars, sorted by path.
     *
     * @param packagePath the folder, such as "META-INF/aliases/"
     * @param extension   the extension, without the dot, such as "xml"
     * @return the paths of the resources; their URIs can be opened
     */
    public static List<Path> getFilesInPackage(String packagePath, String extension) {
        List<Path> found = new ArrayList<>();
        String suffix = "." + extension; //$NON-NLS-1$
        try {
            ClassLoader loader = FileUtils.class.getClassLoader();
            // getResources gives one URL per class path entry that holds the folder, so a folder
            // spread over several jars and directories is gathered whole.
            Enumeration<URL> roots = loader.getResources(packagePath);
            while (roots.hasMoreElements()) {
                Path root = toPath(roots.nextElement().toURI());
                // Schemes other than file and jar give null from toPath and are skipped.
                if (root != null && Files.isDirectory(root)) {
                    // Files.walk keeps directory handles open, so the stream is closed by
                    // try-with-resources.
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(suffix)).forEach(found::add);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            java.util.logging.Logger.getLogger(FileUtils.class.getName()).warning(e.getLocalizedMessage());
        }
        // Sorts by path text, whatever the class path order; for example a/b.xml comes before
        // a/c.xml.
        Collections.sort(found, (a, b) -> a.toString().compareTo(b.toString()));
        return found;
    }

    /**
     * A path for a file: or jar: URI; a jar is opened as a file system once and kept open, so that
     * the paths stay usable.
     */
    private static Path toPath(URI uri) throws IOException {
        if ("jar".equals(uri.getScheme())) { //$NON-NLS-1$
            FileSystem fs;
            try {
                // A second call for the same jar throws FileSystemAlreadyExistsException, and the
                // file system already open is reused instead.
                fs = FileSystems.newFileSystem(uri, Collections.emptyMap());
            } catch (FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(uri);
            }
            // Keeps what follows the ! of the URI, starting at its slash;
            // jar:file:/x.jar!/META-INF/aliases/ gives /META-INF/aliases/.
            String entry = uri.toString().substring(uri.toString().indexOf("!/") + 1); //$NON-NLS-1$
            return fs.getPath(entry);
        }
        return "file".equals(uri.getScheme()) ? Paths.get(uri) : null; //$NON-NLS-1$
    }

    /**
     * @return the current directory of the script, where its relative file names are resolved
     */
    public static String getCWD(ScriptRunnerContext ctx) {
        return ctx.prependCD(""); //$NON-NLS-1$
    }
}
