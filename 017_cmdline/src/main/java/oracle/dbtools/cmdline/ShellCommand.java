/*
 * Holds the name of the shell command that launches the product as a CharSequence. from() reads it
 * from a system property, falling back to the product abbreviation when that property is unset.
 */
package oracle.dbtools.cmdline;

import oracle.dbtools.common.util.CharSequenceMixin;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.entrypoint.SystemState;

public class ShellCommand extends CharSequenceMixin {
  private ShellCommand(CharSequence text) {
    super(text);
  }

  public static final ShellCommand from(SystemState system) {
    // The property key is this class's fully qualified name,
    // "oracle.dbtools.cmdline.ShellCommand".
    String explicit = system.getProperties().getProperty(SHELL_SYSTEM_PROP, Version.INSTANCE.getProductAbbreviation());
    return new ShellCommand(explicit);
  }

  private static final long serialVersionUID = -3633610309711392396L;
  private static final String JAVA_DASH_JAR = "java -jar ";
  private static final String SHELL_SYSTEM_PROP = ShellCommand.class.getName();
}
