/*
 * Command-line command named echo that writes its arguments, joined by single spaces, to the
 * injected standard output and logs what it echoed at fine level; the command framework builds it
 * from the named stdout and commandlinelog bindings.
 */
package oracle.dbtools.cmdline;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A command found through the test index: prints its arguments on the injected standard output.
 */
@Provides
@Command(name = "echo", description = @TranslatableText(type = EchoCommand.class, id = "ECHO_DESCRIPTION"))
public class EchoCommand implements CommandProvider {
	private final Appendable out;
	private final Log log;

	@Inject
	public EchoCommand(@Named("stdout") Appendable out, @Named("commandlinelog") Log log) {
		this.out = out;
		this.log = log;
	}

	@Override
	public int execute(Iterable<String> args) throws Exception {
		// For the arguments a and b this writes "a b" and a newline; with no arguments only the
		// newline is written.
		out.append(String.join(" ", args)).append('\n');
		log.fine("echoed " + args);
		return 0;
	}
}
