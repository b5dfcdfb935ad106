/*
 * Checks that a path names a directory relative to the session's current directory, optionally
 * creating it. It hands back the input unchanged rather than the resolved path.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Messages;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A directory, resolved against the current directory; the value is the path as given. A
 * directory that does not exist is created when asked for, and refused otherwise.
 */
public class DirectoryExists implements Transformer<String, String> {

    private final boolean create;

    /**
     * @param create true to create the directory when it does not exist
     */
    public DirectoryExists(boolean create) {
        this.create = create;
    }

    @Override
    public String transform(String input, TransformContext context, Environment environment) {
        // Path.resolve returns an absolute input unchanged, so only relative names depend on the
        // current directory.
        Path dir = environment.getCurrentDirectory().resolve(input);
        if (Files.isDirectory(dir)) {
            return input;
        }
        // Creation is tried only when nothing exists at the path, and createDirectories also makes
        // missing parents. A plain file of that name is refused even when create is true.
        if (create && !Files.exists(dir)) {
            try {
                Files.createDirectories(dir);
                return input;
            } catch (IOException e) {
                // The I/O failure's message is appended to the error.
                context.addError(MessageFormat.format(Messages.getString(Messages.Key.DIRECTORY_NOT_CREATED, environment.getLocale()), input, e.getMessage()));
                return null;
            }
        }
        context.addError(MessageFormat.format(Messages.getString(Messages.Key.NOT_A_DIRECTORY, environment.getLocale()), input));
        return null;
    }
}
