/*
 * Builds an executable jar in a temporary directory and runs it in a fresh JVM to check that the
 * launcher starts a main class kept in a jar nested inside it. The outer jar holds the compiled
 * launcher classes, lib/greeter.jar with only the Greeter class, and a manifest whose Main-Class
 * is ExecutableJarEntrypoint and whose Executable-Jar-Main-Class is Greeter. The child's single
 * output line shows the arguments passed through and the simple name of the class loader that
 * defined Greeter.
 */
package oracle.dbtools.launcher.executable.jar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecutableJarEntrypointTest {

    /** The program in the nested jar: it says what it was given and who loaded it. */
    public static class Greeter {
        public static void main(String[] args) {
            System.out.println("hello " + String.join(" ", args) + " from "
                    + Greeter.class.getClassLoader().getClass().getSimpleName());
        }
    }

    @Test
    void runsTheManifestMainClassFromANestedJar(@TempDir Path dir) throws Exception {
        // Both code source locations are used as directories: classes is walked below the launcher
        // package, and tests is resolved against an entry path.
        Path classes = Path.of(ExecutableJarEntrypoint.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path tests = Path.of(Greeter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Greeter is nested, so its binary name holds a dollar sign:
        // oracle.dbtools.launcher.executable.jar.ExecutableJarEntrypointTest$Greeter becomes the
        // entry oracle/dbtools/launcher/executable/jar/ExecutableJarEntrypointTest$Greeter.class.
        String greeter = Greeter.class.getName().replace('.', '/') + ".class";

        ByteArrayOutputStream nested = new ByteArrayOutputStream();
        // The nested jar is closed before toByteArray is called, so its bytes form a complete
        // archive.
        try (JarOutputStream jar = new JarOutputStream(nested)) {
            add(jar, greeter, Files.readAllBytes(tests.resolve(greeter)));
        }
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, ExecutableJarEntrypoint.class.getName());
        manifest.getMainAttributes().putValue("Executable-Jar-Main-Class", Greeter.class.getName());
        Path outer = dir.resolve("app.jar");
        try (OutputStream out = Files.newOutputStream(outer); JarOutputStream jar = new JarOutputStream(out, manifest);
                Stream<Path> launcher = Files.walk(classes.resolve("oracle/dbtools/launcher"))) {
            for (Path file : launcher.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Jar entry names use forward slashes, so any backslash separators that relativize
                // gives on Windows are turned into slashes.
                add(jar, classes.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
            add(jar, "lib/greeter.jar", nested.toByteArray());
        }

        // The child runs the java of the current runtime. Merging standard error into the output
        // puts any launcher failure into the assertion messages.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", outer.toString(), "a", "b").redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        // The arguments a and b are joined into a b. Exactly one line is expected, and it names
        // the nested-jar loader.
        assertEquals(List.of("hello a b from NestedJarClassLoader"), output.lines().collect(Collectors.toList()));
    }

    private static void add(JarOutputStream jar, String name, byte[] bytes) throws IOException {
        jar.putNextEntry(new JarEntry(name));
        jar.write(bytes);
        jar.closeEntry();
    }
}
