package oracle.dbtools.plugin.api.cmdline;

/**
 * A command of the command line. Implementations are annotated with
 * {@link oracle.dbtools.plugin.api.cmdline.annotations.Command} to give the command's name and
 * description, and provided to dependency injection as {@code CommandProvider}.
 */
public interface CommandProvider {

	/**
	 * Runs the command.
	 *
	 * @param args the arguments that follow the command's name
	 * @return the exit status, 0 on success
	 * @throws Exception when the command fails
	 */
	int execute(Iterable<String> args) throws Exception;
}
