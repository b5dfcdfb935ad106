/*
 * Mutable holder that the option and rule builders fill and then turn into immutable
 * NameProperties; the two build methods differ in where the name and the default help id come
 * from.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Objects;
import java.util.Optional;

/**
 * Collects the name, help id and abbreviations of a command, option or word. A help id not set
 * defaults, when asked for, to that of the Id or else to the name; one set to null means none.
 */
public final class NamePropertiesBuilder {

    private String name;
    private String helpId;
    /**
     * Tells an explicit null help id apart from none set: setHelpId(null) sets this flag and
     * leaves helpId null.
     */
    private boolean helpIdSet;
    private String[] abbrevs = new String[0];

    public void setName(String name) {
        this.name = name;
    }

    public void setHelpId(String helpId) {
        this.helpId = helpId;
        this.helpIdSet = true;
    }

    public void setAbbrevs(String... abbrevs) {
        // Cloned so the caller's array can change afterwards without effect; the default is no
        // abbreviations.
        this.abbrevs = abbrevs.clone();
    }

    /**
     * @param defaultHelpId true to give the name as help id when none was set
     */
    public NameProperties build(boolean defaultHelpId) {
        String n = Objects.requireNonNull(name, "name"); //$NON-NLS-1$
        // Example: with no setHelpId call and defaultHelpId true the help id is the name; after
        // setHelpId(null) it is null whatever defaultHelpId is.
        String h = helpIdSet ? helpId : defaultHelpId ? n : null;
        return new NameProperties(n, h, abbrevs);
    }

    /**
     * The name, when not set, is the Id's name; the default help id is the Id's help id.
     */
    public NameProperties build(Id id, boolean defaultHelpId) {
        // An explicit name wins over the Id's, and the Id's help id is not read when a help id was
        // set.
        String n = name != null ? name : id.getName();
        String h = helpIdSet ? helpId : defaultHelpId ? id.getHelpId() : null;
        return new NameProperties(n, h, abbrevs);
    }

    /**
     * The name, help id and synonyms as built.
     */
    public static final class NameProperties {
        private final String name;
        private final Optional<String> helpId;
        private final Synonyms synonyms;

        NameProperties(String name, String helpId, String[] abbrevs) {
            this.name = name;
            this.helpId = Optional.ofNullable(helpId);
            this.synonyms = new Synonyms(name, abbrevs);
        }

        public String getName() {
            return name;
        }

        public Optional<String> getHelpId() {
            return helpId;
        }

        public Synonyms getSynonyms() {
            return synonyms;
        }
    }
}
