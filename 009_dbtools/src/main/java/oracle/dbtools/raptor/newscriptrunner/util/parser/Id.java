/*
 * An enum constant supplies name(); getName and getHelpId default down that chain, so overriding
 * getName also changes the default help id.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * Identifies a command, option or rule of a command's grammar; usually an enum constant. The name
 * is what the user types (the constant's name by default) and the help id the key of its help
 * text (the name by default).
 */
public interface Id {

    String name();

    default String getName() {
        return name();
    }

    default String getHelpId() {
        return getName();
    }
}
