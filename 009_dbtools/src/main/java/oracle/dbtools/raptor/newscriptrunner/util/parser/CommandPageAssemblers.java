/*
 * Walks each registered command type, and recursively its nested types, writing one page per type
 * into an insertion-ordered map keyed by the slash-joined upper-case path. Each level searches its
 * own type's help containers first, then those it inherits from its parent, ending with the
 * containers passed to assemble. A page holds a heading, the wrapped help text, usage lines, an
 * options table, a subcommands table and indented examples. Private helpers sort, look texts up,
 * bold headings, lay out two-column rows and wrap text.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;

/**
 * Makes a help page for a command and for each of its subcommands, under their paths (APEX,
 * APEX/EXPORT...). A page has the command's help text, its usage, its options and subcommands
 * each with a line of help, and its examples.
 */
public class CommandPageAssemblers {

    /**
     * ANSI bold-on and reset sequences, put around headings only when color coding is on.
     */
    private static final String BOLD = "\u001B[1m"; //$NON-NLS-1$
    private static final String PLAIN = "\u001B[0m"; //$NON-NLS-1$
    /**
     * Table rows and examples are indented by one INDENT; continuation lines of usage are indented
     * by two.
     */
    private static final String INDENT = "  "; //$NON-NLS-1$

    private final List<Type> types = new ArrayList<>();

    /**
     * @param type   the command
     * @param others more commands to make pages for
     */
    public CommandPageAssemblers(Type type, Type... others) {
        // Types keep this order, which is the order of their top-level pages in the result.
        types.add(type);
        for (Type other : others) {
            types.add(other);
        }
    }

    /**
     * @param helpContainers where help texts are looked for after the commands' own containers
     * @return the pages by path
     */
    public Map<String, String> assemble(List<HelpContainer> helpContainers, Locale locale, int lineSize, boolean alphaSort, boolean colorCode) {
        Map<String, String> pages = new LinkedHashMap<>();
        for (Type type : types) {
            // The top-level path is the upper-case name (APEX) while usage starts with the
            // lower-case name (apex). Each type gets its own copy of the shared containers.
            assemble(type, type.getName().toUpperCase(Locale.ROOT), type.getName().toLowerCase(Locale.ROOT), new ArrayList<>(helpContainers), locale, lineSize,
                alphaSort, colorCode, pages);
        }
        return pages;
    }

    private void assemble(Type type, String path, String usagePrefix, List<HelpContainer> inherited, Locale locale, int lineSize, boolean alphaSort, boolean colorCode,
            Map<String, String> pages) {
        // The type's own containers come first, so when both define a key, the own bundle's text
        // is used; text() returns the first match.
        List<HelpContainer> containers = new ArrayList<>(type.getHelpContainers());
        containers.addAll(inherited);
        StringBuilder page = new StringBuilder();
        // The heading shows the path with spaces, so APEX/EXPORT is titled APEX EXPORT.
        page.append(heading(path.replace('/', ' '), colorCode)).append('\n');
        // Without a help id or a matching text the page has no description. The text is wrapped
        // with no continuation indent.
        type.getHelpId().flatMap(id -> text(containers, id, locale)).ifPresent(text -> page.append(wrap(text, lineSize, "")).append('\n')); //$NON-NLS-1$

        // The sorted copies are only for display. The recursion at the end walks getNestedTypes in
        // declared order.
        List<Option<?>> options = sorted(type.getOptions(), Option::getName, alphaSort);
        List<Type> nested = sorted(type.getNestedTypes(), Type::getName, alphaSort);

        // Section headings come from Messages in the page's locale.
        page.append('\n').append(heading(Messages.getString(Messages.Key.USAGE, locale), colorCode)).append('\n');
        if (!nested.isEmpty()) {
            // A command with subcommands gets a line such as apex {export|list}.
            String commands = nested.stream().map(t -> t.getName().toLowerCase(Locale.ROOT)).collect(Collectors.joining("|")); //$NON-NLS-1$
            page.append(wrap(usagePrefix + " {" + commands + "}", lineSize, INDENT + INDENT)).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // A second usage line with arguments is written for a leaf command, or when the command
        // also has options or a grammar. For a leaf with none of these, it is the bare usage
        // prefix.
        if (nested.isEmpty() || !options.isEmpty() || type.getGrammar() != null) {
            StringBuilder usage = new StringBuilder(usagePrefix);
            if (type.getGrammar() != null) {
                // Grammar rule syntax goes first, then parameters, then options. Optional
                // parameters and options are wrapped in square brackets.
                for (Expression rule : type.getGrammar().getRules()) {
                    usage.append(' ').append(rule.getSyntax().get());
                }
            }
            for (Parameter<?> parameter : type.getParameters()) {
                usage.append(' ').append(parameter.isRequired() ? parameter.getSyntax().get() : "[" + parameter.getSyntax().get() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            for (Option<?> option : options) {
                usage.append(' ').append(option.isRequired() ? option.getSyntax().get() : "[" + option.getSyntax().get() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            page.append(wrap(usage.toString(), lineSize, INDENT + INDENT)).append('\n');
        }

        if (!options.isEmpty()) {
            page.append('\n').append(heading(Messages.getString(Messages.Key.OPTIONS, locale), colorCode)).append('\n');
            List<String[]> rows = new ArrayList<>();
            for (Option<?> option : options) {
                // The first cell is the option's syntax followed by its other synonyms with a
                // dash. An option named name with synonym n shows " (-n)". The second cell is the
                // help id's _SH text, or empty.
                rows.add(new String[] { option.getSyntax().get() + abbreviations(option.getSynonyms(), option.getName(), "-"), //$NON-NLS-1$
                    option.getHelpId().flatMap(id -> text(containers, id + "_SH", locale)).orElse("") }); //$NON-NLS-1$ //$NON-NLS-2$
            }
            appendRows(page, rows, lineSize);
        }
        if (!nested.isEmpty()) {
            page.append('\n').append(heading(Messages.getString(Messages.Key.COMMANDS, locale), colorCode)).append('\n');
            List<String[]> rows = new ArrayList<>();
            for (Type sub : nested) {
                // Subcommands show their lower-case name and other synonyms, with no dash prefix.
                rows.add(new String[] { sub.getName().toLowerCase(Locale.ROOT) + abbreviations(sub.getSynonyms(), sub.getName(), ""), //$NON-NLS-1$
                    sub.getHelpId().flatMap(id -> text(containers, id + "_SH", locale)).orElse("") }); //$NON-NLS-1$ //$NON-NLS-2$
            }
            appendRows(page, rows, lineSize);
        }
        // Examples are not wrapped: each line of the _EX text is indented by two spaces and kept
        // as written.
        Optional<String> examples = type.getHelpId().flatMap(id -> text(containers, id + "_EX", locale)); //$NON-NLS-1$
        if (examples.isPresent()) {
            page.append('\n').append(heading(Messages.getString(Messages.Key.EXAMPLES, locale), colorCode)).append('\n');
            for (String line : examples.get().split("\n")) { //$NON-NLS-1$
                page.append(INDENT).append(line).append('\n');
            }
        }
        // The page is stored before its subcommands' pages, so a parent's path always comes before
        // its children's in the map.
        pages.put(path, page.toString());

        for (Type sub : type.getNestedTypes()) {
            // Children inherit this level's whole container list and extend the path and usage:
            // APEX/EXPORT with usage apex export.
            assemble(sub, path + "/" + sub.getName().toUpperCase(Locale.ROOT), usagePrefix + " " + sub.getName().toLowerCase(Locale.ROOT), containers, locale, lineSize, //$NON-NLS-1$ //$NON-NLS-2$
                alphaSort, colorCode, pages);
        }
    }

    private static <T> List<T> sorted(List<T> items, java.util.function.Function<T, String> name, boolean alphaSort) {
        // Copying first means the type's own list is never reordered.
        List<T> list = new ArrayList<>(items);
        if (alphaSort) {
            // Names are compared ignoring case. List.sort is stable, so equal names keep their
            // declared order.
            list.sort(Comparator.comparing(name, String.CASE_INSENSITIVE_ORDER));
        }
        return list;
    }

    /**
     * " (-api)" for an option with the abbreviation api; "" with none.
     */
    private static String abbreviations(Synonyms synonyms, String name, String prefix) {
        // Synonyms equal to the name itself, in any case, are dropped; the rest keep their order.
        List<String> abbrevs = synonyms.get().stream().filter(s -> !s.equalsIgnoreCase(name)).map(s -> prefix + s).collect(Collectors.toList());
        return abbrevs.isEmpty() ? "" : " (" + String.join(", ", abbrevs) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private static Optional<String> text(List<HelpContainer> containers, String key, Locale locale) {
        // The first container with the key wins, so later containers only fill in keys the earlier
        // ones lack.
        for (HelpContainer container : containers) {
            Optional<String> text = container.get(key, locale);
            if (text.isPresent()) {
                return text;
            }
        }
        return Optional.empty();
    }

    private static String heading(String text, boolean colorCode) {
        return colorCode ? BOLD + text + PLAIN : text;
    }

    /**
     * Two columns: the first padded to the widest, the second wrapped beside it.
     */
    private static void appendRows(StringBuilder page, List<String[]> rows, int lineSize) {
        // The width is the longest first cell. An empty row list writes nothing.
        int width = 0;
        for (String[] row : rows) {
            width = Math.max(width, row[0].length());
        }
        // Continuation lines of the second column line up under its first line, indented by
        // INDENT, the width and a two-space gap. A width of 10 gives 14 spaces.
        String indent = " ".repeat(INDENT.length() + width + 2); //$NON-NLS-1$
        for (String[] row : rows) {
            // Each first cell is padded to the width plus two spaces. For cells a and abc the
            // second column starts after 7 characters.
            String first = INDENT + row[0] + " ".repeat(width - row[0].length() + 2); //$NON-NLS-1$
            if (row[1].isEmpty()) {
                // With no help text the padding is stripped, so the line has no trailing spaces.
                page.append(first.stripTrailing()).append('\n');
            } else {
                page.append(wrap(first + row[1], lineSize, indent)).append('\n');
            }
        }
    }

    /**
     * Wraps the text at spaces to the line size, continuing lines with the indent; a paragraph of
     * its own per line of the text.
     */
    private static String wrap(String text, int lineSize, String indent) {
        StringBuilder result = new StringBuilder();
        // The limit of -1 keeps trailing empty pieces, so blank lines in the text survive as empty
        // paragraphs.
        for (String paragraph : text.split("\n", -1)) { //$NON-NLS-1$
            if (result.length() > 0) {
                result.append('\n');
            }
            StringBuilder line = new StringBuilder();
            // Splitting on single spaces with -1 keeps empty words, so runs of spaces inside a
            // line are preserved.
            for (String word : paragraph.split(" ", -1)) { //$NON-NLS-1$
                // A line breaks only when it holds more than the indent, adding the word would
                // pass lineSize, and it is not blank. That lets an overlong word sit on its own
                // line. With lineSize 10 and no indent, "aaaa bbbb cccc" gives aaaa bbbb (9;
                // adding cccc makes 14) and then cccc.
                if (line.length() > indent.length() && line.length() + 1 + word.length() > lineSize && !line.toString().isBlank()) {
                    result.append(line.toString().stripTrailing()).append('\n');
                    line.setLength(0);
                    line.append(indent);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            // Trailing spaces are stripped from the last line of each paragraph as well.
            result.append(line.toString().stripTrailing());
        }
        return result.toString();
    }
}
