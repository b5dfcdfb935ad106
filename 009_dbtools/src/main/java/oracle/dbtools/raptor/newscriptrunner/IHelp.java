/*
 * Contract for commands that offer help text; getHelp looks a page up by path and returns empty
 * when no such page exists.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * A command that has help pages.
 */
public interface IHelp {

    /**
     * @return the name of the command, such as APEX
     */
    String getCommand();

    /**
     * @param pagePath the page, such as APEX or APEX/EXPORT
     * @return the text of the page, or empty when there is no such page
     */
    Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath);

    /**
     * @return true for a command of SQL*Plus itself, false for one added to it
     */
    boolean isSqlPlus();

    /**
     * @return the grammar of the command's options, or null when it has none
     */
    default Type getParserType() {
        // Default for commands without an option grammar.
        return null;
    }

    /**
     * @return what the command does, in a line
     */
    default String getDescription() {
        // Repeats the command name, so an implementation that gives no description still yields a
        // usable line.
        return getCommand();
    }
}
