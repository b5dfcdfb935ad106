/*
 * Loads every compiled class in a folder without initializing it, keeps the names of those
 * carrying an annotation named oracle.dbtools.plugin.api.di.annotations.Provides, and writes the
 * sorted names to an index file inside that same folder. The loader searches the folder, then the
 * given class path entries, with the platform loader as parent, so classes on this tool's own
 * class path are not used to resolve them.
 */
import java.io.File;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Writes the dependency-injection index that ServiceSet reads: every compiled class annotated
 * with {@code @Provides}, one binary class name a line, in
 * {@code META-INF/oracle.dbtools.plugin.api.di.providers} of the classes folder.
 *
 * Arguments: the classes folder, then the class path its classes link against.
 */
public class ProvidersIndex {

    /**
     * Matched by name rather than by Class, so the comparison works whichever loader defined the
     * annotation type.
     */
    private static final String PROVIDES = "oracle.dbtools.plugin.api.di.annotations.Provides";

    public static void main(String[] args) throws Exception {
        Path classes = Path.of(args[0]);
        List<URL> urls = new ArrayList<>();
        urls.add(classes.toUri().toURL());
        if (args.length > 1) {
            // Entries use the platform's path separator, ; on Windows and : elsewhere; empty
            // entries, as from a doubled separator, are skipped.
            for (String entry : args[1].split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    urls.add(Path.of(entry).toUri().toURL());
                }
            }
        }
        // TreeSet sorts the names and drops duplicates, so the index does not depend on the order
        // Files.walk returns files.
        TreeSet<String> providers = new TreeSet<>();
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
             Stream<Path> files = Files.walk(classes)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
                // Turns the relative path into a binary name: a/b/C$D.class becomes a.b.C$D, the
                // form Class.forName takes for nested classes.
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.');
                name = name.substring(0, name.length() - ".class".length());
                // module-info and package-info files describe a module or package and are not
                // loadable classes.
                if (name.endsWith("module-info") || name.endsWith("package-info")) {
                    continue;
                }
                try {
                    // Passing false keeps static initializers from running during the scan;
                    // getDeclaredAnnotations returns only annotations retained at run time, so
                    // only those can mark a provider.
                    for (Annotation annotation : Class.forName(name, false, loader).getDeclaredAnnotations()) {
                        if (annotation.annotationType().getName().equals(PROVIDES)) {
                            providers.add(name);
                        }
                    }
                } catch (Throwable e) {
                    // a class that cannot be linked here is not a provider this build can index
                }
            }
        }
        // The file is written even when no class matches, giving an empty index, and an existing
        // index is overwritten.
        Path index = classes.resolve("META-INF/oracle.dbtools.plugin.api.di.providers");
        Files.createDirectories(index.getParent());
        Files.write(index, providers);
        System.out.println("Indexed " + providers.size() + " @Provides classes in " + classes.relativize(index));
    }
}
