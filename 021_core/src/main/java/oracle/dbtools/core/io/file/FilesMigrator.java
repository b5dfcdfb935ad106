/*
 * Moves the contents of one folder tree into another without overwriting destination files. The
 * nested subclass walks the source tree depth-first. Each directory is mirrored in the destination
 * before its entries are visited, and each file is moved only if its target is free. Each source
 * directory other than the root is deleted after its entries, provided it is empty by then.
 */
package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

public abstract class FilesMigrator {


    /**
     * Both paths are fixed at construction; the relative layout under sourcePath is reproduced
     * under destinationPath.
     */
    protected final Path sourcePath;
    protected final Path destinationPath;

    protected FilesMigrator(Path sourcePath, Path destinationPath) {
        this.sourcePath = sourcePath;
        this.destinationPath = destinationPath;
    }

    public abstract void migrate() throws IOException;

    public static FilesMigrator filesAndDirectoriesMigrator(Path sourceFolder, Path destinationFolder) {
        return new FilesAndDirectoriesMigrator(sourceFolder, destinationFolder);
    }

    private static class FilesAndDirectoriesMigrator extends FilesMigrator {

        private FilesAndDirectoriesMigrator(Path sourceFolder, Path destinationFolder) {
            super(sourceFolder, destinationFolder);
        }

        @Override
        public void migrate() throws IOException {

            // A missing source, or one that is a plain file, means there is nothing to migrate, so
            // the call returns without creating the destination.
            if (Files.notExists(sourcePath) || !Files.isDirectory(sourcePath)) {
                return;
            }

            if (Files.notExists(destinationPath)) {
                Files.createDirectories(destinationPath);
            }

            Files.walkFileTree(sourcePath, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    // Maps the file to the same relative position under the destination; for
                    // example, source /s, file /s/a/b.txt and destination /d give /d/a/b.txt.
                    Path destFile = destinationPath.resolve(sourcePath.relativize(file));

                    // Existing destination files are kept and the source copy is left in place.
                    // That source file then keeps its folder in place as a non-empty directory.
                    if (Files.notExists(destFile)) {
                        Files.createDirectories(destFile.getParent());
                        Files.move(file, destFile, StandardCopyOption.REPLACE_EXISTING);
                    }

                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    // Mirrors each directory, the root included, so even empty source folders
                    // appear in the destination.
                    Path destDir = destinationPath.resolve(sourcePath.relativize(dir));
                    Files.createDirectories(destDir);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    // Children are handled before this call, so a directory whose files all moved
                    // is empty here and can be deleted; the source root itself is always kept.
                    if (!dir.equals(sourcePath)) {
                        try {
                            Files.delete(dir);
                        } catch (DirectoryNotEmptyException e) {
                            // Folder still holds source files that were not moved; keep it.
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        }
    }
}
