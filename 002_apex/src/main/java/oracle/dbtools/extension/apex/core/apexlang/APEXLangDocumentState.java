/*
 * Keeps one compiled snapshot of an APEXlang source text and answers editor queries against it.
 * The constructor compiles the text through the application state and turns the compiled
 * components, groups and parameters into a tree of document nodes keyed by absolute character
 * offsets. It also records the embedded-code nodes, the page id and the page alias property id.
 * Completion, hover, references, rename, outline and code actions each start by finding the
 * deepest node covering an offset, then combine it with compiler suggestions, substitution
 * definitions or metadata. A table of line start offsets, built once from the text, converts
 * between offsets and positions: internal positions use 1-based lines, while ranges handed back to
 * the editor use 0-based lines.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.apexlang.APEXLangCompiler;
import oracle.apexlang.core.APEXLangAlert;
import oracle.apexlang.core.APEXLangCompilationResult;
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
import oracle.apexlang.metametadata.ComponentType.Parents;
import oracle.apexlang.metametadata.Group;
import oracle.apexlang.metametadata.LOV;
import oracle.apexlang.metametadata.Metametadata;
import oracle.apexlang.metametadata.Property;
import oracle.apexlang.metametadata.PropertyType;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangDocumentNode.Builder;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangDocumentNode.NodeType;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangFileUpdate.UpdateType;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangMessage.Status;

/**
 * Node offsets index into text, so every node and range built here belongs to this text and
 * version only.
 */
public class APEXLangDocumentState {

	// LSP
	private final static int CompletionItemKind_Snippet = 15;
	private final static int CompletionItemKind_EnumMember = 20;
	private final static int CompletionItemKind_Constant = 21;
	/**
	 * These numbers follow the Language Server Protocol enumerations; a snippet format tells the
	 * client that $n and ${n:...} placeholders in the insert text are tab stops.
	 */
	private final static int InsertTextFormat_Snippet = 2;

	/**
	 * Hover treats a template substitution token equal to this as special, and the same string is
	 * the message key used to format its description.
	 */
	private final static String DEFAULT = "DEFAULT";
	/**
	 * Matched against a component type's singular name and against the name of the single
	 * top-level node to detect a page document.
	 */
	private final static String PAGE = "page";
	private final static String ALIAS = "alias";

	/**
	 * Code action kinds sent to the client and compared against the client's "only" filter in
	 * acceptableActionType.
	 */
	private final static String QUICKFIX = "quickfix";
	private final static String REFACTOR = "refactor";
	/**
	 * Prefixes of a code action's resolve data; the offset is appended here and parsed back in
	 * codeActionResolve.
	 */
	private final static String EXTRACT_EMBEDDED_KEY = "extract:";
	private final static String INLINE_EMBEDDED_KEY = "inline:";
	/**
	 * Used only when extracting embedded code, to map the property type's language to the
	 * extension of the new file.
	 */
	private final static String PLSQL_LANGUAGE = "plsql";
	private final static String PLSQL_FILE_EXTENSION = "pls";
	private final static String JAVASCRIPT_LANGUAGE = "javascript";
	private final static String JAVASCRIPT_FILE_EXTENSION = "js";
    /**
     * A key written in source as the property name plus this suffix marks a value that names a
     * file, not inline code; for example "codeFile" for a property named "code".
     */
    private final static String FILE_REFERENCE_PROPERTY_SUFFIX = "File";

	/**
	 * Echoed into EDIT updates so the client can check that an edit targets the text it was
	 * computed from.
	 */
	private final int version;
	/**
	 * PROPERTY_VALUE nodes holding inline embedded code, in tree order; file references are left
	 * out.
	 */
	private final List<APEXLangDocumentNode> languageNodes;
	/**
	 * Null unless the document is a single page component whose identifier parses as a number.
	 */
	private final Integer pageId;
	private final String text;
	private final URI uri;
	private final APEXLangApplicationState applicationState;
	private final List<Integer> offsets;
	/**
	 * Result of compiling this text alone; getReferences compiles the whole application
	 * separately.
	 */
	private APEXLangCompilationResult compilationResult;
	private final Metametadata metaMetaData;
	/**
	 * Key of the page component type's alias property: an empty string when no page type exists,
	 * null when the page type has no alias property.
	 */
	private final String pageAliasPropertyId;
	private APEXLangDocumentNode rootNode;

	/**
	 * The order matters: buildNodes reads metaMetaData and compilationResult and converts ranges
	 * through offsets, so all three must be set before the tree is built, and languageNodes must
	 * exist before it is filled.
	 */
	public APEXLangDocumentState(String text, int version, URI uri, APEXLangApplicationState applicationState,
			System.Logger logger) {
		this.text = text;
		this.offsets = buildOffsets(text);
		this.version = version;
		this.uri = uri;
		this.applicationState = applicationState;
		metaMetaData = applicationState.getMetaMetaData();
		compilationResult = applicationState.compile(uri, text, logger);
		Builder builder = APEXLangDocumentNode.builder();
		// A null component makes buildNodes add only the top-level components, which then recurse
		// into their own children.
		buildNodes(builder, null);
		rootNode = builder.build();

		languageNodes = new ArrayList<>();
		addLanguageNodes(rootNode);

		Integer pageId = null;

		// A page id is taken only when the document holds exactly one top-level node and that node
		// is named "page".
		if (rootNode.children().size() == 1) {
			APEXLangDocumentNode node = rootNode.children().get(0);
			if (PAGE.equals(node.name())) {
				String id = node.detail();
				// Strips surrounding double quotes, so a detail of "\"10\"" becomes "10"; the
				// length check keeps a lone quote character from being cut.
				if (id.length() > 1 && id.startsWith("\"") && id.endsWith("\"")) {
					id = node.detail().substring(1, node.detail().length() - 1);
				}
				try {
					// Parsing as a double accepts "10" and "10.0" alike; intValue truncates, so
					// "12.5" gives 12, and a non-numeric identifier leaves pageId null.
					Double did = Double.parseDouble(id);
					pageId = did.intValue();
				} catch (NumberFormatException nfe) {
				}
			}

		}
		this.pageId = pageId;

		String pageAliasPropertyId = "";
		// Finds the component type whose singular name is "page"; its property map is then
		// searched for the entry named "alias".
		ComponentType pageCompType = metaMetaData.getComponentTypes().entrySet().stream()
				.filter(e -> PAGE.equals(e.getValue().getName().getSingular())).map(e -> e.getValue()).findFirst()
				.orElse(null);
		if (pageCompType != null) {
			pageAliasPropertyId = pageCompType.getProperties().entrySet().stream()
					.filter(e -> ALIAS.equals(e.getValue().getPropertyName())).map(e -> e.getKey()).findFirst()
					.orElse(null);
		}
		this.pageAliasPropertyId = pageAliasPropertyId;

	}

	/**
	 * Splitting with limit -1 keeps trailing empty strings, so a text ending in a newline still
	 * gets an entry for its empty last line. getAndAdd returns the running total before adding the
	 * line length plus one for the newline: "ab\ncd\n" gives lines "ab", "cd", "" and offsets 0,
	 * 3, 6. Null text gives a null table.
	 */
	private List<Integer> buildOffsets(String text) {
		if (text != null) {
			final String[] lines = text.split("\n", -1);
			AtomicInteger atomicInteger = new AtomicInteger(0);
			return Arrays.stream(lines).map(a -> atomicInteger.getAndAdd(a.length() + 1))
					.collect(Collectors.toUnmodifiableList());
		}
		return null;
	}

	/**
	 * Builds only the offset table and version; every compiled field stays null, so methods that
	 * read the tree, metadata or application state need the public constructor.
	 */
	protected APEXLangDocumentState(int version, String text) {
		this.text = text;
		this.offsets = buildOffsets(text);
		this.version = version;
		this.languageNodes = null;
		this.pageId = null;
		this.uri = null;
		this.applicationState = null;
		this.compilationResult = null;
		this.metaMetaData = null;
		pageAliasPropertyId = null;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Returns an empty list when nothing was compiled, so buildNodes then adds no components.
	 */
	Collection<Component> getComponents() {
		if (compilationResult != null) {
			return compilationResult.getComponentsParameters();
		} else {
			return List.of();
		}
	}

	public List<APEXLangDocumentNode> getLanguageNodes() {
		return Collections.unmodifiableList(languageNodes);
	}

	public Integer getPageId() {
		return pageId;
	}

	public APEXLangDocumentNode getRootNode() {
		return rootNode;
	}

	Position getPosition(int offset) {
		int line;
		for (line = 0; line < offsets.size() - 1 && offsets.get(line + 1).intValue() <= offset; line++) {
		}
		int column = offset - offsets.get(line).intValue();
		return new Position(line + 1, column);
	}

	/**
	 * Inverse of getPosition: takes a 1-based line and 0-based character, so getOffset(2, 1) with
	 * offsets 0, 3, 6 gives 4. A line outside the table makes List.get throw.
	 */
	public int getOffset(int line, int character) {
		return offsets.get(line - 1).intValue() + character;
	}

	/**
	 * Builds the node tree recursively. For a component it first adds group nodes, then property
	 * nodes under those groups or directly under the component node, then nodes for its child
	 * components, which recurse. A component and all its related components share one node.
	 */
	private void buildNodes(Builder parentNode, Component component) {
		if (component != null) {
			// add the groups first
			List<Component> relatedComponents = getAllRelatedComponents(component);
			Map<String, Builder> groupNodes = new HashMap<>();

			for (Component relatedComponent : relatedComponents) {
				List<ComponentGroup> componentGroups = relatedComponent.getComponentGroups();
				if (componentGroups != null) {
					for (ComponentGroup componentGroup : componentGroups) {
						String groupName = componentGroup.getName();
						// Each group gets a GROUP node spanning the whole group plus a GROUP_NAME
						// child over its name. The map is keyed by name, so when two groups share
						// a name the later one receives that name's properties.
						Builder groupNode = parentNode.newChild().nodeType(NodeType.GROUP).name(groupName)
								.range(convertRange(componentGroup.getRange()))
								.startOffset(componentGroup.getRange().getStart())
								.endOffset(componentGroup.getRange().getEnd()).component(relatedComponent);
						groupNode.newChild().nodeType(NodeType.GROUP_NAME).name(groupName)
								.range(convertRange(componentGroup.getNameRange()))
								.startOffset(componentGroup.getNameRange().getStart())
								.endOffset(componentGroup.getNameRange().getEnd()).component(relatedComponent);
						groupNodes.put(groupName, groupNode);
					}
				}
			}

			// add the properties
			for (Component relatedComponent : relatedComponents) {
				for (Map.Entry<String, ComponentParameter> entry : relatedComponent.getParameters().entrySet()) {
					String propertyId = entry.getKey();
					ComponentParameter componentParameter = entry.getValue();
					// Parameters not written in the source are skipped, as is the external
					// identifier, which is shown as the component's name instead.
					if (componentParameter.isInSource() && !componentParameter.isExternalIdentifier()) {
						Property property = componentParameter.getProperty();
						Group group = metaMetaData.getGroups().get(property.getGroupId());
						// if group is null then property is implicitly in the component, not a group
						String groupName = group == null ? null : group.getName();
						Builder propParentNode;
						// Implicit-group parameters hang directly off the component node; all
						// others are looked up in groupNodes by the metadata group name.
						if (componentParameter.isImplicitGroup()) {
							propParentNode = parentNode;
						} else {
							propParentNode = groupNodes.get(groupName);
						}

						// null if the group does not apply to the component type
						if (propParentNode == null) {
							continue;
						}
						Builder propNode = propParentNode.newChild().component(relatedComponent)
								.componentParameter(componentParameter).propertyId(propertyId).property(property)
								.name(property.getName()).range(convertRange(componentParameter.getRange()))
								.startOffset(componentParameter.getRange().getStart())
								.endOffset(componentParameter.getRange().getEnd());

						Range valueRange = componentParameter.getValueRange();
						// Raw source text of the value, including any brackets, quotes or code
						// fences, not the compiler's parsed value.
						String value = this.text.substring(valueRange.getStart(), valueRange.getEnd());

						String multiValueDelimiter = property.getMultiValueDelimiter();
						// A property without its own delimiter falls back to its property type's
						// default; a null result means the value cannot be an array.
						if (multiValueDelimiter == null) {
							multiValueDelimiter = metaMetaData.getPropertyTypes().get(property.getType())
									.getDefaultMultiValueDelimiter();
						}

						// The PROPERTY_NAME child spans only the key, so queries at the key and at
						// the value resolve to different nodes.
						propNode.newChild().range(convertRange(componentParameter.getKeyRange()))
								.startOffset(componentParameter.getKeyRange().getStart()).endOffset(componentParameter.getKeyRange().getEnd())
								.component(relatedComponent).componentParameter(componentParameter).propertyId(propertyId)
								.property(property).nodeType(NodeType.PROPERTY_NAME).name(property.getName());

						// A bracketed value with a known delimiter becomes an ARRAY_PROPERTY with
						// one TEXT_PROPERTY child per non-blank item. String.split treats the
						// delimiter as a regular expression.
						if (value.startsWith("[") && value.endsWith("]") && multiValueDelimiter != null) {
							propNode.nodeType(NodeType.ARRAY_PROPERTY);
							String[] chunks = value.substring(1, value.length() - 1).split(multiValueDelimiter);
							// Starts one character into the value to skip the opening bracket.
							int additionalOffset = componentParameter.getValueRange().getStart() + 1;
							for (String chunk : chunks) {
								if (!chunk.trim().isEmpty()) {
									// Group 1 captures the first non-whitespace character of the
									// item, so start(1) is its position inside the chunk.
									Pattern pattern = java.util.regex.Pattern.compile("^\\s*(.).*");
									java.util.regex.Matcher matcher = pattern.matcher(chunk);
									if (matcher.matches()) {
										String name = chunk.trim();
										// With value "[ a, b]" starting at offset 100 and
										// delimiter ",", the first chunk " a" starts at 101, group
										// 1 is at 1, so the item spans 102 to 103.
										int start = additionalOffset + matcher.start(1);
										int end = start + name.length();
										propNode.newChild().nodeType(NodeType.TEXT_PROPERTY).component(relatedComponent)
												.componentParameter(componentParameter).propertyId(propertyId)
												.property(property).name(name)
												.range(convertRange(new Range(start, end))).startOffset(start).endOffset(end);
									}
								}
								// The running offset moves past every chunk and its delimiter,
								// blank ones included, so later items keep correct offsets; after
								// " a" it becomes 101 + 2 + 1 = 104, putting "b" at 105.
								additionalOffset += chunk.length() + multiValueDelimiter.length();
							}
						} else {
							// A scalar starts as TEXT_PROPERTY and is refined to LOV, numeric or
							// boolean; an LOV takes precedence over the data type.
							propNode.nodeType(NodeType.TEXT_PROPERTY).detail(value);

							if (property.getLov() != null) {
								propNode.nodeType(NodeType.LOV_PROPERTY);
							} else {
								final String dataType = metaMetaData.getPropertyTypes().get(property.getType()).getDataType();
								if ("integer".equals(dataType) || "number".equals(dataType)) {
									propNode.nodeType(NodeType.NUMERIC_PROPERTY);
								} else if ("boolean".equals(dataType)) {
									propNode.nodeType(NodeType.BOOLEAN_PROPERTY);
								}
							}

							// A non-null language marks the value as embedded code;
							// addLanguageNodes, completion and the extract or inline actions all
							// check it.
							String language = metaMetaData.getPropertyTypes().get(property.getType()).getLanguage();
							boolean languageFileRef = false;
							if (language != null) {
								//look to see if we have the following structure
                                //propNode.name + 'File' as the propName
								String srcPropName = text.substring(componentParameter.getKeyRange().getStart(),
                                componentParameter.getKeyRange().getEnd());
                                String nodePropName = componentParameter.getProperty().getName();
                                if (srcPropName.equals(nodePropName + FILE_REFERENCE_PROPERTY_SUFFIX)) {
                                    languageFileRef = true;
                                }
								
							}

							// The PROPERTY_VALUE child is named with the compiler's parsed value,
							// while its parent's detail keeps the raw text.
							propNode.newChild().range(convertRange(componentParameter.getValueRange()))
									.startOffset(componentParameter.getValueRange().getStart())
                                    .endOffset(componentParameter.getValueRange().getEnd())
                                    .component(relatedComponent)
									.componentParameter(componentParameter).property(property).propertyId(propertyId).language(language).languageFileRef(languageFileRef)
									.nodeType(NodeType.PROPERTY_VALUE).name(componentParameter.getValue());
						}
					}
				}
			}
		}

		// add other components
		getComponents().forEach(childComponent -> {
			if ((childComponent.getParent() == component) && (childComponent.getFilename() != null)) {
				// Related components are already merged into this node above, so they are not
				// repeated as children.
				if (component == null || !component.getRelatedComponentsFound().contains(childComponent)) {
					Builder cnode = parentNode.newChild();
					cnode.component(childComponent);
					cnode.nodeType(NodeType.COMPONENT);
					// The node is named with the component type's singular name, for example
					// "page".
					String name = metaMetaData.getComponentTypes().get(childComponent.getTypeId()).getName().getSingular();
					cnode.name(name);
					Integer start = ((Integer) childComponent.getRange().getStart());
					Integer end = ((Integer) childComponent.getRange().getEnd());
					
					// has the start / end the white space trimmed 
					String fullText = this.text.substring(start,end+1);
					String compText = fullText.trim(); // remove whitespace
					start = start + fullText.indexOf(compText); // as indexOf handles the white space indexOf the compText using the fullText
					end = start + compText.length();
										
					cnode.range(convertRange(new Range(start, end)));
					cnode.startOffset(start);
					cnode.endOffset(end);

					// Use the external identifier property if it exists
					ComponentParameter componentParameter = childComponent.getParameters().get(childComponent.getExternalIdentifierPropertyId());
					if (componentParameter != null) {
						Range range = componentParameter.getValueRange();
						cnode.detail(this.text.substring(range.getStart(), range.getEnd()));
						cnode.newChild().range(convertRange(componentParameter.getKeyRange()))
								.startOffset(componentParameter.getKeyRange().getStart())
								.endOffset(componentParameter.getKeyRange().getEnd())
								.componentParameter(componentParameter).component(childComponent)
								.nodeType(NodeType.COMPONENT_TYPE).name(name);
						cnode.newChild().range(convertRange(componentParameter.getValueRange()))
								.startOffset(componentParameter.getValueRange().getStart())
								.endOffset(componentParameter.getValueRange().getEnd())
								.componentParameter(componentParameter).component(childComponent)
								.nodeType(NodeType.COMPONENT_NAME).name(componentParameter.getValue());
					} else {
						cnode.detail(childComponent.getExternalIdentifier());
					}
					buildNodes(cnode, childComponent);
				}
			}
		});
	}

	/**
	 * return a list of components with this component, and all related components
	 */
	private List<Component> getAllRelatedComponents(Component component) {
		List<Component> list = new ArrayList<>();
		addRelatedComponents(component, list);
		return list;
	}

	/**
	 * Adds the component, then walks each related component depth first, so the list order is
	 * owner first, then each related component with its own related ones.
	 */
	private void addRelatedComponents(Component component, List<Component> list) {
		list.add(component);
		component.getRelatedComponentsFound().forEach(related -> {
			addRelatedComponents(related, list);
		});
	}

	public APEXLangDocumentNode getNodeAtOffset(int offset) {
		return getNodeAtOffset(offset, getRootNode());
	}

	/**
	 * Descends through the first child whose start and end offsets both include the offset, until
	 * no child matches. At a shared boundary the earlier sibling wins because children keep source
	 * order. An offset outside every top-level node returns the root.
	 */
	private APEXLangDocumentNode getNodeAtOffset(int offset, APEXLangDocumentNode parent) {
		Optional<APEXLangDocumentNode> node = parent.children().stream()
				.filter(n -> n.startOffset() <= offset && n.endOffset() >= offset).findFirst();
		if (node.isPresent()) {
			return getNodeAtOffset(offset, node.get());
		}
		return parent;
	}

	/**
	 * Collecting stops at a node with inline code, so its descendants are not searched.
	 * File-reference nodes are not added, but their children are still searched.
	 */
	private void addLanguageNodes(APEXLangDocumentNode node) {
		String lang = node.language();
		List<APEXLangDocumentNode> children = node.children();
		if (lang != null && !node.languageFileRef()) {
			this.languageNodes.add(node);
		} else if (children != null && children.size() > 0) {
			children.forEach(c -> addLanguageNodes(c));
		}
	}

	/**
	 * Resolves only plain values of properties whose LOV type is COMPONENT. It asks the
	 * application state where the referenced component is, then builds a one-line range there.
	 */
	public APEXLangLocation getReferencedLocationAt(int offset) {
		APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);
		if (nodeAtOffset.language() == null && nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE
				&& nodeAtOffset.parent().nodeType() == NodeType.LOV_PROPERTY) {
			// check for a component property
			Property property = nodeAtOffset.property();
			if (isComponentReference(property)) {
				Location location = applicationState.getReferenceLocation(nodeAtOffset.propertyId(),
						nodeAtOffset.componentParameter());
				if (location != null) {
					// the target range starts at the referenced location and spans the length of this parameter
					int line = location.getPostion().getLine() - 1;
					Integer character = location.getPostion().getCharacter();

					Range apexlangRange = nodeAtOffset.componentParameter().getRange();
					int endChar = character + apexlangRange.getEnd() - apexlangRange.getStart();
					APEXLangRange range = APEXLangRange.builder()
							.start(APEXLangPosition.builder().line(line).character(character).build())
							.end(APEXLangPosition.builder().line(line).character(endChar).build()).build();

					return APEXLangLocation.builder().path(location.getFilePath()).range(range).build();
				}
			}
		}
		return null;
	}

	/**
	 * Items come from compiler suggestions first. Only when there are none does the method fall
	 * back to substitution tokens around the cursor, matched against the application's
	 * substitution definitions.
	 */
	public List<APEXLangCompletionItem> getCompletionItems(int offset) {
		APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);

		if (nodeAtOffset.language() != null) {
			// don't attempt code completion for embedded code
			return List.of();
		}

		List<APEXLangCompletionItem> results = new ArrayList<>();
		List<APEXLangSuggestion> suggestions = applicationState.getSuggestions(uri, text, offset);

		if (!suggestions.isEmpty()) {
			for (APEXLangSuggestion suggestion : suggestions) {
				APEXLangCompletionItem.Builder builder = APEXLangCompletionItem.builder().choice(suggestion.getValue()).detail(suggestion.getDetail());
				SuggestionType suggestionType = suggestion.getType();
				StringBuilder insertTextBuilder = new StringBuilder();
				// VALUE suggestions insert their text as is; every other type is sent as a snippet
				// with placeholders.
				if (suggestionType == SuggestionType.VALUE) {
					builder.type(CompletionItemKind_EnumMember);
					insertTextBuilder.append(suggestion.getValue());
				} else {
					builder.type(CompletionItemKind_Snippet).insertTextFormat(InsertTextFormat_Snippet);
					if (suggestionType == SuggestionType.PROPERTY_IN_CURRENT_GROUP
							|| suggestionType == SuggestionType.PROPERTY_IN_NEW_GROUP
							|| suggestionType == SuggestionType.PROPERTY_IN_EXISTING_GROUP) {
						// Tab stops start at 0, so the first placeholder addPropertyToSnippet
						// writes is $1.
						addPropertyToSnippet(insertTextBuilder, 0, suggestion);

						if (suggestionType == SuggestionType.PROPERTY_IN_EXISTING_GROUP) {
							// The value has the form "group.property"; the group part is used to
							// find an existing GROUP node among the children of the node at the
							// cursor.
							String[] groupAndProp = suggestion.getValue().split("\\.");
							String groupName = groupAndProp[0];
							String propertyName = groupAndProp[1];

							APEXLangDocumentNode groupNode = null;
							for (APEXLangDocumentNode node : nodeAtOffset.children()) {
								if ((node.nodeType() == NodeType.GROUP)
										&& node.children().stream()
												.filter(n -> n.nodeType().equals(NodeType.GROUP_NAME)
														&& n.name().equals(groupName))
												.findFirst().isPresent()) {
									groupNode = node;
									break;
								}
								if (groupNode != null) {
									break;
								}
							}
							if (groupNode != null) {
								// position of the last child of the group
								Position pos = getPosition(groupNode.startOffset());
								int line = pos.getLine() + 1;
								int character = pos.getCharacter() + 4;
								for (APEXLangDocumentNode child : groupNode.children()) {
									Position pos2 = getPosition(child.startOffset());
									line = pos2.getLine() + 1;
									character = pos2.getCharacter();
								}
								// The command arguments are line, character and property name,
								// plus "true" when the suggestion carries child values.
								builder.commandTitle("Move To Group")
										.commandId("sqldeveloper.apexlang.moveToGroup")
										.addCommandArgs(line) // line
										.addCommandArgs(character) // character (after line and character add the property name to be moved)
										.addCommandArgs(propertyName);
								if (!suggestion.getChildren().isEmpty()) {
									builder.addCommandArgs("true");
								}
							}
						}
					} else if (suggestionType == SuggestionType.GROUP) {
						// $0 places the final cursor inside the new empty group body.
						insertTextBuilder.append(suggestion.getValue()).append(" {\n\t$0\n}");
					} else if (suggestionType == SuggestionType.COMPONENT) {
						// For a suggestion "region" this writes "region ${1:newRegionId} (", then
						// the suggested current-group properties, then each suggested group with
						// its properties, then a closing ")". Tab stop 1 is the id, so the
						// properties continue from 2.
						insertTextBuilder.append(suggestion.getValue())
								.append(" ${1:new")
								.append(suggestion.getValue().substring(0, 1).toUpperCase(Locale.ROOT))
								.append(suggestion.getValue().substring(1)).append("Id} (");

						int tabStop = 1;
						for (APEXLangSuggestion sub : suggestion.getChildren()) {
							if (sub.getType() == SuggestionType.PROPERTY_IN_CURRENT_GROUP) {
								insertTextBuilder.append("\n\t");
								tabStop = addPropertyToSnippet(insertTextBuilder, tabStop, sub);
							}
						}
						for (APEXLangSuggestion sub : suggestion.getChildren()) {
							if (sub.getType() == SuggestionType.GROUP) {
								insertTextBuilder.append("\n\t").append(sub.getValue()).append(" {");
								for (APEXLangSuggestion sub2 : sub.getChildren()) {
									insertTextBuilder.append("\n\t\t");
									tabStop = addPropertyToSnippet(insertTextBuilder, tabStop, sub2);
								}
								insertTextBuilder.append("\n\t}");
							}
						}
						insertTextBuilder.append("\n)");
					} else {
						// Any suggestion type not handled above stops completion with an
						// exception.
						throw new IllegalStateException("Unknown SuggestionType");
					}
				}
				results.add(builder.insertText(insertTextBuilder.toString()).build());
			}
		} else {
			SubstitutionToken substitutionToken = getSubstitutionToken(nodeAtOffset, offset);
			if (substitutionToken != null) {
				ArrayList<String> matches = new ArrayList<>();
				applicationState.getApexSubstitutionDefinitions().forEach((key, options) -> {
					// The part of the token typed before the cursor is the prefix filter: token
					// "APP_US" starting at 200 with the cursor at 203 gives "APP".
					String leftOfOffset = substitutionToken.token.substring(0, offset-substitutionToken.startOffset);
					if (key.startsWith(leftOfOffset)) {
						// A definition matches only when its option flag for this token kind is
						// true; a missing flag counts as false.
						switch (substitutionToken.type) {
							case BIND_VARIABLE: {
								if (Boolean.TRUE.equals(options.get("bind"))) {
									matches.add(key);
								}
								break;
							}
							case PLSQL_ARG: {
 								if (Boolean.TRUE.equals(options.get("plsql"))) {
									matches.add(key);
								}
								break;
							}
							case SUBSTITUTION: {
								if (Boolean.TRUE.equals(options.get("substitution"))) {
									matches.add(key);
								}
								break;
							}
							case TEMPLATE_SUBSTITUTION: {
								if (Boolean.TRUE.equals(options.get("template"))) {
									matches.add(key);
								}
								break;
							}
						}
					}
				});

				matches.forEach(match -> {
					String messageKey = match;
					// APP_AJAX_X01 to APP_AJAX_X10 share one description under the APP_AJAX_Xnn
					// message key.
					if (messageKey.matches("APP_AJAX_X(0[1-9]|10)")) {
						messageKey = "APP_AJAX_Xnn";
					}
					APEXLangCompletionItem.Builder builder = APEXLangCompletionItem.builder().type(CompletionItemKind_Constant)
							.choice(match).detail(ApexLangMessages.get(messageKey));
					// The insert text closes the syntax of each token kind: nothing after a bind
					// variable, "')" after v('...', a period after &..., and # after #....
					switch (substitutionToken.type) {
						case BIND_VARIABLE: {
							builder.insertText(match);
							break;
						}
						case PLSQL_ARG: {
							builder.insertText(match+"')");
							break;
						}
						case SUBSTITUTION: {
							builder.insertText(match+".");
							break;
						}
						case TEMPLATE_SUBSTITUTION: {
							builder.insertText(match+"#");
							break;
						}
					}
					results.add(builder.build());
				});
			}
		}
		return results;
	}
	private enum SubstitutionType { BIND_VARIABLE, PLSQL_ARG, SUBSTITUTION, TEMPLATE_SUBSTITUTION };

	/**
	 * Appends "name: " and a placeholder, and returns the last tab stop used so callers can keep
	 * numbering. Starting at 1, a plain property "label" writes "label: $2" and returns 2.
	 * Suggestions qualified with a group are wrapped in "group {" and "}", and child values become
	 * a choice placeholder such as ${2|A,B|}.
	 */
	private int addPropertyToSnippet(StringBuilder stringBuilder, int startTabStop, APEXLangSuggestion suggestion) {
		int tabStop = startTabStop;
		String groupName = "";
		String propName = suggestion.getValue();
		boolean addGroup = false;
		SuggestionType suggestionType = suggestion.getType();
		if (suggestionType == SuggestionType.PROPERTY_IN_NEW_GROUP
				|| suggestionType == SuggestionType.PROPERTY_IN_EXISTING_GROUP) {
			int dotPos = propName.indexOf(".");
			groupName = propName.substring(0, dotPos);
			propName = propName.substring(dotPos + 1);
			addGroup = true;
			stringBuilder.append(groupName).append(" {\n\t");
		}
		stringBuilder.append(propName).append(": ");
		if (suggestion.getChildren().isEmpty()) {
			Property property = suggestion.getProperty();
			PropertyType propertyType = null;
			if (property != null) {
				propertyType = applicationState.getMetaMetaData().getPropertyTypes().get(property.getType());
			}
			if (propertyType != null) {
				// Multi-line code gets a fenced block tagged with the language; delimited
				// properties get brackets; anything else gets a bare placeholder.
				if (propertyType.getLanguage() != null && propertyType.isMultiLine()) {
					stringBuilder.append("```").append(propertyType.getLanguage()).append("\n\t$")
							.append(++tabStop).append("\n```");
				} else if (property.getMultiValueDelimiter() != null
						|| propertyType.getDefaultMultiValueDelimiter() != null) {
					stringBuilder.append("[").append("\n\t$").append(++tabStop).append("\n]");
				} else {
					stringBuilder.append("$").append(++tabStop);
				}
			} else {
				stringBuilder.append("$").append(++tabStop);
			}
		} else {
			stringBuilder.append("${").append(++tabStop);
			String sep = "|";
			for (APEXLangSuggestion sub : suggestion.getChildren()) {
				stringBuilder.append(sep).append(sub.getValue());
				sep = ",";
			}
			stringBuilder.append("|}");
		}
		if (addGroup) {
			stringBuilder.append("\n}");
		}

		return tabStop;
	}

	/**
	 * The outline keeps the structural nodes and drops name and value detail nodes, plus nodes for
	 * parameters that are not in the source or that are external identifiers. The cloned root's
	 * top-level children are returned.
	 */
	public List<APEXLangDocumentNode> getOutlineNodes() {
		final Set<NodeType> skip = Set.of(
			NodeType.COMPONENT_NAME,
			NodeType.GROUP_NAME,
			NodeType.PROPERTY_NAME,
			NodeType.PROPERTY_VALUE
		);
		APEXLangDocumentNode clonedRoot = getRootNode().clone(node -> {
			boolean skipNode = node.nodeType() != null
				&& ( skip.contains(node.nodeType())
					|| (node.componentParameter() != null && !node.componentParameter().isInSource())
					|| (node.componentParameter() != null && node.componentParameter().isExternalIdentifier())
				);
			return !skipNode;
		});
		return clonedRoot.children();
	}

	/**
	 * Rewrites each opening ``` fence to carry the language of the node found at the start of the
	 * next line, leaving closing fences unchanged. Text after the fence on an opening line is
	 * dropped and replaced by that language, or by nothing when the node has none.
	 */
	public String addLanguageTags() {
		boolean addLanguages = true;
		final StringBuilder stringBuilder = new StringBuilder();
		boolean inMLT = false;
		// Splitting without a limit drops trailing empty strings, so a single trailing newline is
		// added back at the end.
		String[] lines = text.split("\n");
		for (int lineNo = 0; lineNo < lines.length; lineNo++) {
			String line = lines[lineNo];
			int mltPos = line.indexOf("```");
			if (mltPos >= 0) {
				inMLT = !inMLT;
				if (inMLT) {
					// lineNo is 0-based, so adding 2 gives the 1-based number of the line after
					// the fence, where the embedded code starts.
					int offset = getOffset(lineNo + 2, 0);
					String lang = "";
					if (addLanguages) {
						APEXLangDocumentNode node = getNodeAtOffset(offset);
						String language = node.language();
						if (language != null) {
							lang = language;
						}
					}
					line = line.substring(0, mltPos + 3) + lang;
				}
			}
			stringBuilder.append(line);
			if (lineNo < lines.length - 1) {
				stringBuilder.append("\n");
			}
		}
		if (text.endsWith("\n")) {
			stringBuilder.append("\n");
		}

		return stringBuilder.toString();
	}

	/**
	 * A null status returns errors and warnings together. Errors include the import errors
	 * recorded for this file's path relative to the application, and every alert is converted
	 * through the application state.
	 */
	public List<APEXLangMessage> getMessages(Status status) {
		List<APEXLangAlert> errors = new ArrayList<>();
		if (status == Status.Error || status == null) {
			for (APEXLangAlert alert : compilationResult.getErrors()) {
				errors.add(alert);
			}
			List<APEXLangSyntaxError> importErrors = applicationState.getImportErrors(applicationState.getRelativeFilePath(uri.getPath()));
			if (importErrors.size() > 0) {
				errors.addAll(importErrors);
			}
		}
		if (status == Status.Warning || status == null) {
			for (APEXLangWarning warning : compilationResult.getWarnings()) {
				errors.add(warning);
			}
		}
		return errors.stream().map(alert -> applicationState.convertAlertToMessage(alert))
				.collect(Collectors.toUnmodifiableList());
	}

	/**
	 * Handles only component type, component name, property name and property value nodes, and
	 * compiles the whole application so that the given open file texts are used.
	 */
	public List<APEXLangLocation> getReferences(int offset, Map<URI, String> openFiles) {
		List<APEXLangLocation> references = new ArrayList<>();
		APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);
		if (nodeAtOffset.nodeType() == NodeType.COMPONENT_TYPE
			|| nodeAtOffset.nodeType() == NodeType.COMPONENT_NAME
			|| nodeAtOffset.nodeType() == NodeType.PROPERTY_NAME
			|| nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE) {
			// The open files passed in supply the text for those URIs, so references also reflect
			// unsaved edits.
			APEXLangCompilationResult result = applicationState.compileApplication(openFiles);

			// A value that references a component is replaced by a COMPONENT_NAME node for the
			// referenced component's identifier. It is found by matching the file of the
			// referenced location and the external identifier value, so the search below collects
			// every reference to that component.
			if (nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE && nodeAtOffset.parent().nodeType() == NodeType.LOV_PROPERTY) {
				// check for a component property
				Property property = nodeAtOffset.parent().property();
				if (isComponentReference(property)) {
					APEXLangLocation loc = getReferencedLocationAt(offset);
					if (loc != null) {
						outer: for (Component component : result.getComponentsParameters()) {
							if (applicationState.getUri(component.getFilename()).toString().equals(loc.path())) {
								String externalIdentifierPropertyId = component.getExternalIdentifierPropertyId();
								for (Map.Entry<String, ComponentParameter> entry : component.getParameters().entrySet()) {
									String propId = entry.getKey();
									ComponentParameter param = entry.getValue();
									property = param.getProperty();
									if (propId.equals(externalIdentifierPropertyId) &&
											param.getValue().equals(nodeAtOffset.componentParameter().getValue())) {
										nodeAtOffset = APEXLangDocumentNode.builder()
												.component(component).componentParameter(entry.getValue())
												.nodeType(NodeType.COMPONENT_NAME).property(property)
												.propertyId(propId).build();
										break outer;
									}
								}
							}
						}
					}
				}
			}

			// For a component name, the declaration itself is reported first, followed by each
			// parameter whose LOV points at that component type and holds the same value.
			if (nodeAtOffset.nodeType() == NodeType.COMPONENT_NAME) {
				addToReferences(references, nodeAtOffset.component(), nodeAtOffset.componentParameter());
			}
			for (Component component : result.getComponentsParameters()) {
				for (Map.Entry<String, ComponentParameter> entry : component.getParameters().entrySet()) {
					ComponentParameter componentParameter = entry.getValue();
					Property property = componentParameter.getProperty();
					LOV lov = property.getLov();
					switch (nodeAtOffset.nodeType()) {
						case COMPONENT_NAME: {
							if (lov != null && lov.getComponentTypeId() != null
									&& lov.getComponentTypeId().equals(nodeAtOffset.component().getTypeId())) {
								if (componentParameter.getValue() != null
										&& componentParameter.getValue().equals(nodeAtOffset.componentParameter().getValue())) {
									addToReferences(references, component, componentParameter);
								}
							}
							break;
						}
						case LOV_PROPERTY: {
							if (lov != null && lov.getValues() != null && !lov.getValues().isEmpty()) {
								if (nodeAtOffset.property().getLov() == lov) {
									if (componentParameter.getValue().equals(nodeAtOffset.componentParameter().getValue())) {
										addToReferences(references, component, componentParameter);
									}
								}
							}
							break;
						}
						// A property name matches parameters of the same property with the same
						// value, and the key range is reported instead of the value range.
						case PROPERTY_NAME: {
							if (nodeAtOffset.property().equals(property)) {
								if (componentParameter.getValue().equals(nodeAtOffset.componentParameter().getValue())) {
									addToReferences(references, component, componentParameter, true);
								}
							}
							break;
						}
						// A property value matches any parameter whose property has the same type
						// and the same value.
						case PROPERTY_VALUE: {
							if (nodeAtOffset.property().getType().equals(property.getType())) {
								if (componentParameter.getValue().equals(nodeAtOffset.componentParameter().getValue())) {
									addToReferences(references, component, componentParameter);
								}
							}
							break;
						}
					}
				}
			}
		}
		return references;
	}

	/**
	 * Returns the editable part of a component name or of a component reference value; any other
	 * node gives null.
	 */
	public APEXLangRange getRenameRangeAtOffset(int offset) {
		APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);

		Integer startOffset = null;
		Integer endOffset = null;
		if (nodeAtOffset.nodeType() == NodeType.COMPONENT_NAME) {
			startOffset = nodeAtOffset.startOffset();
			endOffset = nodeAtOffset.endOffset();
		} else if (nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE && nodeAtOffset.parent().nodeType() == NodeType.LOV_PROPERTY) {
			Property property = nodeAtOffset.property();
			if (isComponentReference(property)) {
				startOffset = nodeAtOffset.startOffset();
				endOffset = nodeAtOffset.endOffset();
				final String text = this.text;
				// A reference value is renamable only when it starts with "@" but not "@/". The
				// "@" is excluded, so "@myRegion" at 300 to 309 gives a range from 301 to 309.
				if (text.substring(startOffset, startOffset+1).equals("@") &&
						!text.substring(startOffset, startOffset+2).equals("@/")) {
					startOffset++;
				} else {
					startOffset = null;
					endOffset = null;
				}
			}
		}
		if (startOffset != null && endOffset != null) {
			Position start = getPosition(startOffset);
			Position end = getPosition(endOffset);
			return APEXLangRange.of(start.getLine() - 1, start.getCharacter(),
					end.getLine() - 1, end.getCharacter());
		}
		return null;
	}

	/**
	 * Builds a "path:line" key for the identifier's own line, from the referenced location or from
	 * a component name under the cursor. An empty key matches no reference, because reference keys
	 * always contain a colon.
	 */
	public List<APEXLangLocation> getRenameLocations(int offset, Map<URI, String> openFiles) {
		APEXLangLocation idLocation = getReferencedLocationAt(offset);
		List<APEXLangLocation> refs = getReferences(offset, openFiles);
		String idLine;
		if (idLocation == null) {
			APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);
			if (nodeAtOffset.nodeType() == NodeType.COMPONENT_NAME) {
				int line = nodeAtOffset.range().start().line();
				idLine = uri.toString() + ":" + line;
			} else {
				idLine = "";
			}
		} else {
			idLine = idLocation.path() + ":" + idLocation.range().start().line();
		}
		List<APEXLangLocation> ret = new ArrayList<>();
		refs.forEach(identifierLocation -> {
			String refLine = identifierLocation.path() + ":" + identifierLocation.range().start().line();
			int charOffset = 0;
			if (!refLine.equals(idLine)) {
				// skip the leading reference character for locations other than the identifier itself
				charOffset = 1;
			}
			APEXLangRange range = APEXLangRange.of(
				identifierLocation.range().start().line(),
				identifierLocation.range().start().character() + charOffset,
				identifierLocation.range().end().line(),
				identifierLocation.range().end().character()
			);
			ret.add(APEXLangLocation.builder().path(identifierLocation.path()).range(range).build());
		});
		return ret;
	}

	/**
	 * Range lines are 0-based, hence the plus one. A new name that needs quotes and lacks them is
	 * quoted, so a]b becomes "a]b". When the old name was quoted and its checked text would not
	 * need quotes, the new name is quoted too, keeping the existing style.
	 */
	public String sanitizeName(String newName, APEXLangRange range) {
		int startOffset = getOffset(range.start().line()+1, range.start().character());
		int endOffset = getOffset(range.end().line()+1, range.end().character());
		String oldName = text.substring(startOffset, endOffset);
		String sanitizedName;
		if (!valueIsQuoted(newName) && valueNeedsQuotes(newName)) {
			sanitizedName = "\"" + newName + "\"";
		} else {
			sanitizedName = newName;
		}
		if (valueIsQuoted(sanitizedName)) {
			return sanitizedName;
		}
		if (valueIsQuoted(oldName) && !valueNeedsQuotes(oldName.substring(1, oldName.length() - 2))) {
			return "\"" + sanitizedName + "\"";
		}
		return sanitizedName;
	}

	private boolean valueIsQuoted(String newName) {
		// The length check keeps a lone double quote from counting as a quoted value.
		return newName.startsWith("\"") && newName.endsWith("\"") && newName.length() > 1;
	}

	/**
	 * Values that are not already quoted need quotes when they start or end with a quote, or
	 * contain "]", "```" or "//".
	 */
	private boolean valueNeedsQuotes(String newName) {
		return !valueIsQuoted(newName) && (
			newName.startsWith("\"")
			|| newName.endsWith("\"")
			|| newName.contains("]")
			|| newName.contains("```")
			|| newName.contains("//")
		);
	}

	/**
	 * Turns the value's offsets into columns relative to the parameter's own line and column, so
	 * it assumes the value is on that line. With column 4, a parameter starting at 100 and a value
	 * from 110 to 115, it gives characters 14 to 19.
	 */
	private APEXLangRange getValueRange(ComponentParameter componentParameter) {
		return APEXLangRange.of(
			componentParameter.getLine() - 1,
			componentParameter.getColumn() + componentParameter.getValueRange().getStart() - componentParameter.getRange().getStart(),
			componentParameter.getLine() - 1,
			componentParameter.getColumn() + componentParameter.getValueRange().getEnd() - componentParameter.getRange().getStart()
		);
	}

	private APEXLangRange getKeyRange(ComponentParameter componentParameter) {
		return APEXLangRange.of(
			componentParameter.getLine() - 1,
			componentParameter.getColumn() + componentParameter.getKeyRange().getStart() - componentParameter.getRange().getStart(),
			componentParameter.getLine() - 1,
			componentParameter.getColumn() + componentParameter.getKeyRange().getEnd() - componentParameter.getRange().getStart()
		);
	}

	private void addToReferences(List<APEXLangLocation> references, Component component, ComponentParameter componentParameter) {
		addToReferences(references, component, componentParameter, false);
	}

	/**
	 * The key flag selects the key range, which property name references use; all other references
	 * use the value range.
	 */
	private void addToReferences(List<APEXLangLocation> references, Component component, ComponentParameter componentParameter, boolean key) {
		APEXLangRange range = key ? getKeyRange(componentParameter) : getValueRange(componentParameter);
		final String path = applicationState.getUri(component.getFilename()).toString();
		APEXLangLocation loc = APEXLangLocation.builder().path(path).range(range).build();
		references.add(loc);
	}

	/**
	 * True only when the property has an LOV whose type value is "COMPONENT"; a missing LOV or
	 * type gives false.
	 */
	private boolean isComponentReference(Property property) {
		LOV lov = property.getLov();
		LOV.LOVType lovType = lov == null ? null : lov.getType();
		String value = lovType == null ? null : lovType.getValue();
		return "COMPONENT".equals(value);
	}

	/**
	 * Converts absolute offsets to a range with 0-based lines, keeping getPosition's columns. A
	 * null range passes through as null.
	 */
	private APEXLangRange convertRange(Range range) {
		if (range != null) {
			Position start = getPosition(range.getStart());
			Position end = getPosition(range.getEnd());
			return APEXLangRange.of(
				start.getLine() - 1,
				start.getCharacter(),
				end.getLine() - 1,
				end.getCharacter()
			);
		}
		return null;
	}

	/**
	 * Hover text is produced only for complete substitution tokens. The token is normalised to its
	 * definition key first, so lookups and the reported range use that key's spelling.
	 */
	public APEXLangHoverItem getHoverItem(int offset) {
		APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);
		SubstitutionToken substitutionToken = getSubstitutionToken(nodeAtOffset, offset);

		if (substitutionToken != null && substitutionToken.complete) {
			substitutionToken.token = applicationState.getApexSubstitutionDefinitionKey(substitutionToken.token);
			String contents = null;
			// A template token equal to DEFAULT is described with the title of the component type
			// its template option refers to; any other token uses its own message when it is
			// defined.
			if (substitutionToken.type == SubstitutionType.TEMPLATE_SUBSTITUTION && DEFAULT.equals(substitutionToken.token)) {
				String templateType = getDefaultTemplateOptionType(nodeAtOffset);
				if (templateType != null) {
					contents = ApexLangMessages.format(DEFAULT, templateType);
				}
			} else if (substitutionToken.type != null && applicationState.getApexSubstitutionDefinitions().containsKey(substitutionToken.token)) {
				contents = ApexLangMessages.get(substitutionToken.token);
			}
			if (contents != null) {
				Position startPos = getPosition(substitutionToken.startOffset);
				Position endPos = getPosition(substitutionToken.startOffset + substitutionToken.token.length());
				// Both line and character are reduced by one when building the hover range.
				APEXLangRange range = APEXLangRange.builder()
					.start(APEXLangPosition.builder().line(startPos.getLine() - 1).character(startPos.getCharacter() - 1).build())
					.end(APEXLangPosition.builder().line(endPos.getLine() - 1).character(endPos.getCharacter() -1 ).build())
					.build();
				return APEXLangHoverItem.builder().range(range).markdownText(contents).build();
			}
		}

		return null;
	}

	/**
	 * Works only inside string-typed PROPERTY_VALUE or ARRAY_PROPERTY nodes. The text is split
	 * into single-character delimiters and words, tokens[0] to [3] keep the last four
	 * non-whitespace tokens up to the cursor, and tokens[4] and [5] keep the next two. tokens[2]
	 * decides the kind and tokens[3] is the name.
	 */
	private SubstitutionToken getSubstitutionToken(APEXLangDocumentNode nodeAtOffset, int offset) {

		SubstitutionToken substitutionToken = null;
		if (nodeAtOffset != null && nodeAtOffset.range() != null
				 && (nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE || nodeAtOffset.nodeType() == NodeType.ARRAY_PROPERTY)) {
			Property property = nodeAtOffset.property();
			if (property != null) {
				String dataType = metaMetaData.getPropertyTypes().get(property.getType()).getDataType();
				if (dataType.equals("string")) {
					int start = nodeAtOffset.startOffset();
					int end = nodeAtOffset.endOffset();
					String nodeString = text.substring(start, end);
					// Delimiters are returned as tokens of one character each, so a whitespace
					// token is always a single character and the \s test catches it. Underscores
					// are not delimiters, so P1_X stays one token.
					StringTokenizer tokenizer = new StringTokenizer(nodeString, " \t\n\r:;.,<>{}[]()~'\"&^%#@!+-=*/", true);
					int pos = start;
					String[] tokens = new String[] { "", "", "", "", "", "" };
					// Stops as soon as the consumed text reaches the cursor or the node end, so
					// the token under the cursor is the last one shifted in.
					while (tokenizer.hasMoreTokens() && pos < offset && pos < end) {
						String token = tokenizer.nextToken();
						pos += token.length();
						if (!token.matches("\\s")) {
							// shift tokens
							tokens[0] = tokens[1];
							tokens[1] = tokens[2];
							tokens[2] = tokens[3];
							tokens[3] = token;
						}
					}

					// load up tokens that follow the current position to see if we have a complete bind variable
					for (int i = 4; i < 6 && tokenizer.hasMoreTokens(); ) {
						String token = tokenizer.nextToken();
						if (!token.matches("\\s")) {
							tokens[i++] = token;
						}
					}

					SubstitutionType type = null;
					boolean complete = false;
					// Examples: ":APP_USER" is a bind variable; v('P1_X') fills [0] to [5] as v (
					// ' P1_X ' ), a complete PL/SQL argument; "&APP_ID." and "#DEFAULT#" are
					// complete when the closing period or # follows.
					if (":".equals(tokens[2])) {
						type = SubstitutionType.BIND_VARIABLE;
						complete = true;
					} else if (( "V".equals(tokens[0].toUpperCase(Locale.ROOT)) || "NV".equals(tokens[0].toUpperCase(Locale.ROOT)) ) && "(".equals(tokens[1]) && "'".equals(tokens[2])) {
						type = SubstitutionType.PLSQL_ARG;
						if ("'".equals(tokens[4]) && ")".equals(tokens[5])) {
							complete = true;
						}
					} else if ("&".equals(tokens[2])) {
						type = SubstitutionType.SUBSTITUTION;
						if (".".equals(tokens[4])) {
							complete = true;
						}
					} else if ("#".equals(tokens[2])) {
						type = SubstitutionType.TEMPLATE_SUBSTITUTION;
						if ("#".equals(tokens[4])) {
							complete = true;
						}
					}

					if (type != null) {
						substitutionToken = new SubstitutionToken();
						substitutionToken.token = tokens[3];
						// pos is the end of the last token consumed, so subtracting the name's
						// length gives its start offset.
						substitutionToken.startOffset = pos - substitutionToken.token.length();
						substitutionToken.type = type;
						substitutionToken.complete = complete;
					}
				}
			}
		}

		return substitutionToken;
	}

	/**
	 * Finds the id of the node's property by identity in the metadata, then follows the component
	 * property's first parent property to its LOV component type. It returns that type's English
	 * singular title, or null when any step is missing.
	 */
	private String getDefaultTemplateOptionType(APEXLangDocumentNode nodeAtOffset) {
		String propertyId = metaMetaData.getProperties().keySet().stream()
				.filter(k -> metaMetaData.getProperties().get(k) == nodeAtOffset.property())
				.findFirst().orElse(null);
		if (propertyId != null) {
			ComponentProperty componentProperty = nodeAtOffset.component().getComponentType().getProperties().get(propertyId);
			Parents[] parents = componentProperty == null ? null : componentProperty.getParents();
			String par0propId = parents == null || parents.length == 0 ? null : parents[0].getPropertyId();
			Property par0prop = par0propId == null ? null : metaMetaData.getProperties().get(par0propId);
			String compTypeId = par0prop == null ? null : par0prop.getLov().getComponentTypeId();
			ComponentType componentType = compTypeId == null ? null : metaMetaData.getComponentTypes().get(compTypeId);
			return componentType == null ? null : componentType.getTitle().getSingular().get("en");
		}

		return null;
	}

	/**
	 * Result of getSubstitutionToken: the name, its start offset, its kind, and whether the
	 * closing syntax follows.
	 */
	private static class SubstitutionToken {
		String token;
		int startOffset;
		SubstitutionType type;
		boolean complete;
	}

	/**
	 * Quick fixes come from diagnostics on the first line of the range; refactors come from the
	 * node at the range start. A null or empty filter asks for both.
	 */
	public List<APEXLangCodeActionItem> getCodeActionItems(APEXLangRange range, List<String> only) {
		ArrayList<APEXLangCodeActionItem> results = new ArrayList<>();

		if (acceptableActionType(only, QUICKFIX)) {
			List<APEXLangMessage> diagnostics = getMessages(null);
			if (diagnostics != null && !diagnostics.isEmpty()) {
				for (APEXLangMessage diagnostic : diagnostics) {
					if (diagnostic.startLine() != range.start().line()) {
						continue;
					}

					// Case fixes replace the text from the colon to the end of the line. A line "
					// type: Foo" starting at 40 gives colonPos 6 and range 46 to 51, and ": Foo"
					// becomes ": foo".
					if (diagnostic.errorType() == ErrorType.VALUE_NOT_LOWERCASE || diagnostic.errorType() == ErrorType.VALUE_NOT_UPPERCASE) {
						Integer startLine = offsets.get(range.start().line());
						// One before the next line's start is the newline position, so the range
						// ends before the line break.
						int endLine = offsets.get(range.start().line() + 1).intValue() - 1;
						String line =  text.substring(startLine,endLine);

						int colonPos = line.indexOf(":");
						if (colonPos > 0) {
							final String originalText = text.substring(startLine + colonPos, endLine);
							final Range valueRange = new Range(startLine + colonPos, endLine);

							final String newText;
							final String title;
							if (diagnostic.errorType() == ErrorType.VALUE_NOT_LOWERCASE) {
								newText = originalText.toLowerCase(Locale.ROOT);
								title = ApexLangMessages.get("REPLACE_WITH_LOWERCASE");
							} else {
								newText = originalText.toUpperCase(Locale.ROOT);
								title = ApexLangMessages.get("REPLACE_WITH_UPPERCASE");
							}

							APEXLangFileUpdate edit = APEXLangFileUpdate
									.builder()
									.uri(uri)
									.version(version)
									.updateType(UpdateType.EDIT)
									.range(convertRange(valueRange))
									.text(newText)
									.build();

							APEXLangCodeActionItem updateItem = APEXLangCodeActionItem
									.builder()
									.title(title)
									.kind(QUICKFIX)
									.addUpdate(edit)
									.build();

							results.add(updateItem);
						}
					} else if (APEXLangCompiler.PAGE_ALIAS_DOES_NOT_MATCH.equals(diagnostic.message())
							|| APEXLangCompiler.PAGE_NUMBER_DOES_NOT_MATCH.equals(diagnostic.message())) {
						// Page mismatches offer a file rename to the expected name, plus an edit
						// that sets the page number or alias in the source to the one in the file
						// name; the alias is upper-cased.
						PageInfo pageInfo = getPageInfo();
						if (pageInfo != null && pageInfo.pageNumberNode != null) {
							final String newName = getExpectedFilename(pageInfo);
							APEXLangFileUpdate rename = APEXLangFileUpdate
									.builder()
									.uri(uri)
									.updateType(UpdateType.RENAME)
									.newUri(uri.resolve(newName))
									.build();
							APEXLangCodeActionItem renameFileItem = APEXLangCodeActionItem
									.builder()
									.title(ApexLangMessages.get("RENAME_FILE"))
									.kind(QUICKFIX)
									.addUpdate(rename)
									.build();
							results.add(renameFileItem);
							if (APEXLangCompiler.PAGE_NUMBER_DOES_NOT_MATCH.equals(diagnostic.message())) {
								APEXLangFileUpdate edit = APEXLangFileUpdate
										.builder()
										.uri(uri)
										.version(version)
										.updateType(UpdateType.EDIT)
										.range(pageInfo.pageNumberNode.range())
										.text(pageInfo.pageNumberInFileName.toString())
										.build();
								APEXLangCodeActionItem updateItem = APEXLangCodeActionItem
										.builder()
										.title(ApexLangMessages.get("UPDATE_PAGE_NUMBER"))
										.kind(QUICKFIX)
										.addUpdate(edit)
										.build();
								results.add(updateItem);
							} else if (APEXLangCompiler.PAGE_ALIAS_DOES_NOT_MATCH.equals(diagnostic.message())) {
								APEXLangFileUpdate edit = APEXLangFileUpdate
										.builder()
										.uri(uri)
										.version(version)
										.updateType(UpdateType.EDIT)
										.range(pageInfo.pageAliasNode.range())
										.text(pageInfo.pageAliasInFileName.toUpperCase(Locale.ROOT))
										.build();
								APEXLangCodeActionItem updateItem = APEXLangCodeActionItem
										.builder()
										.title(ApexLangMessages.get("UPDATE_PAGE_ALIAS"))
										.kind(QUICKFIX)
										.addUpdate(edit)
										.build();
								results.add(updateItem);
							}
						}
					}
				}
			}
		}

		if (acceptableActionType(only, REFACTOR)) {
			int offset = getOffset(range.start().line() + 1, range.start().character());
			APEXLangDocumentNode node = getNodeAtOffset(offset);
			// Extraction is offered for inline code whose range spans more than two lines, and
			// inlining for file references. Only the offset is sent; the edits are computed later
			// in codeActionResolve.
			if (node.language() != null && (node.range().end().line() - node.range().start().line()) > 2) {
				APEXLangCodeActionItem outlineAction = APEXLangCodeActionItem
						.builder()
						.title(ApexLangMessages.get("EXTRACT_EMBEDDED"))
						.kind(REFACTOR)
						.resolveData(EXTRACT_EMBEDDED_KEY + offset)
						.build();
				results.add(outlineAction);
			} else if (node.languageFileRef()) {
				APEXLangCodeActionItem outlineAction = APEXLangCodeActionItem
						.builder()
						.title(ApexLangMessages.get("INLINE_EMBEDDED"))
						.kind(REFACTOR)
						.resolveData(INLINE_EMBEDDED_KEY + offset)
						.build();
				results.add(outlineAction);

			}

		}

		return results;
	}

	/**
	 * Parses the offset back from the resolve data and rechecks the node, returning null when it
	 * no longer qualifies.
	 */
	public APEXLangCodeActionItem codeActionResolve(APEXLangCodeActionItem incomplete) {
		String resolveData = incomplete.resolveData();
		if (resolveData != null && resolveData.startsWith(EXTRACT_EMBEDDED_KEY)) {
			int offset = Integer.parseInt(resolveData.substring(EXTRACT_EMBEDDED_KEY.length()));
			APEXLangDocumentNode node = getNodeAtOffset(offset);
			if (node.language() != null && !node.languageFileRef() && (node.range().end().line() - node.range().start().line()) > 2) {
				// create a new file, and have the parameter reference it
				final String extension;
				if (node.language().equals(PLSQL_LANGUAGE)) {
					extension = PLSQL_FILE_EXTENSION;
				} else if (node.language().startsWith(JAVASCRIPT_LANGUAGE)) {
					extension = JAVASCRIPT_FILE_EXTENSION;
				} else {
					extension = node.language();
				}

				// The new file name is the owning file name without its extension plus the
				// capitalised property name, followed by the language extension. Names already in
				// the directory are skipped.
				String owningFilename = Path.of(uri).toFile().getName();
				if (owningFilename.indexOf(".") > 0) {
					owningFilename = owningFilename.substring(0, owningFilename.lastIndexOf("."));
				}

				final String propName = node.parent().name();
				final String prefix = owningFilename
						+ propName.substring(0, 1).toUpperCase(Locale.ROOT) + propName.substring(1);
				final List<String> existingFiles = Arrays.stream(Path.of(uri).getParent().toFile().list())
						.collect(Collectors.toUnmodifiableList());
				// Because suffix is pre-incremented, the first numbered name is 02: for
				// p00010.apx, property "source" and PL/SQL, the candidates are p00010Source.pls,
				// then p00010Source02.pls.
				int suffix = 1;
				String filename = prefix + "." + extension;

				while (existingFiles.contains(filename)) {
					filename = prefix + String.format("%02d", ++suffix) + "." + extension;
				}

				final String newPropNameValue = node.property().getName() + "File: " + filename;
				final URI newUri = uri.resolve(filename);


				// Three updates are made in order: create the file, insert the code at its start
				// as version 1, then replace this property's range with "nameFile: filename".
				return APEXLangCodeActionItem
					.builder()
					.title(incomplete.title())
					.kind(incomplete.kind())
					.addUpdate(APEXLangFileUpdate
						.builder()
						.uri(newUri)
						.updateType(UpdateType.CREATE)
						.build())
					.addUpdate(APEXLangFileUpdate
						.builder()
						.uri(newUri)
						.version(1)
						.updateType(UpdateType.EDIT)
						.range(APEXLangRange.of(0, 0, 0, 0))
						.text(node.componentParameter().getValue())
						.build())
					.addUpdate(APEXLangFileUpdate
						.builder()
						.uri(uri)
						.version(version)
						.updateType(UpdateType.EDIT)
						.range(node.parent().range())
						.text(newPropNameValue)
						.build())
					.build();
			}
		} else if (resolveData != null && resolveData.startsWith(INLINE_EMBEDDED_KEY)) {
			int offset = Integer.parseInt(resolveData.substring(INLINE_EMBEDDED_KEY.length()));
			APEXLangDocumentNode node = getNodeAtOffset(offset);
			if (node.languageFileRef()) {
				// embed the file content in line under the parameter reference
				Path baseDir = Path.of(uri.resolve(".")).normalize();
				Path contentFilePath = baseDir.resolve(node.parent().detail()).normalize();
				File contentFile = contentFilePath.toFile();
				if (contentFilePath.startsWith(baseDir) && contentFile.exists()) {
					List<String> lines;
					try {
						lines = Files.readAllLines(contentFilePath);
					} catch (IOException e) {
						// A read failure leaves lines null, so no action is returned.
						lines = null;
					}

					if (lines != null) {
						APEXLangRange range = convertRange(node.componentParameter().getRange());
						// Code lines are indented four past the parameter's start column; since
						// the column is never negative, the format width is at least four.
						int indent = range.start().character() + 4;
						String padding = String.format("%" + indent + "s", "");
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(node.property().getName()).append(": ```").append(node.language()).append("\n");
						for (String line : lines) {
							stringBuilder.append(padding).append(line).append("\n");
						}
						stringBuilder.append(padding).append("```");

						// Two updates: delete the referenced file, then replace the property's
						// range with an inline fenced block holding its lines.
						return APEXLangCodeActionItem
							.builder()
							.title(incomplete.title())
							.kind(incomplete.kind())
							.addUpdate(APEXLangFileUpdate
								.builder()
								.uri(contentFilePath.toUri())
								.updateType(UpdateType.DELETE)
								.build())
							.addUpdate(APEXLangFileUpdate
								.builder()
								.uri(uri)
								.version(version)
								.updateType(UpdateType.EDIT)
								.range(node.parent().range())
								.text(stringBuilder.toString())
								.build())
							.build();
					}
				}

			}
		}
		return null;
	}

	/**
	 * Page number and alias as they appear in the file name and in the source, plus the nodes
	 * whose ranges quick fixes edit.
	 */
	private class PageInfo  {
		private Integer pageNumberInFileName;
		private Integer pageNumberInSource;
		private String pageAliasInFileName;
		private String pageAliasInSource;
		private APEXLangDocumentNode pageNumberNode;
		private APEXLangDocumentNode pageAliasNode;
	}

	/**
	 * Returns null unless a page id was parsed. The number node is the page's COMPONENT_NAME
	 * child. The alias node is found by locating the node at the alias parameter's position and
	 * taking its sibling PROPERTY_VALUE. The file name is matched against the compiler's page file
	 * name pattern: group 1 is the number and group 2 the alias.
	 */
	private PageInfo getPageInfo() {
		Integer pageInSource = getPageId();

		if (pageInSource != null) {
			PageInfo info = new PageInfo();
			info.pageNumberInSource = pageInSource;
			if (rootNode.children().size() == 1) {

				APEXLangDocumentNode pageNode = rootNode.children().get(0);
				info.pageNumberNode = pageNode.children().stream()
						.filter(child -> child.nodeType() == NodeType.COMPONENT_NAME)
						.findFirst().orElse(null);

				ComponentParameter aliasComParam = pageNode.component().getParameters().get(pageAliasPropertyId);
				if (aliasComParam != null) {
					APEXLangDocumentNode aliasNode = getNodeAtOffset(getOffset(aliasComParam.getLine(), aliasComParam.getColumn()));
					info.pageAliasNode = aliasNode.parent().children().stream()
							.filter(child -> child.nodeType() == NodeType.PROPERTY_VALUE)
							.findFirst().orElse(null);
					info.pageAliasInSource = info.pageAliasNode == null ? null : info.pageAliasNode.name();
				}
			}

			String filename = Path.of(uri).getFileName().toString();
			java.util.regex.Matcher matcher = APEXLangCompiler.PAGE_FILENAME_PATTERN.matcher(filename);
			if (matcher.matches()) {
				try {
					info.pageNumberInFileName = Integer.parseInt(matcher.group(1));
				} catch (NumberFormatException nfe) {
				}
				info.pageAliasInFileName = matcher.group(2);
			}

			return info;
		}

		return null;
	}

	/**
	 * Pads the page id to five digits and adds the lower-cased alias when the source has one: page
	 * 10 with alias "Home" gives p00010-home.apx, and ids of five or more digits stay as written.
	 */
	private String getExpectedFilename(PageInfo pageInfo) {
		Integer pageId = getPageId();
		String pageIdString = pageId.toString();
		if (pageIdString.length() < 5) {
			pageIdString = String.format("%05d", pageId);
		}
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("p").append(pageIdString);
		if (pageInfo.pageAliasInSource != null) {
			stringBuilder.append("-").append(pageInfo.pageAliasInSource.toLowerCase(Locale.ROOT));
		}
		stringBuilder.append(".apx");
		return stringBuilder.toString();
	}

	/**
	 * A null or empty filter accepts every action kind.
	 */
	private boolean acceptableActionType(List<String> only, String type) {
		return only == null || only.size() == 0 || only.contains(type);
	}

}
