/*
 * Holds the single process-wide registry of aliases, keyed by name without regard to case.
 * getInstance fills it once, in this order: packaged alias files, metric definitions, report
 * definitions, then the user's aliases.xml from the sqlcl home folder. The first three sources are
 * marked predefined. add replaces same-named entries, drop refuses predefined ones, save writes
 * only non-predefined aliases back to XML with rotating backups, and load merges a file or an
 * http, https, ftp or file: URL while leaving predefined aliases untouched. The static helpers
 * decide whether a name is a URL and whether it can be read.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;

/**
 * Aliases handles lists of aliases we're user provided, application built or
 * local filesystem aliases.xml
 *
 */
public class Aliases {

	/**
	 * Appended to getBase() to form the default save and load path.
	 */
	public static final String CONFIGFILE = File.separator + "aliases.xml";
        public static final String CONFIGBACK = File.separator + "aliases.xml~";
	
	/**
	 * Resource folders scanned for xml files at startup by the three load_ methods.
	 */
	private static final String DEFAULT_ALIASES = "META-INF/aliases/";
	private static final String DEFAULT_METRICS = "oracle/dbtools/raptor/metrics/";
	private static final String DEFAULT_REPORTS = "META-INF/reports/oracle/";
        private static final String EXTENSION = "xml";
	private static final CaseInsensitiveComparator caseInsensitiveComparator = new Aliases.CaseInsensitiveComparator();

	/**
	 * Orders names with compareToIgnoreCase, so "Tables" and "TABLES" compare equal and count as
	 * one key.
	 */
	private static class CaseInsensitiveComparator implements Comparator<String> {
		@Override
		public int compare(String s1, String s2) {
			return s1.compareToIgnoreCase(s2);
		}
		public static final CaseInsensitiveComparator INSTANCE = new CaseInsensitiveComparator();
	}

    /**
     * @return path for the sqlcl home folder
     */
    public static String getBase() {
        // The default load and save paths are built from this folder.
        return HomeFolder.ofSystem().sqlclPath().toString();
    }

	/**
	 * Sorted case-insensitive map from alias name to Alias; get("TABLES") finds an entry stored as
	 * "tables".
	 */
	private TreeMap<String, Alias> aliases = new TreeMap<>(caseInsensitiveComparator);

	private Aliases() {

	}

	private static Aliases _INSTANCE;

    /**
     * Lazily creates and fills the singleton. The load order matters: each later source replaces
     * same-named entries from earlier ones through add, while the user file loaded last cannot
     * replace predefined aliases.
     */
    public static Aliases getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new Aliases();
            _INSTANCE.load_default();
            _INSTANCE.load_metrics();
            _INSTANCE.load_reports();
            _INSTANCE.load_userdefined();
        }
        return _INSTANCE;
    }

	// load user defined aliases
	private String load_userdefined() {
		// Merges the user's aliases.xml without overriding predefined aliases; getInstance ignores
		// the returned message.
		return load(null);
    }

	private void load_default() {
            List<Path> paths = FileUtils.getFilesInPackage(DEFAULT_ALIASES, EXTENSION);
            // Reusing one parser works because add copies each entry into the map before the next
            // processXML clears the parser's list.
            AliasParser parser = new AliasParser();
            // Each packaged alias is marked predefined before insertion, so drop, save and load
            // leave it alone. The try wraps the whole loop, so one unreadable file stops the rest
            // of this folder, and the failure is only logged.
            try {
            for (Path p: paths) {
                ArrayList<Alias> aliases = parser.processXML(p.toUri().toURL());
                aliases.forEach(alias -> alias.setPredefined());
                this.add(aliases);                   
              }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
            }
          }

	private void load_metrics() {
            // Same pattern as load_default, but with MetricsParser, which puts every alias in
            // group "system".
            MetricsParser mp = new MetricsParser();
            List<Path> paths = FileUtils.getFilesInPackage(DEFAULT_METRICS, EXTENSION);

            try {
                for (Path p: paths) {
                    ArrayList<Alias> aliases = mp.processXML(p.toUri().toURL());
                    aliases.forEach(alias -> alias.setPredefined());
                    this.add(aliases);                   
                  }
                } catch (Exception e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
                }
            }
                
	private void load_reports() {
            // Report definitions go through ReportsParser and are marked predefined in the same
            // way.
            ReportsParser rp = new ReportsParser();
            List<Path> paths = FileUtils.getFilesInPackage(DEFAULT_REPORTS, EXTENSION);
            try {
                for (Path p: paths) {
                    ArrayList<Alias> aliases = rp.processXML(p.toUri().toURL());
                    aliases.forEach(alias -> alias.setPredefined());
                    this.add(aliases);                   
                  }
                } catch (Exception e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
                }
            }        
    

	// consolidate aliases
	public void add(List<Alias> aliasList) {
		// Null or empty lists are ignored; entries are added one at a time, so a later duplicate
		// in the list wins.
		if (aliasList != null && aliasList.size() > 0) {
			for (Alias alias : aliasList) {
				this.add(alias);
			}
		}
	}
	
	public void add(Alias alias) {
		// Removing first matters because TreeMap.put on an equal key keeps the old key object:
		// with "tables" stored, adding "TABLES" would otherwise leave the key spelled "tables". No
		// predefined check happens here, so add can replace a predefined alias.
		if (aliases.containsKey(alias.getName())) {
			aliases.remove(alias.getName());
		}
		aliases.put(alias.getName(), alias);
	}
	
	/**
	 * Wraps one SQL statement and its binds in a Query with minimum version 8, then registers it
	 * through add(Alias), replacing any same-named alias.
	 */
	public void add(String name, String query, String desc, boolean nullDefaults, String group, List<Bind> binds) {
		Query q = new Query();
		q.setSql(query);
		q.setBinds(binds);
		q.setMinversion(new Version("8"));
		Alias alias = new Alias(name,q,desc,group, nullDefaults);
		this.add(alias);
	}

	/**
	 * Lookup ignores case. A predefined alias is kept and a refusal message is returned; otherwise
	 * the alias is removed. Each outcome returns a localized message with the name filled in.
	 */
	public String drop(String name) {
		if (aliases.containsKey(name)) {
			if (aliases.get(name).isPredefined()) {
				return MessageFormat.format(Messages.getString("Aliases.9"), name); //$NON-NLS-1$
			} else {
				aliases.remove(name);
				return MessageFormat.format(Messages.getString("Aliases.0"), name); //$NON-NLS-1$
			}
		} else {
			return MessageFormat.format(Messages.getString("Aliases.1"), name); //$NON-NLS-1$
		}
	}

	// copy the alias names into a list sorted in natural (case sensitive) order
	public ArrayList<String> getAliases() {
		// Re-sorting in natural String order puts uppercase before lowercase, e.g. "Zeta" before
		// "alpha", unlike the map's case-insensitive order.
		ArrayList<String> list = new ArrayList<String>();
		for (String alias : this.aliases.keySet()) {
			list.add(alias);
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Case-insensitive, like get.
	 */
	public boolean contains(String key) {
		if (aliases.containsKey(key)) {
			return true; 
		}
		return false;
	}

	public Alias get(String key) {
		return aliases.get(key);
	}

	/**
	 * Saves to the default aliases.xml in the home folder.
	 */
	public String save() {
		return save(null);
	}

	/**
         *
         * Save all user defined aliases to filename don't save system defaults.
         * An existing file is moved to a backup filename.bak_n (n -> 1 .. 3).
         *
         * @param filename save file name (".xml" is added if there is no extension)
         * @return returns filename saved
         */
        public String save(String filename) {

            // The home folder is created up front because, when no filename is given, both the
            // default file and its backups live there.
            String base = getBase();
            new File(base).mkdirs();
            File file = null;
            if (filename != null) {
                // Only the part after the last '/' is checked for a dot, so "conf.d/mine" becomes
                // "conf.d/mine.xml" while "mine.v2" is kept as it is; without a '/', the whole
                // name is checked.
                if (filename.lastIndexOf('/') > -1) {
                    if (!filename.substring(filename.lastIndexOf('/')).contains(".")) {
                        filename += ".xml";
                    }
                } else {
                    if (!filename.contains(".")) {
                        filename += ".xml";
                    }
                }
                file = new File(filename);
            } else {
                filename = base + CONFIGFILE;
                file = new File(filename);
            }
            ArrayList<Alias> aliasesAL = new ArrayList<>();
            AliasParser parser = new AliasParser();
            try {
                // Only aliases not marked predefined are collected, so packaged, metric and report
                // aliases are not written to the user file.
                Iterator<Map.Entry<String, Alias>> it = aliases.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Alias> entry = it.next();
                    Alias al = entry.getValue();
                    if (!al.isPredefined()) {
                        aliasesAL.add(al);
                    }
                }
                if (base == null) {
                    return Messages.getString("Aliases.8"); //$NON-NLS-1$
                }
                if (file.exists()) {
                    try {

                        // find the next backup cycle
                        int bakIndex = 1;
                        boolean found = false;
                        String filenamebak = filename + ".bak_";
                        while (!found) {
                            File findme = new File(filenamebak + bakIndex);
                            if (!findme.exists() || bakIndex >= 3) {
                                Files.deleteIfExists(Paths.get(filenamebak + bakIndex));
                                found = true;
                            } else {
                                bakIndex++;
                            }
                        }

                        if (file.exists()) {
                            // Moving the file frees the target name for putXML; if the move fails,
                            // the save stops and returns a message naming the file.
                            Files.move(Paths.get(filename), Paths.get(filenamebak + bakIndex), StandardCopyOption.REPLACE_EXISTING);
                        }
                    } catch (Exception e) {
                        return MessageFormat.format(Messages.getString("Aliases.11"), filename, filename + ".bak", e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                if (base != null) {
                    // perform the save
                    parser.putXML(new File(filename), aliasesAL);
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
                // Falls back to toString() because some exceptions carry no message.
                return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
            }
            return MessageFormat.format(Messages.getString("Aliases.13"), filename); //$NON-NLS-1$
	}

	/**
	 * Reloads the user's aliases.xml from the home folder.
	 */
	public String load() {
		return load(null);
	}
        
        /**
         * load all user defined aliases from filename, if null load default
         * aliases from aliases.xml in the home folder
         * @param filename alias file to load
         * @return returns "" if the file could not be read, predefined aliases are not overridden
         */
        public String load(String filename)  {
        File file = null;
        URLConnection uc = null;
        try {
            // Names get .xml added under the same rule as save.
            if (filename != null) {
                if (filename.lastIndexOf('/') > -1) {
                    if (!filename.substring(filename.lastIndexOf('/')).contains(".")) {
                        filename += ".xml";
                    }
                } else {
                    if (!filename.contains(".")) {
                        filename += ".xml";
                    }

                }
                if (startsWithHttpOrFtp(filename) && haveIBytes(filename)) {
                    uc = new URL(filename.replaceAll("\\\\", "/")).openConnection();
                } else {

                    file = new File(filename);
                    if (file.exists()) {
                        uc = file.toURI().toURL().openConnection();
                    }
                }
            } else {
                // With no name, the default aliases.xml under the home folder is used; if that
                // file is missing, uc stays null.
                String base = getBase();
                if (base == null) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, Messages.getString("Aliases.14")); //$NON-NLS-1$
                }
                filename = base + CONFIGFILE;
                file = new File(filename);
                if (file.exists()) {
                    uc = file.toURI().toURL().openConnection();
                }
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }

        // Any error while resolving the source is swallowed and leaves uc null, so the not-found
        // message below is returned.
        if (uc != null) {

            try {
                AliasParser parser = new AliasParser();
                // A null stream is treated as an unreadable file and yields an empty string.
                if (uc.getInputStream() == null) {
                    return ""; //$NON-NLS-1$
                }
                ArrayList<Alias> filealiases = parser.processXML(uc.getInputStream());
                Iterator<Alias> it = filealiases.iterator();
                while (it.hasNext()) {
                    Alias alias = it.next();
                    // If the same-named existing alias is predefined or in a predefined group, it
                    // is kept and the file's version is skipped. Anything else is overwritten with
                    // put, which keeps the existing key's spelling.
                    Alias existing = this.aliases.get(alias.getName());
                    // user can't override system aliases, don't load
                    if (existing != null && (existing.isPredefined() || Alias.isPredefinedGroup(existing.getGroup()))) {
                        continue;
                    }
                    aliases.put(alias.getName(), alias);
                }
                // The success message is returned even when every entry was skipped.
                return Messages.getString("Aliases.15"); //$NON-NLS-1$
            } catch (Exception e) {
                // Parse failures are logged as warnings and reported as an empty string rather
                // than thrown.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
                return ""; //$NON-NLS-1$
            }
        }
        // Reached when no readable source was found; the message names the resolved filename.
        return MessageFormat.format(Messages.getString("Aliases.16"), filename); //$NON-NLS-1$
    }
        

        /**

	 *
	 * @param inFile
	 *            the string to check
	 * @return true if it starts with: <protocol name><single colon><name of
	 *         file><extension>
	 */
        static boolean containsFile(String inFile) {
            boolean retVal = false;
            if (inFile.indexOf(":") > 1) {
                String stub = inFile.substring(0, inFile.indexOf(":"));
                if (stub.endsWith("file") && stub.indexOf("/") == -1 && stub.indexOf("\\") == -1) {
                    retVal = true;
                }
            }
            return retVal;
        }

	/**
	 * Attempts to read from the location given in its raw form.
	 * @param base file name
	 * @return true if can read first byte of location
	 */
	boolean haveIBytesRaw(String base) {
            // Only names recognised as URLs are probed, and a name without any backslash reports
            // false without opening anything.
            if (!startsWithHttpOrFtp(base)) {
                return false;
            }
            InputStream is = null;
            URLConnection c = null;
            try {
                String lower = base.toLowerCase();
                // Trims anything before the file: prefix, as haveIBytes does.
                if (containsFile(lower)) {
                    base = base.substring(lower.indexOf("file:"));
                }
                if (base.indexOf("\\") == -1){
                    return false;
                }
                base.replace("/", "\\");
                c = new URL(base).openConnection();
                is = c.getInputStream();
                // Reading one byte shows the location is reachable and non-empty; an empty
                // resource counts as unreadable.
                if (is.read() == -1) {
                    return false;
                }
                return true;
            } catch (MalformedURLException e1) {
                return false;
            } catch (IOException e1) {
                return false;
            } catch (Exception e2) {
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignore) {
                    }
                }
		}
	}

        /**
         * Attempts to read from the location, with backslashes turned into
         * forward slashes.
         *
         * @param base file name
         * @return true if can read first byte of location
         */
        static boolean haveIBytes(String base) {
            // Probes the location the way load opens it: only URL-like names, with backslashes
            // converted.
            if (!startsWithHttpOrFtp(base)) {
                return false;
            }
            InputStream is = null;
            URLConnection c = null;
            try {
                String lower = base.toLowerCase();
                // Anything before the file: prefix is dropped, e.g. "myfile:/a" becomes "file:/a".
                if (containsFile(lower)) {
                    base = base.substring(lower.indexOf("file:"));
                }
                // Every failure, including malformed URLs and I/O errors, becomes false, so load
                // falls back to treating the name as a local file.
                c = new URL(base.replaceAll("\\\\", "/")).openConnection();
                is = c.getInputStream();
                if (is.read() == -1) {
                    return false;
                }
                return true;
            } catch (MalformedURLException e1) {
                return false;
            } catch (IOException e1) {
                return false;
            } catch (Exception e2) {
                return false;
            } finally {
                // The probe stream is closed in every case, and close errors are ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }

	/**
	 *
	 * @param base
	 *            path file
	 * @return true if file starts with http, https or ftp (with // or \\),
	 *         or contains a file: protocol, in lower or upper case
	 */
	static boolean startsWithHttpOrFtp(String base) {
            // Matching ignores case and accepts both // and \\ after http, https and ftp; file:
            // URLs are recognised through containsFile.
            if (base == null) {
                return false;
            }
            String lower = base.toLowerCase();
            if (lower.startsWith("http://") || lower.startsWith("http:\\\\") || lower.startsWith("https://") || lower.startsWith("https:\\\\")
                    || containsFile(lower) || lower.startsWith("ftp:\\\\") || lower.startsWith("ftp://")) {
                return true;
            }
            return false;
	}

}
