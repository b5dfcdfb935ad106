// Stands in for the APEXlang compiler library's oracle.apexlang.APEXLangCompiler. The stand-in reads
// and checks APEXlang sources against its small model (see Metametadata): components written
// "type identifier ( ... )", properties "key: value" (a value runs to the end of the line or to "//",
// or is "quoted", a [list], a reference @identifier, or code between ``` fences), group blocks
// "name { ... }" and nested components. It reports unknown types, properties and groups, values of
// the wrong kind or case, missing required properties, references and files that do not exist, and a
// manifest that is not JSON; it warns of page files not named after their page. It writes no install
// script, and it makes a starter application of two files.
package oracle.apexlang;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompilerContext;
import oracle.apexlang.core.APEXLangStarterApp;
import oracle.apexlang.core.APEXLangSuggestion;
import oracle.apexlang.core.APEXLangSuggestion.SuggestionType;
import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.apexlang.core.APEXLangSyntaxError.ErrorType;
import oracle.apexlang.core.APEXLangWarning;
import oracle.apexlang.core.Component;
import oracle.apexlang.core.ComponentGroup;
import oracle.apexlang.core.ComponentParameter;
import oracle.apexlang.core.Location;
import oracle.apexlang.core.Position;
import oracle.apexlang.core.Range;
import oracle.apexlang.metametadata.ComponentType;
import oracle.apexlang.metametadata.ComponentType.ComponentProperty;
import oracle.apexlang.metametadata.LOV;
import oracle.apexlang.metametadata.Metametadata;
import oracle.apexlang.metametadata.Property;
import oracle.apexlang.metametadata.PropertyType;

public class APEXLangCompiler {
    public static final String PAGE_NUMBER_DOES_NOT_MATCH = "The page number is not the one in the file name.";
    public static final String PAGE_ALIAS_DOES_NOT_MATCH = "The page alias is not the one in the file name.";
    /** The name of a page's file: "p", the page number, then "-" and the alias: p00001-home.apx */
    public static final Pattern PAGE_FILENAME_PATTERN = Pattern.compile("p(\\d+)(?:-([^.]+))?\\.apx", Pattern.CASE_INSENSITIVE);

    private static final APEXLangCompiler INSTANCE = new APEXLangCompiler(new Metametadata(), null, null, null, null);

    private final Metametadata metametadata;
    // What one file being read needs; unset in the shared instance.
    private final String file;
    private final String text;
    private final Set<String> fileNames;
    private final List<APEXLangSyntaxError> errors;
    private final List<Component> components = new ArrayList<>();
    private int pos;

    private APEXLangCompiler(Metametadata metametadata, String file, String text, Set<String> fileNames, List<APEXLangSyntaxError> errors) {
        this.metametadata = metametadata;
        this.file = file;
        this.text = text;
        this.fileNames = fileNames;
        this.errors = errors;
    }

    public static APEXLangCompiler getInstance() {
        return INSTANCE;
    }

    public Metametadata getMetametadata() {
        return metametadata;
    }

    public APEXLangCompilationResult compile(Map<String, APEXAppFile> files) {
        return compile(files, new APEXLangCompilerContext());
    }

    public APEXLangCompilationResult compile(InputStream zip) throws IOException {
        return compile(FileLoader.readZip(zip));
    }

    /**
     * Compiles the files; references may also point at the context's components of other files.
     */
    public APEXLangCompilationResult compile(Map<String, APEXAppFile> files, APEXLangCompilerContext context) {
        List<APEXLangSyntaxError> errors = new ArrayList<>();
        List<APEXLangWarning> warnings = new ArrayList<>();
        List<Component> components = new ArrayList<>();
        for (Map.Entry<String, APEXAppFile> entry : files.entrySet()) {
            String name = entry.getKey();
            APEXLangCompiler reader = new APEXLangCompiler(metametadata, name, entry.getValue().getContentString(), files.keySet(), errors);
            if (name.toLowerCase(Locale.ROOT).endsWith(".apx")) {
                reader.readFile();
                components.addAll(reader.components);
            } else if (name.equals("config.json") || name.endsWith("/config.json")) {
                try {
                    JSON.std.mapFrom(reader.text);
                } catch (IOException | RuntimeException e) {
                    reader.error(0, "", ErrorType.SYNTAX, "The manifest config.json is not a JSON object.");
                }
            }
        }
        List<Component> known = new ArrayList<>(components);
        context.getComponents().stream().filter(c -> !files.containsKey(c.getFilename())).forEach(known::add);
        for (Component component : components) {
            APEXLangCompiler reader = new APEXLangCompiler(metametadata, component.getFilename(),
                    files.get(component.getFilename()).getContentString(), files.keySet(), errors);
            reader.checkAcross(component, known, warnings);
        }
        errors.sort(Comparator.comparing(APEXLangSyntaxError::getFilename).thenComparing(APEXLangSyntaxError::getLine));
        return new APEXLangCompilationResult(errors.toArray(new APEXLangSyntaxError[0]), warnings.toArray(new APEXLangWarning[0]), components);
    }

    /**
     * @return a context holding the components of the files
     */
    public APEXLangCompilerContext getCompilerContext(Map<String, APEXAppFile> files) {
        APEXLangCompilerContext context = new APEXLangCompilerContext();
        context.getComponents().addAll(compile(files).getComponentsParameters());
        return context;
    }

    /**
     * @return the values the property may take: its list, or "@" and the identifier of each
     *         component of the context it may refer to
     */
    public List<String> getAvailableReferences(String propertyId, Component component, APEXLangCompilerContext context) {
        Property property = metametadata.getProperties().get(propertyId);
        LOV lov = property == null ? null : property.getLov();
        if (lov == null) {
            return List.of();
        }
        if (lov.getValues() != null) {
            return lov.getValues();
        }
        List<String> references = new ArrayList<>();
        for (Component c : context.getComponents()) {
            if (lov.getComponentTypeId().equals(c.getTypeId())) {
                references.add("@" + c.getExternalIdentifier());
            }
        }
        return references;
    }

    /**
     * @return where the component the reference names is identified, or null
     */
    public Location getReferenceLocation(String propertyId, Component component, APEXLangCompilerContext context, String reference) {
        Property property = metametadata.getProperties().get(propertyId);
        LOV lov = property == null ? null : property.getLov();
        if (lov == null || lov.getComponentTypeId() == null || reference == null) {
            return null;
        }
        Component target = find(context.getComponents(), lov.getComponentTypeId(), reference.substring(reference.startsWith("@") ? 1 : 0));
        if (target == null) {
            return null;
        }
        ComponentParameter id = target.getParameters().get(target.getExternalIdentifierPropertyId());
        return new Location(target.getFilename(), new Position(id.getLine(), id.getColumn() + id.getValueRange().getStart() - id.getRange().getStart()));
    }

    /**
     * @return what may be written at the offset of the file: the values of the property whose value
     *         is there (none for a plain value), else the properties the component there lacks and the
     *         components it may hold
     */
    public List<APEXLangSuggestion> getSuggestions(Map<String, APEXAppFile> files, APEXLangCompilerContext context, String file, int offset) {
        Component component = null;
        for (Component c : compile(files, context).getComponentsParameters()) {
            if (file.equals(c.getFilename()) && c.getRange() != null && c.getRange().getStart() < offset && offset <= c.getRange().getEnd()
                    && (component == null || c.getRange().getStart() > component.getRange().getStart())) {
                component = c;
            }
        }
        List<APEXLangSuggestion> suggestions = new ArrayList<>();
        if (component == null) {
            return suggestions;
        }
        for (Map.Entry<String, ComponentParameter> entry : component.getParameters().entrySet()) {
            Range value = entry.getValue().getValueRange();
            if (value.getStart() <= offset && offset <= value.getEnd()) {
                if (entry.getValue().getProperty().getLov() != null) {
                    for (String choice : getAvailableReferences(entry.getKey(), component, context)) {
                        suggestions.add(new APEXLangSuggestion(SuggestionType.VALUE, choice, entry.getKey(), null));
                    }
                }
                return suggestions;
            }
        }
        ComponentGroup inGroup = null;
        for (ComponentGroup group : component.getComponentGroups()) {
            if (group.getRange().getStart() < offset && offset <= group.getRange().getEnd()) {
                inGroup = group;
            }
        }
        for (String propertyId : component.getComponentType().getProperties().keySet()) {
            Property property = metametadata.getProperties().get(propertyId);
            String group = property.getGroupId();
            if (component.getParameters().containsKey(propertyId) || propertyId.equals(component.getExternalIdentifierPropertyId())
                    || (inGroup != null && !inGroup.getName().equals(group))) {
                continue;
            }
            SuggestionType type = inGroup != null || group == null ? SuggestionType.PROPERTY_IN_CURRENT_GROUP
                    : component.getComponentGroups().stream().anyMatch(g -> g.getName().equals(group)) ? SuggestionType.PROPERTY_IN_EXISTING_GROUP
                    : SuggestionType.PROPERTY_IN_NEW_GROUP;
            suggestions.add(propertySuggestion(type, type == SuggestionType.PROPERTY_IN_CURRENT_GROUP ? property.getName() : group + "." + property.getName(), propertyId));
        }
        if (inGroup == null) {
            for (Map.Entry<String, ComponentType> entry : metametadata.getComponentTypes().entrySet()) {
                ComponentType type = entry.getValue();
                if (type.getFilePath() == null && type.getParent() != null && type.getParent().getComponentTypeId().equals(component.getTypeId())) {
                    APEXLangSuggestion suggestion = new APEXLangSuggestion(SuggestionType.COMPONENT, entry.getKey(), type.getTitle().getSingular().get("en"), null);
                    type.getProperties().forEach((id, p) -> {
                        if (p.isRequired() && !id.equals(type.getExternalIdentifierPropertyId())) {
                            suggestion.getChildren().add(propertySuggestion(SuggestionType.PROPERTY_IN_CURRENT_GROUP, p.getPropertyName(), id));
                        }
                    });
                    suggestions.add(suggestion);
                }
            }
        }
        return suggestions;
    }

    private APEXLangSuggestion propertySuggestion(SuggestionType type, String value, String propertyId) {
        Property property = metametadata.getProperties().get(propertyId);
        APEXLangSuggestion suggestion = new APEXLangSuggestion(type, value, propertyId, property);
        if (property.getLov() != null && property.getLov().getValues() != null) {
            for (String choice : property.getLov().getValues()) {
                suggestion.getChildren().add(new APEXLangSuggestion(SuggestionType.VALUE, choice, propertyId, null));
            }
        }
        return suggestion;
    }

    /**
     * @return the error a failed install reports, told of at the start of the application's file
     */
    public static APEXLangSyntaxError parsePLSQLError(String message) {
        return new APEXLangSyntaxError("application.apx", 1, 0, message, "", ErrorType.VALUE);
    }

    /**
     * Writes a new application, application.apx and its home page pages/p00001-home.apx, into the
     * folder.
     *
     * @param template only "default"
     * @param name     its name; made from the alias when null
     * @param alias    its alias; APEXLangStarterApp.DEFAULT_APP_ALIAS when null
     * @param owner    the schema it runs in, or null
     */
    public static void writeStarterAppFiles(String template, String directory, String name, String alias, String owner) throws IOException {
        if (!"default".equals(template)) {
            throw new IOException("There is no starter application template named " + template + ".");
        }
        String appAlias = (alias == null || alias.isBlank() ? APEXLangStarterApp.DEFAULT_APP_ALIAS : alias).toUpperCase(Locale.ROOT);
        String appName = name;
        if (appName == null || appName.isBlank()) {
            StringBuilder words = new StringBuilder();
            for (String word : appAlias.toLowerCase(Locale.ROOT).split("_+")) {
                words.append(words.length() > 0 ? " " : "").append(word.isEmpty() ? "" : word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1));
            }
            appName = words.toString();
        }
        Path root = Path.of(directory);
        Files.createDirectories(root.resolve("pages"));
        Files.writeString(root.resolve("application.apx"), "application " + appAlias.toLowerCase(Locale.ROOT) + " (\n"
                + "    name: \"" + appName + "\"\n"
                + "    alias: " + appAlias + "\n"
                + "    version: 1.0\n"
                + (owner == null ? "" : "    owner: " + owner + "\n")
                + "    homePage: @1\n"
                + ")\n");
        Files.writeString(root.resolve("pages/p00001-home.apx"), "page 1 (\n"
                + "    name: Home\n"
                + "    alias: HOME\n"
                + "    mode: normal\n"
                + "    region welcome (\n"
                + "        name: Welcome\n"
                + "        type: static_content\n"
                + "        source {\n"
                + "            html: ```html\n"
                + "                <p>Welcome.</p>\n"
                + "            ```\n"
                + "        }\n"
                + "    )\n"
                + ")\n");
    }

    // ------------------------------------------------------------------ reading one file

    private void readFile() {
        while (skipBlank() < text.length()) {
            if (!readComponent(null)) {
                return;
            }
        }
    }

    /**
     * Reads "type identifier ( ... )" at the position.
     *
     * @return false when the rest of the file cannot be read
     */
    private boolean readComponent(Component parent) {
        int start = pos;
        String typeName = word();
        ComponentType type = metametadata.getComponentTypes().get(typeName);
        if (type == null) {
            return error(start, typeName.isEmpty() ? symbolAt(start) : typeName, ErrorType.SYNTAX,
                    typeName.isEmpty() ? "A component is expected here." : "There is no component type " + typeName + ".");
        }
        String parentType = type.getParent() == null ? null : type.getParent().getComponentTypeId();
        if (parent == null ? type.getFilePath() == null : !parent.getTypeId().equals(parentType)) {
            return error(start, typeName, ErrorType.SYNTAX, "A " + typeName + " is declared in "
                    + (parentType == null ? "a file of its own." : "a " + parentType + "."));
        }
        Component component = new Component(type, typeName, file, parent);
        components.add(component);
        skipBlank();
        int idStart = pos;
        String id;
        if (text.startsWith("\"", pos) && text.indexOf('"', pos + 1) > 0) {
            pos = text.indexOf('"', pos + 1) + 1;
            id = text.substring(idStart + 1, pos - 1);
        } else {
            while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != '(') {
                pos++;
            }
            id = text.substring(idStart, pos);
        }
        if (id.isEmpty()) {
            return error(start, typeName, ErrorType.SYNTAX, "The " + typeName + " has no identifier after its type.");
        }
        String idProperty = type.getExternalIdentifierPropertyId();
        component.getParameters().put(idProperty, new ComponentParameter(component, metametadata.getProperties().get(idProperty), id,
                new Range(start, start + typeName.length()), new Range(idStart, pos), line(start), column(start), true, true));
        checkValue(metametadata.getProperties().get(idProperty), id, idStart);
        skipBlank();
        if (!text.startsWith("(", pos)) {
            return error(pos, symbolAt(pos), ErrorType.SYNTAX, "\"(\" is expected after " + typeName + " " + id + ".");
        }
        pos++;
        while (skipBlank() < text.length() && text.charAt(pos) != ')') {
            int wordStart = pos;
            String word = word();
            int after = skipSpaces(pos);
            if (word.isEmpty()) {
                return error(pos, symbolAt(pos), ErrorType.SYNTAX, "A property, group or component is expected here.");
            } else if (text.startsWith(":", after)) {
                pos = after + 1;
                if (!readProperty(component, word, wordStart, null)) {
                    return false;
                }
            } else if (text.startsWith("{", after)) {
                pos = after + 1;
                if (!readGroup(component, word, wordStart)) {
                    return false;
                }
            } else {
                pos = wordStart;
                if (!readComponent(component)) {
                    return false;
                }
            }
        }
        if (pos >= text.length()) {
            return error(start, typeName, ErrorType.SYNTAX, "The " + typeName + " " + id + " is not closed by \")\".");
        }
        component.setRange(new Range(start, pos));
        pos++;
        type.getProperties().forEach((propertyId, property) -> {
            if (property.isRequired() && !component.getParameters().containsKey(propertyId)) {
                error(start, typeName, ErrorType.VALUE, "The " + typeName + " " + id + " has no " + property.getPropertyName() + ".");
            }
        });
        return true;
    }

    private boolean readGroup(Component component, String name, int nameStart) {
        if (!metametadata.getGroups().containsKey(name)) {
            return error(nameStart, name, ErrorType.SYNTAX, "There is no group " + name + ".");
        }
        while (skipBlank() < text.length() && text.charAt(pos) != '}') {
            int keyStart = pos;
            String key = word();
            int after = skipSpaces(pos);
            if (key.isEmpty() || !text.startsWith(":", after)) {
                return error(keyStart, key.isEmpty() ? symbolAt(keyStart) : key, ErrorType.SYNTAX, "A property of the group " + name + " is expected here.");
            }
            pos = after + 1;
            if (!readProperty(component, key, keyStart, name)) {
                return false;
            }
        }
        if (pos >= text.length()) {
            return error(nameStart, name, ErrorType.SYNTAX, "The group " + name + " is not closed by \"}\".");
        }
        component.getComponentGroups().add(new ComponentGroup(name, new Range(nameStart, pos), new Range(nameStart, nameStart + name.length())));
        pos++;
        return true;
    }

    /**
     * Reads the value of "key:" at the position, after the colon.
     */
    private boolean readProperty(Component component, String key, int keyStart, String group) {
        String typeId = component.getTypeId();
        Property property = metametadata.getProperties().get(typeId + ":" + key);
        boolean fileReference = false;
        if (property == null && key.endsWith("File")) {
            property = metametadata.getProperties().get(typeId + ":" + key.substring(0, key.length() - 4));
            fileReference = property != null && metametadata.getPropertyTypes().get(property.getType()).getLanguage() != null;
            property = fileReference ? property : null;
        }
        int valueStart = skipSpaces(pos);
        pos = valueStart;
        String value;
        if (text.startsWith("```", pos)) {
            int open = lineEnd(pos);
            int close = text.indexOf("```", open);
            if (close < 0) {
                return error(valueStart, "```", ErrorType.SYNTAX, "The code of " + key + " is not closed by ```.");
            }
            int codeEnd = Math.max(open + 1, text.lastIndexOf('\n', close) + 1);
            value = text.substring(Math.min(open + 1, codeEnd), codeEnd).stripIndent();
            value = value.endsWith("\n") ? value.substring(0, value.length() - 1) : value;
            pos = close + 3;
        } else if (text.startsWith("[", pos) || text.startsWith("\"", pos)) {
            int close = text.indexOf(text.charAt(pos) == '[' ? ']' : '"', pos + 1);
            if (close < 0) {
                return error(valueStart, symbolAt(valueStart), ErrorType.SYNTAX, "The value of " + key + " is not closed.");
            }
            value = text.charAt(pos) == '[' ? text.substring(pos, close + 1) : text.substring(pos + 1, close);
            pos = close + 1;
        } else {
            int end = lineEnd(pos);
            int comment = text.indexOf("//", pos);
            pos += text.substring(pos, comment >= 0 && comment < end ? comment : end).stripTrailing().length();
            value = text.substring(valueStart, pos);
        }
        if (property == null) {
            return !error(keyStart, key, ErrorType.SYNTAX, "A " + typeId + " has no property " + key + ".");
        }
        if (!Objects.equals(property.getGroupId(), group)) {
            return !error(keyStart, key, ErrorType.SYNTAX, property.getGroupId() == null ? "The property " + key + " is not written in a group."
                    : "The property " + key + " is written in the group " + property.getGroupId() + ".");
        }
        String propertyId = typeId + ":" + property.getName();
        if (component.getParameters().containsKey(propertyId)) {
            return !error(keyStart, key, ErrorType.VALUE, "The property " + key + " is given twice.");
        }
        boolean reference = property.getLov() != null && property.getLov().getComponentTypeId() != null && value.startsWith("@");
        component.getParameters().put(propertyId, new ComponentParameter(component, property, reference ? value.substring(1) : value,
                new Range(keyStart, keyStart + key.length()), new Range(valueStart, pos), line(keyStart), column(keyStart), false, group == null));
        if (fileReference) {
            String referenced = Path.of(file).resolveSibling(value).normalize().toString().replace('\\', '/');
            if (!fileNames.contains(referenced)) {
                error(valueStart, value, ErrorType.VALUE, "The file " + value + " of " + key + " does not exist.");
            }
        } else {
            checkValue(property, value, valueStart);
        }
        return true;
    }

    private void checkValue(Property property, String value, int offset) {
        PropertyType type = metametadata.getPropertyTypes().get(property.getType());
        LOV lov = property.getLov();
        if (lov != null && lov.getComponentTypeId() != null) {
            if (!value.startsWith("@")) {
                error(offset, value, ErrorType.VALUE, "The " + property.getName() + " refers to a " + lov.getComponentTypeId() + ": write @ and its identifier.");
            }
        } else if (lov != null && !lov.getValues().contains(value)) {
            boolean otherCase = lov.getValues().contains(value.toLowerCase(Locale.ROOT));
            error(offset, value, otherCase ? ErrorType.VALUE_NOT_LOWERCASE : ErrorType.VALUE, otherCase ? "The value " + value + " must be written in lower case."
                    : "The " + property.getName() + " is one of " + String.join(", ", lov.getValues()) + ", not " + value + ".");
        } else if ("upper".equals(type.getLetterCase()) && !value.equals(value.toUpperCase(Locale.ROOT))) {
            error(offset, value, ErrorType.VALUE_NOT_UPPERCASE, "The value " + value + " must be written in upper case.");
        } else if ("integer".equals(type.getDataType()) && !value.matches("-?\\d+")) {
            error(offset, value, ErrorType.VALUE, "The " + property.getName() + " is a whole number, not " + value + ".");
        } else if ("boolean".equals(type.getDataType()) && !value.equals("true") && !value.equals("false")) {
            error(offset, value, ErrorType.VALUE, "The " + property.getName() + " is true or false, not " + value + ".");
        }
    }

    /**
     * Checks what depends on the other files: references, identifiers used twice, page file names.
     */
    private void checkAcross(Component component, List<Component> known, List<APEXLangWarning> warnings) {
        for (ComponentParameter parameter : component.getParameters().values()) {
            LOV lov = parameter.getProperty().getLov();
            if (lov != null && lov.getComponentTypeId() != null && text.startsWith("@", parameter.getValueRange().getStart())
                    && find(known, lov.getComponentTypeId(), parameter.getValue()) == null) {
                error(parameter.getValueRange().getStart(), "@" + parameter.getValue(), ErrorType.VALUE,
                        "There is no " + lov.getComponentTypeId() + " " + parameter.getValue() + ".");
            }
        }
        ComponentParameter id = component.getParameters().get(component.getExternalIdentifierPropertyId());
        if (find(known, component.getTypeId(), id.getValue()) != component) {
            error(id.getValueRange().getStart(), id.getValue(), ErrorType.VALUE, "Another " + component.getTypeId() + " is identified as " + id.getValue() + " too.");
        }
        Matcher name = PAGE_FILENAME_PATTERN.matcher(Path.of(file).getFileName().toString());
        if ("page".equals(component.getTypeId()) && name.matches()) {
            ComponentParameter alias = component.getParameters().get("page:alias");
            if (id.getValue().matches("\\d+") && Integer.parseInt(name.group(1)) != Integer.parseInt(id.getValue())) {
                warnings.add(new APEXLangWarning(file, id.getLine(), column(id.getValueRange().getStart()), PAGE_NUMBER_DOES_NOT_MATCH,
                        id.getValue(), APEXLangWarning.WarningType.FILE_NAME));
            } else if (name.group(2) != null && alias != null && !name.group(2).equalsIgnoreCase(alias.getValue())) {
                warnings.add(new APEXLangWarning(file, alias.getLine(), column(alias.getValueRange().getStart()), PAGE_ALIAS_DOES_NOT_MATCH,
                        alias.getValue(), APEXLangWarning.WarningType.FILE_NAME));
            }
        }
    }

    private static Component find(List<Component> components, String typeId, String id) {
        return components.stream().filter(c -> typeId.equals(c.getTypeId()) && Objects.equals(id, c.getExternalIdentifier())).findFirst().orElse(null);
    }

    /**
     * @return false, so that a reader that cannot go on returns it
     */
    private boolean error(int offset, String symbol, ErrorType type, String message) {
        errors.add(new APEXLangSyntaxError(file, line(offset), column(offset), message, symbol, type));
        return false;
    }

    private String word() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        return text.substring(start, pos);
    }

    /**
     * Skips white space and "//" comments.
     *
     * @return the position after them
     */
    private int skipBlank() {
        while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.startsWith("//", pos))) {
            pos = text.startsWith("//", pos) ? lineEnd(pos) : pos + 1;
        }
        return pos;
    }

    /**
     * @return the position after the spaces and tabs from the one given
     */
    private int skipSpaces(int from) {
        while (from < text.length() && (text.charAt(from) == ' ' || text.charAt(from) == '\t')) {
            from++;
        }
        return from;
    }

    private int lineEnd(int from) {
        int end = text.indexOf('\n', from);
        return end < 0 ? text.length() : end;
    }

    private String symbolAt(int offset) {
        return offset < text.length() ? text.substring(offset, offset + 1) : "";
    }

    private int line(int offset) {
        return (int) text.substring(0, Math.min(offset, text.length())).chars().filter(c -> c == '\n').count() + 1;
    }

    private int column(int offset) {
        return offset - (text.lastIndexOf('\n', offset - 1) + 1);
    }
}
