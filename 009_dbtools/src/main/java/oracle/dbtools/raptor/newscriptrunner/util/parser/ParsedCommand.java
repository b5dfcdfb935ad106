/*
 * Read side of a parse: after a line is parsed, callers look up values by Id through
 * getOptionValue, getParameterValue and isFlagSet, or by name through the maps. The generic
 * getters infer their return type from the call site, so asking for the wrong type shows up as a
 * ClassCastException where the result is assigned, not inside the method.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * A command line as parsed: the command (or subcommand) it names, and the values of its options,
 * parameters or grammar.
 */
public interface ParsedCommand {

    /**
     * @return the text of the command line
     */
    String getCommand();

    List<Token> getTokens();

    /**
     * @return the value of each option of the command, by option name, given or by default
     */
    Map<String, Object> getOptions();

    /**
     * @return the value of each parameter of the command, by parameter name
     */
    Map<String, Object> getParameters();

    /**
     * @return the command or subcommand the line names
     */
    Type getType();

    /**
     * @return the names of the command and subcommands, with / between them, such as APEX/EXPORT
     */
    String getPath();

    /**
     * @return the value of the command's grammar, or null when it has none
     */
    <T> T getGrammarValue();

    /**
     * @return true when the flag was given
     * @throws IllegalArgumentException when the command has no such option
     */
    boolean isFlagSet(Id flagId);

    /**
     * @return the value of the option, given or by default; null when it has neither
     * @throws IllegalArgumentException when the command has no such option
     */
    <T> T getOptionValue(Id optionId);

    /**
     * @return the value of the parameter, or null
     * @throws IllegalArgumentException when the command has no such parameter
     */
    <T> T getParameterValue(Id parameterId);
}
