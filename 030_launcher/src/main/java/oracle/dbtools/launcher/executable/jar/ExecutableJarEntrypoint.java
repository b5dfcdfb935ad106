/*
 * Launches the application packaged in this jar: it chooses a main class name, locates the jar
 * holding this class, builds a class loader for that jar through NestedJarClassLoader and calls
 * the chosen class's static main reflectively. The name is fixed when the first argument is
 * "metrics", and that argument is then dropped. Otherwise the name comes from the
 * Executable-Jar-Main-Class manifest attribute. NestedJarClassLoader.setup runs before the loader
 * is built, and the absolute jar path is published as a system property just before the target
 * main starts.
 */
package oracle.dbtools.launcher.executable.jar;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

public class ExecutableJarEntrypoint {

    private ExecutableJarEntrypoint(ClassLoader parent, Path jar) {
        this.parent = parent;
        this.jar = jar;
    }

    public void invoke(String main, String... args) throws Exception {
        // The home check flag is computed from the arguments handed to the target, so in the
        // metrics case it sees them without "metrics".
        boolean checkUseOracleHome = checkUseOracleHomeProperty(args);
        ClassLoader cl = NestedJarClassLoader.classLoader(parent, checkUseOracleHome, jar);
        Class<?> mainClass = cl.loadClass(main);
        // The context class loader is switched before main runs, so code that looks up classes or
        // resources through the current thread sees the jar's loader.
        Thread.currentThread().setContextClassLoader(cl);
        Method mainMethod = method(mainClass, "main", String[].class);
        if (mainMethod == null) {
            throw new IllegalStateException(
                    "Class: " + main + " does not have a method with signature: public static void main(String[])");
        }
        // The property name is this package's name followed by ".path". It is set just before the
        // call so the target can read where it was launched from.
        System.setProperty(JAR_PATH_SYSTEM_PROPERTY, jar.toAbsolutePath().toString());
        mainMethod.invoke(null, new Object[] { args });
    }

    /**
     * Returns true for an install command that does not mention adb, or for an
     * uninstall command that is not also an install command.
     *
     * @param args the command line arguments
     * @return whether the class loader is set up with the Oracle home check
     */
    private boolean checkUseOracleHomeProperty(String... args) {
        Set<String> cliCmd = new LinkedHashSet<>(Arrays.asList(args));
        // Examples: [install] gives true, [install, adb] gives false, [uninstall] gives true, and
        // [start] or no arguments give false.
        if ((cliCmd != null && !cliCmd.isEmpty()) && (cliCmd.contains("install") ? !cliCmd.contains("adb")
                : cliCmd.contains("uninstall"))) {
            return true;
        }
        return false;
    }


    public static void main(String[] args) throws Exception {
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        String[] argsCmd = args;
        String main;
         // For [metrics, --port, 9] the target gets [--port, 9]; for [metrics] alone it gets an
         // empty array.
         if (args.length > 0 && args[0].equals("metrics")) {
            argsCmd = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0];
            main = "oracle.dbtools.ords.metrics.OrdsMetrics";
        } else {
        	main = main(parent);
        }
        Path jar = jar(ExecutableJarEntrypoint.class);
        // Debug detection scans the original arguments, so --verbose or --debug still count in the
        // metrics case.
        NestedJarClassLoader.setup(hasDebugArguments(args));
        ExecutableJarEntrypoint entrypoint = new ExecutableJarEntrypoint(parent, jar);
        try {
            entrypoint.invoke(main, argsCmd);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Only a cause whose class is exactly LinkageError leads to a second attempt.
            // Subclasses and other causes are rethrown out of main, since the Throwable clause
            // below does not catch what this clause throws.
            if (LinkageError.class != cause.getClass()) {
                throw e;
            }
            // The retry uses the original arguments, which differ from argsCmd only when the first
            // one was "metrics".
            entrypoint.invoke(main, args);
        } catch (Throwable t) {
            LOG.println(t.getMessage());
            t.printStackTrace(LOG);
        }
    }

    private static boolean hasDebugArguments(String[] args) {
        boolean hasDebugArguments = false;
        for (String arg : args) {
            if (arg.equals("--verbose") || arg.equals("--debug")) {
                hasDebugArguments = true;
                break;
            }
        }
        return hasDebugArguments;
    }

    /**
     * Returns null instead of throwing when the public method is absent or access is denied;
     * invoke turns that null into an IllegalStateException.
     */
    private static Method method(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            return type.getMethod(name, parameterTypes);
        } catch (SecurityException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    static Path jar(Class<?> classInJar) throws IOException {
        URL url = classInJar.getProtectionDomain().getCodeSource().getLocation();
        if (url == null) {
            severe("Cannot determine code source location of: " + classInJar.getName());
        }
        try {
            // Going through a URI decodes escaped characters, such as %20 for a space, that the
            // location URL may contain.
            Path file = Paths.get(url.toURI());
            return file;
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static String main(ClassLoader cl) throws IOException {
        // Manifests are visited in the loader's resource order, and the first that declares the
        // attribute wins. Ones without it are skipped, and running out of manifests ends in an
        // IllegalStateException.
        for (Enumeration<URL> urls = cl.getResources("META-INF/MANIFEST.MF"); urls.hasMoreElements();) {
            URL url = urls.nextElement();
            if (url != null) {
                try (InputStream props = url.openStream()) {
                    JarManifest manifest = JarManifest.read(props);
                    String mainClass = manifest.get("Executable-Jar-Main-Class");
                    if (mainClass == null) {
                        continue;
                    }
                    return mainClass;
                }
            }
        }
        throw new IllegalStateException("Cannot load: META-INF/MANIFEST.MF from classloader: " + cl);
    }

    private static void severe(String msg) {
        LOG.println("SEVERE: " + msg);
    }

    private final ClassLoader parent;
    private final Path jar;
    private static final String JAR_PATH_SYSTEM_PROPERTY = ExecutableJarEntrypoint.class.getPackageName() + ".path";
    @SuppressWarnings("squid:S106")
    private static final PrintStream LOG = System
            .out;
}
