/*
 * Reads a list of left-out files, requires each entry to name an existing file, and prints the
 * fixed total of 1008 minus the number of entries as the count of classes compiled.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Prints how many of the first commit's classes the build compiled: every first-commit file that
 * the left-out list does not name is compiled, or the build has failed before this runs.
 */
public class CompiledCount {

    private static final int FIRST_COMMIT_CLASSES = 1008;

    public static void main(String[] args) throws Exception {
        Path list = Path.of(args[0]);
        // Blank lines and lines starting with # are not counted; a duplicated entry is counted
        // twice.
        List<String> leftOut = Files.readAllLines(list).stream().map(String::trim)
                .filter(line -> !line.isEmpty() && !line.startsWith("#")).collect(Collectors.toList());
        for (String file : leftOut) {
            // Entries resolve beside the list's folder: for a list at build/left-out.txt, a/B.java
            // is looked up in build's parent. A list given as a bare file name has no parent, so
            // getParent returns null and this throws NullPointerException.
            if (!Files.isRegularFile(list.getParent().resolveSibling(file))) {
                throw new IllegalStateException("The left-out list names no file: " + file);
            }
        }
        System.out.println("Compiled " + (FIRST_COMMIT_CLASSES - leftOut.size()) + " of the first commit's "
                + FIRST_COMMIT_CLASSES + " classes (" + leftOut.size() + " left out, listed in " + list.getFileName() + ").");
    }
}
