/*
 * Collects settings, shared help containers and page assemblers through chained calls. build then
 * asks each assembler for its pages, using the environment's locale and these settings, and merges
 * them all into one HelpPages. Settings and containers are read only at build, so they must be set
 * before it is called.
 */
package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * Builds the help pages of commands: the pages come from the assemblers added, their texts from
 * the commands' own help containers and then from those added here.
 */
public final class HelpPagesBuilder {

    private final Environment environment;
    private final List<HelpContainer> helpContainers = new ArrayList<>();
    private final List<CommandPageAssemblers> assemblers = new ArrayList<>();
    /**
     * Defaults are 80 columns, declaration order and no terminal bold.
     */
    private int lineSize = 80;
    private boolean alphaSort;
    private boolean colorCode;

    public HelpPagesBuilder(Environment environment) {
        this.environment = environment;
    }

    /**
     * Lines are wrapped to this width.
     */
    public HelpPagesBuilder lineSize(int lineSize) {
        this.lineSize = lineSize;
        return this;
    }

    /**
     * Options and subcommands are listed by name rather than in the order they were declared.
     */
    public HelpPagesBuilder alphaSort() {
        this.alphaSort = true;
        return this;
    }

    /**
     * Headings are in bold, for a terminal.
     */
    public HelpPagesBuilder enableColorCode(boolean enable) {
        this.colorCode = enable;
        return this;
    }

    public HelpPagesBuilder addHelpContainerFor(Object forObject) {
        // Containers added here are searched after each command's own containers, in the order
        // they were added.
        helpContainers.add(HelpContainer.forObject(forObject));
        return this;
    }

    public HelpPagesBuilder addPages(CommandPageAssemblers pageAssemblers) {
        assemblers.add(pageAssemblers);
        return this;
    }

    public HelpPages build() {
        Map<String, String> pages = new LinkedHashMap<>();
        for (CommandPageAssemblers assembler : assemblers) {
            // The locale is read at build time, and pages of a later assembler replace earlier
            // ones with the same path.
            pages.putAll(assembler.assemble(helpContainers, environment.getLocale(), lineSize, alphaSort, colorCode));
        }
        return new HelpPages(pages);
    }
}
