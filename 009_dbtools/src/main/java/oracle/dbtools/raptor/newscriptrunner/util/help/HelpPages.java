/*
 * Holds finished help pages keyed by the upper-cased path, so apex/export and APEX/EXPORT find the
 * same page.
 */
package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * The help pages of commands, by path: the command's name, then those of its subcommands, with /
 * between them, such as APEX/EXPORT; looked up in any case.
 */
public final class HelpPages {

    private final Map<String, String> pages = new TreeMap<>();

    HelpPages(Map<String, String> pages) {
        // Paths that differ only in case collapse to one key; the later one in the given map's
        // order wins.
        pages.forEach((path, text) -> this.pages.put(path.toUpperCase(Locale.ROOT), text));
    }

    /**
     * @return the page, or empty when there is none for the path
     */
    public Optional<String> get(String path) {
        // A null path gives an empty result rather than an exception.
        return path == null ? Optional.empty() : Optional.ofNullable(pages.get(path.toUpperCase(Locale.ROOT)));
    }
}
