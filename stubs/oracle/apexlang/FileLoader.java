// Stands in for the APEXlang compiler library's oracle.apexlang.FileLoader: reads the files of an
// application's sources, from a folder or a zip file, keyed by their path relative to the folder (or
// as named in the zip), with '/' between names.
package oracle.apexlang;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileLoader {

    /**
     * @param path a folder, or a zip file
     */
    public Map<String, APEXAppFile> loadAPEXLangSourceFiles(String path) throws IOException {
        Path source = Path.of(path);
        if (Files.isDirectory(source)) {
            return getFilesFromDirectory(path);
        }
        try (InputStream in = Files.newInputStream(source)) {
            return readZip(in);
        }
    }

    /**
     * @return every file under the folder
     */
    public Map<String, APEXAppFile> getFilesFromDirectory(String directory) throws IOException {
        Path root = Path.of(directory);
        Map<String, APEXAppFile> files = new TreeMap<>();
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                files.put(root.relativize(file).toString().replace('\\', '/'), new APEXAppFile(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
            }
        }
        return files;
    }

    static Map<String, APEXAppFile> readZip(InputStream in) throws IOException {
        Map<String, APEXAppFile> files = new TreeMap<>();
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (!entry.isDirectory()) {
                files.put(entry.getName(), new APEXAppFile(new String(zip.readAllBytes(), StandardCharsets.UTF_8)));
            }
        }
        return files;
    }
}
