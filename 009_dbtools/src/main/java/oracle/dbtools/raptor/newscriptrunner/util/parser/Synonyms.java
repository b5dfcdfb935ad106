/*
 * Holds a name together with its abbreviations. It answers whether a word equals one of them,
 * ignoring case, which Parser uses for command, subcommand and option words, and whether a partly
 * typed word is the start of one of them.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The name of a command or option and its abbreviations, matched in any case.
 */
public final class Synonyms {

    private final String name;
    /**
     * Name first, then abbreviations in the order given; an exact repeat, including an
     * abbreviation equal to the name, is kept only once.
     */
    private final Set<String> all;

    Synonyms(String name, String[] abbrevs) {
        this.name = name;
        Set<String> set = new LinkedHashSet<>();
        set.add(name);
        // Null abbreviations leave the name as the only synonym.
        if (abbrevs != null) {
            for (String abbrev : abbrevs) {
                set.add(abbrev);
            }
        }
        this.all = Collections.unmodifiableSet(set);
    }

    /**
     * @return the name and its abbreviations, the name first
     */
    public Set<String> get() {
        return all;
    }

    /**
     * @return true when the text is the name or an abbreviation, in any case
     */
    public boolean matches(String text) {
        for (String synonym : all) {
            if (synonym.equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when the name or an abbreviation starts with the text, in any case
     */
    public boolean startsWith(String text) {
        // Both sides are upper-cased in Locale.ROOT, so the result does not vary with the default
        // locale; for example, "EXP" matches a synonym "export".
        String prefix = text.toUpperCase(Locale.ROOT);
        for (String synonym : all) {
            if (synonym.toUpperCase(Locale.ROOT).startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the name, in lower case, as a literal word of a usage line
     */
    public Syntax getNameSyntax() {
        return new Syntax(name.toLowerCase(Locale.ROOT), true);
    }
}
