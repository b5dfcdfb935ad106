/*
 * Describes one command level for Parser: the synonyms matched against a word, subcommands walked
 * first, and then either a grammar or the options and parameters that parseOptions fills. Help and
 * usage data travel with it.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;

/**
 * A command, or a subcommand of one: its name and abbreviations, its options and parameters, or
 * else a grammar for the rest of its text, and its subcommands.
 */
public interface Type {

    Id getId();

    String getName();

    Optional<String> getHelpId();

    Syntax getSyntax();

    Synonyms getSynonyms();

    /**
     * @return the grammar of the text after the command's name, or null when it takes options
     */
    Grammar<?> getGrammar();

    List<Option<?>> getOptions();

    /**
     * Filled by position, so this order is the order in which the words must be typed.
     */
    List<Parameter<?>> getParameters();

    /**
     * @return the subcommands
     */
    List<Type> getNestedTypes();

    /**
     * @return where the command's help texts are found
     */
    List<HelpContainer> getHelpContainers();

    /**
     * @return true for a command that does something of its own without a subcommand
     */
    boolean isBase();

    /**
     * @return the groups of options of which at most one may be given, by group name
     */
    Map<String, ContainerObjectsBuilder.MutexGroupMetadata> getMutexGroupsMetadata();
}
