/*
 * Collects the scripts kept from one ScriptXML read, in the order they were added, together with
 * their folder and the script type taken from the xml file name. Each ScriptInfo holds a script's
 * name, arguments, description and optional path.
 */
package oracle.dbtools.installer;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered set of scripts one team (or one upgrade step) runs, all found in one folder under
 * the db/ resources.
 */
public class Scripts {

    private final String folder;
    /**
     * Insertion order is the run order; nothing here sorts or removes entries.
     */
    private final List<ScriptInfo> scripts = new ArrayList<>();
    /**
     * Null until setScriptType is called; ScriptXML.getScripts sets it before any script is added.
     */
    private String scriptType;

    /**
     * @param folder the folder of the scripts, relative to the base of the script resources
     */
    public Scripts(String folder) {
        this.folder = folder;
    }

    /**
     * Adds a script. A script whose conditions are not met has no argument list (null) and is
     * left out.
     *
     * @param name        script file name
     * @param args        the script's arguments, or null when the script is not to be run
     * @param nlsDescrip  description shown while the script runs, may be empty
     * @param filePath    folder of the script when it is not in this set's folder, may be empty
     */
    public void create(String name, List<String> args, String nlsDescrip, String filePath) {
        if (args == null) {
            return;
        }
        // The arguments are copied into a new list, so later changes to the caller's list do not
        // reach the stored script.
        scripts.add(new ScriptInfo(name, new ArrayList<>(args), nlsDescrip, filePath));
    }

    public List<ScriptInfo> getScripts() {
        // Returns the live list, not a copy, so changes made through it change this set.
        return scripts;
    }

    public String getFolder() {
        return folder;
    }

    public String getScriptType() {
        return scriptType;
    }

    public void setScriptType(String scriptType) {
        this.scriptType = scriptType;
    }

    @Override
    public String toString() {
        return "Scripts [folder=" + folder + ", scriptType=" + scriptType + ", scripts=" + scripts + "]";
    }

    /**
     * One script and the arguments it is run with.
     */
    public static class ScriptInfo {
        private final String name;
        private final List<String> args;
        private final String nlsDescrip;
        private final String filePath;

        ScriptInfo(String name, List<String> args, String nlsDescrip, String filePath) {
            this.name = name;
            // Stored as given; Scripts.create always passes its own copy.
            this.args = args;
            this.nlsDescrip = nlsDescrip;
            this.filePath = filePath;
        }

        public String getName() {
            return name;
        }

        /**
         * @return the arguments; the list may be changed in place
         */
        public List<String> getArgs() {
            return args;
        }

        public String getNlsDescrip() {
            return nlsDescrip;
        }

        public String getFilePath() {
            return filePath;
        }

        @Override
        public String toString() {
            return name + " " + args;
        }
    }
}
