package oracle.dbtools.extension.apex.core.apexlang;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.apexlang.APEXAppFile;
import oracle.apexlang.FileLoader;
import oracle.apexlang.core.APEXLangAlert;
import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompilerContext;
import oracle.apexlang.core.APEXLangManifestObject;
import oracle.apexlang.core.APEXLangSuggestion;
import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.apexlang.core.APEXLangWarning;
import oracle.apexlang.core.Component;
import oracle.apexlang.core.ComponentParameter;
import oracle.apexlang.core.Location;
import oracle.apexlang.metametadata.ComponentType;
import oracle.apexlang.metametadata.Metametadata;
import oracle.apexlang.metametadata.Property;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Represents the current state of an APEX application. It is initialized based
 * on an application root directory. Open editors with possibly unsaved changes
 * can temporarily be applied to the application state using
 * {@link #compileApplication(Map)}.
 */
public class APEXLangApplicationState {

	/**
	 * Shared by every non-APEXLang file in the map, so those entries carry no content and one
	 * instance serves them all.
	 */
	private static final APEXAppFile EMPTY_APEX_APP_FILE = new APEXAppFile("");

	private final Path rootPath;
	private BigDecimal applicationId;
	private final APEXLangTranspiler apexLangTranspiler;
	private final APEXLangCompilerContext apexLangCompilerContext;
	private final Map<String, Map<String, Boolean>> apexSubstitutionDefinitions;
	private final Map<String, String> legacySubstitutionVariableNames;
	private APEXLangSyntaxError[] importErrors;

	/**
	 * Create APEX application state for an application in a given root
	 * directory.
	 * 
	 * @param rootPath application root directory on the file system
	 */
	public APEXLangApplicationState(Path rootPath) {
		// A null root gives a state with no files and an empty compiler context; methods that list
		// or resolve files need a non-null root.
		this.rootPath = rootPath;
		apexLangTranspiler = new APEXLangTranspiler();
		applicationId = null;
		importErrors = new APEXLangSyntaxError[0];
		if (rootPath != null) {
			// The manifest is read before the compiler context is built, so the application id
			// comes from the files found on disk at construction time.
			Map<String, APEXAppFile> fileMap = getApplicationFileMap(null);
			processManifest(fileMap);
			apexLangCompilerContext = apexLangTranspiler.getCompiler().getCompilerContext(fileMap);
		} else {
			apexLangCompilerContext = new APEXLangCompilerContext();
		}
		HashMap<String, Map<String, Boolean>> substDefns = new HashMap<>();
		try {
			ClassLoader classLoader = getClass().getClassLoader();
			try (InputStream is = classLoader.getResourceAsStream(
					"oracle/dbtools/extension/apex/core/apexlang/SubstitutionDefinitions.json")) {
				Map<String, Object> parsed = JSON.std.mapFrom(is);

				// Only object-valued top-level entries are kept; any other top-level value in the
				// resource is dropped without notice.
				parsed.forEach((k, v) -> {
					if (v instanceof Map) {
						@SuppressWarnings("unchecked")
						HashMap<String, Boolean> map = new HashMap<String, Boolean>();
						((Map<?, ?>) v).forEach((k2, v2) -> {
							// The casts assume every nested key is a string and every nested value
							// a boolean; anything else throws ClassCastException here.
							map.put((String) k2, (Boolean) v2);
						});
						substDefns.put(k, map);
					}
				});
			}
			// Wrapped read-only because the map is handed out through
			// getApexSubstitutionDefinitions.
			apexSubstitutionDefinitions = Collections.unmodifiableMap(substDefns);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Maps each legacy substitution name to its current name, which is the key used in the
		// substitution definitions.
		legacySubstitutionVariableNames = new HashMap<>();
		legacySubstitutionVariableNames.put("IMAGE_PREFIX", "APEX_FILES");
		legacySubstitutionVariableNames.put("SESSION", "APP_SESSION");
		legacySubstitutionVariableNames.put("APP_IMAGES", "APP_FILES");
		legacySubstitutionVariableNames.put("THEME_DB_IMAGES", "THEME_DB_FILES");
		legacySubstitutionVariableNames.put("THEME_IMAGES", "THEME_FILES");
		legacySubstitutionVariableNames.put("WORKSPACE_IMAGE", "WORKSPACE_FILES");
	}

	/**
	 * Return an {@code APEXAppFile} map for this APEX application state,
	 * including the files of the dirty editors passed in arguments. Such a map
	 * can then for example be fed to
	 * {@link APEXLangTranspiler#transpile(java.util.Map, APEXLangCompilerContext)}
	 * in order to produce the resulting {@code SQL} script. Everything in the
	 * application root directory is loaded.
	 * 
	 * @param dirtyFiles a map from URIs to {@code APEXLang} source code, for
	 *                   editors with possible unsaved changes; the changes are
	 *                   included in the resulting map in place of the original
	 *                   file or a new file if the editor is on a new file
	 *                   (this is null if there are no dirty files)
	 * @return an {@code APEXAppFile} map corresponding to this APEX application
	 *         state with the dirty editors included
	 */
	public Map<String, APEXAppFile> getApplicationFileMap(Map<URI, String> dirtyFiles) {
		FileLoader fileLoader = new FileLoader();
		Map<String, APEXAppFile> fileMap = new HashMap<>();
		try {
			// The loader returns a fresh map, so the empty map made just above is only a
			// placeholder.
			fileMap = fileLoader.getFilesFromDirectory(rootPath.toString());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// A local that is effectively final is needed so the lambda below can write to the map.
		Map<String, APEXAppFile> finalMap = fileMap;
		if (dirtyFiles != null) {
			dirtyFiles.forEach((uri, source) -> {
				// Both paths go through toUri().getPath() so they share the same separators; for
				// example root /app/ and file /app/pages/p1.apx give the key pages/p1.apx.
				String osIndepPath = Path.of(uri).toUri().getPath();
				String osIndepRoot = rootPath.toUri().getPath();
				// This assumes every dirty URI lies under the root; a URI outside it yields a
				// wrong key or a StringIndexOutOfBoundsException.
				String key = osIndepPath.substring(osIndepRoot.length());
				// A dirty editor replaces the disk content for the same key, or adds a new entry
				// if the file is not on disk yet.
				finalMap.put(key, new APEXAppFile(source));
			});
		}
		return fileMap;
	}

	/**
	 * Compile the entire application using the dirty editors for the files
	 * currently modified by the user. If the user has opened more than one
	 * editor at once, all of the open and dirty editors must be included; files
	 * not part of {@code dirtyFiles} are loaded from disk.
	 */
	public APEXLangCompilationResult compileApplication(Map<URI, String> dirtyFiles) {
		// A fresh compiler context is used here, so the cached context from construction plays no
		// part in a whole-application compile.
		return apexLangTranspiler.transpile(getApplicationFileMap(dirtyFiles), new APEXLangCompilerContext());
	}

	/**
	 * Compile the current file.
	 */
	public APEXLangCompilationResult compile(URI uri, String source, System.Logger logger) {

		String relativePath = getRelativeFilePath(uri.getPath());
		Map<String, APEXAppFile> fileMap = new HashMap<>();

		try {
			addNonApexFiles(fileMap, rootPath);
			// Resets and re-reads the application id from config.json each time a single file is
			// compiled.
			processManifest(fileMap);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Put after the directory scan so the editor text wins if the file name is also under the
		// root.
		fileMap.put(relativePath, new APEXAppFile(source));
		APEXLangCompilationResult result = null;

		try {
			result = apexLangTranspiler.transpile(fileMap, apexLangCompilerContext);
		} catch (Exception e) {
			if (logger != null) {
				logger.log(System.Logger.Level.ERROR, e);
			}
		}
		return result;
	}

	/**
	 * Create a new {@code APEXLangDocumentState} for an open editor for the
	 * specified file.
	 *
	 * @param text current (dirty) content of the editor
	 */
	public APEXLangDocumentState newDocumentState(String text, int version, URI uri, System.Logger logger) {
		return new APEXLangDocumentState(text, version, uri, this, logger);
	}

	/**
	 * Return the path of a file relative to the root directory of the APEX
	 * application, given the path of this file. The path is either returned
	 * unchanged if it does not start with the file URI of the APEX application
	 * root directory, or its prefix being the root directory is stripped.
	 */
	String getRelativeFilePath(String uri) {
		String root = rootPath.toUri().getPath();
		if (uri.startsWith(root)) {
			return uri.substring(root.length());
		}
		return uri;
	}

	/**
	 * Return the file URI of a file given the relative path of that file in
	 * this APEX application's root directory.
	 *
	 * @param relativeFilePath path of the file relative to this APEX
	 *                         application root directory
	 * @return the file URI of the file
	 */
	public URI getUri(String relativeFilePath) {
		if (rootPath != null) {
			return rootPath.resolve(relativeFilePath).toUri();
		}
		return null;
	}

	public Path getRootPath() {
		return rootPath;
	}

	/**
	 * Return the available values that can be used to populate the specified
	 * property to the specified component parameter component in this APEX
	 * application state.
	 *
	 * @param propertyId         the identifier of an APEXLang property (ex.
	 *                           {@code region:sql})
	 * @param componentParameter the APEX component parameter
	 * @return a possibly unmodifiable list of the available values
	 */
	public List<String> getAvailableReferences(String propertyId, ComponentParameter componentParameter) {
		Objects.requireNonNull(propertyId);
		Objects.requireNonNull(componentParameter);
		return apexLangTranspiler.getCompiler().getAvailableReferences(propertyId, componentParameter.getComponent(),
				apexLangCompilerContext);
	}

	/**
	 * Return the location of the component having the specified identifier
	 * given of one of the available references as returned by
	 * {@link #getAvailableReferences(String, ComponentParameter)}, or null if
	 * no such component exists in this APEX application state, or if the
	 * specified identifier is not compatible with the specified property and
	 * component parameter.
	 *
	 * @param propertyId         the identifier of an APEXLang property (ex.
	 *                           {@code region:sql})
	 * @param componentParameter the APEX component parameter with a valid value
	 * @return the location (in terms of line and column) of the component
	 *         having the specified identifier in the APEXLang source code, or
	 *         null
	 */
	public Location getReferenceLocation(String propertyId, ComponentParameter componentParameter) {
		if ((propertyId != null) && (componentParameter != null)) {
			String reference = componentParameter.getValue();
			// The compiler is given the reference with a leading '@'; a null value is passed on
			// unchanged.
			if ((reference != null) && (!reference.startsWith("@"))) {
				reference = "@" + reference;
			}
			Location loc = apexLangTranspiler.getCompiler().getReferenceLocation(propertyId,
					componentParameter.getComponent(), apexLangCompilerContext, reference);
			if (loc != null) {
				// The compiler reports a path relative to the root; it is turned back into an
				// absolute file URI for the editor.
				return new Location(getUri(loc.getFilePath()).toString(), loc.getPostion());
			}
		}
		return null;
	}

	/**
	 * Return the component types that can be used to declare child components
	 * of a component of a given type, according to this APEX application
	 * state's version of the APEXLang meta-metadata.
	 *
	 * @param component the component for which we request the list of available
	 *                  child component types
	 * @return a possibly unmodifiable list of component types; can be empty if
	 *         no child component type is available
	 */
	public List<ComponentType> getAvailableChildComponentTypes(Component component) {
		// Scans every component type and keeps those whose declared parent type equals this
		// component's type; a component with no type id gets an empty list.
		Metametadata mmd = getMetaMetaData();
		ArrayList<ComponentType> ret = new ArrayList<>();
		String parentComponentTypeId = component.getTypeId();
		if (parentComponentTypeId != null) {
			for (Map.Entry<String, ComponentType> entry : mmd.getComponentTypes().entrySet()) {
				ComponentType componentType = entry.getValue();
				ComponentType.Parent parent = componentType.getParent();
				if ((parent != null) && (parentComponentTypeId.equals(parent.getComponentTypeId()))) {
					ret.add(componentType);
				}
			}
		}
		return ret;
	}

	/**
	 * Return the properties that could be added to the specified component,
	 * according to this APEX application state's version of the APEXLang
	 * meta-metadata
	 *
	 * @param component the component for which we request the list of available
	 *                  properties
	 * @return a possibly unmodifiable list of properties; can be empty if no
	 *         property can be added to the component
	 */
	public List<Property> getAvailableProperties(Component component) {
		Metametadata mmd = getMetaMetaData();
		Set<String> setPropIds = component.getParameters().keySet();
		// Concatenating with "" turns a null type id into the key "null" rather than failing on
		// lookup; if there is no matching type, an empty list is returned.
		ComponentType componentType = mmd.getComponentTypes().get("" + component.getTypeId());
		if (componentType == null) {
			return List.of();
		}
		Set<String> availablePropIds = componentType.getProperties().keySet();
		ArrayList<Property> ret = new ArrayList<>();
		// Keeps properties the type allows that are not already set on the component, in the order
		// of the meta-metadata map.
		for (Map.Entry<String, Property> entry : mmd.getProperties().entrySet()) {
			if (availablePropIds.contains(entry.getKey()) && !setPropIds.contains(entry.getKey())) {
				ret.add(entry.getValue());
			}
		}
		return ret;
	}

	/**
	 * Provide a list of suggestions based on some neighboring context in the
	 * document.
	 *
	 * @param uri    The URI of the file
	 * @param source The current source form the document.
	 * @param offset The offset into the source.
	 * @return List of APEXLangSuggestion
	 */
	public List<APEXLangSuggestion> getSuggestions(URI uri, String source, int offset) {

		Map<String, APEXAppFile> fileMap = new HashMap<>();

		String relativePath = getRelativeFilePath(uri.getPath());
		// Put before the directory scan, so an on-disk non-APEXLang file with the same relative
		// path would overwrite this source.
		fileMap.put(relativePath, new APEXAppFile(source));

		try {
			addNonApexFiles(fileMap, rootPath);
			processManifest(fileMap);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		List<APEXLangSuggestion> suggestions = apexLangTranspiler.getCompiler().getSuggestions(fileMap,
				apexLangCompilerContext, relativePath, offset);

		if (suggestions == null) {
			// Callers always get a non-null list.
			return List.of();
		}
		return suggestions;
	}

	/**
	 * @return the applicationId
	 */
	public BigDecimal getApplicationId() {
		return applicationId;
	}

	public Metametadata getMetaMetaData() {
		return apexLangTranspiler.getMetaMetaData();
	}

	/**
	 * Add all the non-Apex files under the given directory of the application
	 * state. The manifest {@code config.json} is loaded with its content; other
	 * non-Apex files are added with empty content and {@code .apx} files are
	 * skipped.
	 *
	 * @param fileMap Map of APEXAppFile
	 * @param path    The location to load non-APEX files into the map from.
	 * @throws IOException if a directory cannot be listed or the manifest read
	 */
	private void addNonApexFiles(Map<String, APEXAppFile> fileMap, Path path) throws IOException {
		// Recursive walk of the whole tree; all the children are collected before recursing so the
		// directory stream is used up first.
		try (Stream<Path> stream = Files.list(path)) {
			for (Path childPath : stream.collect(Collectors.toList())) {
				if (Files.isDirectory(childPath)) {
					addNonApexFiles(fileMap, childPath);
					continue;
				}
				// childPath is taken in URI form, like the root, so the root prefix is stripped;
				// only a root-level config.json gives exactly the key "config.json".
				String relativePath = getRelativeFilePath(childPath.toUri().getPath());
				if (relativePath.equals("config.json")) {
					fileMap.put(relativePath, new APEXAppFile(Files.readString(childPath)));
				} else if (!relativePath.endsWith(".apx")) {
					fileMap.put(relativePath, EMPTY_APEX_APP_FILE);
				}
			}
		}
	}

	/**
	 * Read the manifest.
	 * 
	 * @param fileMap Map&lt;String; APEXAppFile&gt;
	 */
	private void processManifest(Map<String, APEXAppFile> fileMap) {
		// Cleared first, so a missing or unreadable manifest leaves the id null rather than
		// keeping an earlier value.
		applicationId = null;
		if (fileMap.containsKey("config.json")) { //$NON-NLS-1$

			try {
				// Extract the Application ID from the config.json file.
				String configContent = fileMap.get("config.json").getContentString(); //$NON-NLS-1$
				APEXLangManifestObject manifestObject = JSON.std.beanFrom(APEXLangManifestObject.class, configContent);
				if (manifestObject != null && manifestObject.getApp_id() != null) {
					// Will throw NumberFormatException if app_id is not numeric; only IOException
					// is caught below.
					applicationId = new BigDecimal(manifestObject.getApp_id());
				}
			} catch (IOException e) {
				// Ignore an unreadable manifest; the application id stays unset.
			}
		}
	}

	/**
	 * Return an unmodifiable map of substitution variable names to different APEX
	 * attributes which are allowed to reference substitution variables
	 *
	 * @return a map where the keys are names of substitution variables and where
	 *         the values are maps of APEX attribute names to a boolean indicating
	 *         whether a new style (true) or existing style (false) could be used
	 *         to reference the substitution variable.
	 */
	Map<String, Map<String, Boolean>> getApexSubstitutionDefinitions() {
		return apexSubstitutionDefinitions;
	}

	/**
	 * Return the key from a substitution variable map from the resource file given
	 * an APEX substitution variable name. For example, in previous versions of
	 * APEX, substitution variables could be named {@code IMAGE_PREFIX},
	 * {@code APP_IMAGES}, etc which were then replaced by their new equivalent
	 * {@code APEX_FILES}, {@code APP_FILES}, etc. In addition, the whole set of
	 * substitution variable names from {@code APP_AJAX_X01} to {@code APP_AJAX_X10}
	 * are represented by {@code APP_AJAX_Xnn} in the attribute map.
	 *
	 * @param name a substitution variable name
	 *
	 * @return the key in the map for this substitution variable name (can be
	 *         {@code name} if no match is found in the resource file)
	 */
	String getApexSubstitutionDefinitionKey(String name) {
		// Matches APP_AJAX_X01 through APP_AJAX_X10 only; for example X00 and X11 are returned
		// unchanged.
		if (name.matches("APP_AJAX_X(0[1-9]|10)")) {
			return "APP_AJAX_Xnn";
		}
		if (legacySubstitutionVariableNames.containsKey(name)) {
			return legacySubstitutionVariableNames.get(name);
		}
		return name;
	}

	/**
	 * Import the APEX application for APEXLang on the server; this method requires
	 * an established database connection.
	 *
	 * @return all compilation results, if there is any syntax error to fail
	 *         compilation or the results of the application importer if the
	 *         compilation was successful
	 */
	public List<APEXLangMessage> importApplication(Connection connection, APEXApplicationInstallOverrides installOverrides) {
		APEXLangCompilationResult result = compileApplication(null);
		APEXLangSyntaxError[] errors;
		// If compilation fails, its errors are returned and importErrors keeps its earlier value;
		// importErrors is replaced only after an import attempt.
		if (result.getErrors().length > 0) {
			errors = result.getErrors();
		} else {
			ScriptRunnerContext context = new ScriptRunnerContext();
			APEXApplicationInstallOverrides overrides = installOverrides != null ? installOverrides 
				: APEXApplicationInstallOverrides.builder().build();
			APEXLangImporter importer = new APEXLangImporter(connection, context, overrides);
			try {
				APEXLangSyntaxError plsError = importer.importResult(result);
				// The importer reports at most one error, wrapped here into a one-element array.
				errors = plsError == null ? new APEXLangSyntaxError[0] : new APEXLangSyntaxError[] { plsError };
				importErrors = errors;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return Arrays.stream(errors).map(this::convertAlertToMessage).collect(Collectors.toUnmodifiableList());
	}

	APEXLangMessage convertAlertToMessage(APEXLangAlert alert) {
		// Anything that is not a syntax error is reported as a warning; only one of errorType and
		// warningType is ever non-null.
		APEXLangMessage.Status status = alert instanceof APEXLangSyntaxError ? APEXLangMessage.Status.Error : APEXLangMessage.Status.Warning;
		APEXLangSyntaxError.ErrorType errorType = alert instanceof APEXLangSyntaxError ? ((APEXLangSyntaxError) alert).getErrorType() : null;
		APEXLangWarning.WarningType warningType = alert instanceof APEXLangWarning ? ((APEXLangWarning) alert).getWarningType() : null;
		APEXLangMessage.Builder builder = APEXLangMessage.builder();
		return builder.status(status)
				.errorType(errorType)
				.warningType(warningType)
				.startLine(alert.getLine() - 1)
				.startCharacter(alert.getColumn())
				.filename(getUri(alert.getFilename()).toString())
				.message(alert.getMsg())
				.endLine(alert.getLine() - 1)
				.endCharacter(alert.getColumn() + alert.getOffendingSymbol().length())
				.build();
	}

	List<APEXLangSyntaxError> getImportErrors(String filename) {
		if (importErrors != null) {
			// Compared as stored: filename must be in the same relative form the importer used.
			return Arrays.stream(importErrors).filter(e -> filename.equals(e.getFilename())).collect(Collectors.toUnmodifiableList());
		}
		return List.of();
	}

}
