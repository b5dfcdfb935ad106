/*
 * Builds a tree of nodes over regions of a text document. Each node carries a kind, an optional
 * component, component parameter and property, a range and start/end offsets, a name and detail,
 * and a language with a file-reference flag. A tree is assembled top-down through Builder:
 * newChild() registers child builders under a parent builder. A single build() on the root builder
 * then constructs the whole tree, links every child to its parent and orders siblings by start
 * offset. clone() makes a pruned copy that keeps only the nodes, with their subtrees, accepted by
 * a predicate.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import oracle.apexlang.core.Component;
import oracle.apexlang.core.ComponentParameter;
import oracle.apexlang.metametadata.Property;

public class APEXLangDocumentNode {

    public enum NodeType {
        COMPONENT,
        GROUP,
        TEXT_PROPERTY,
        NUMERIC_PROPERTY,
        BOOLEAN_PROPERTY,
        LOV_PROPERTY,
        ARRAY_PROPERTY,
        COMPONENT_TYPE,
        COMPONENT_NAME,
        GROUP_NAME,
        PROPERTY_NAME,
        PROPERTY_VALUE
    };

    private final NodeType nodeType;
    private final Component component;
    private final ComponentParameter componentParameter;
    private final String propertyId;
    private final Property property;
    private final APEXLangRange range;
    private final int startOffset;
    private final int endOffset;
    private final String name;
    private final String detail;
    private final String language;
    /**
     * Set only from the parent's Builder during construction, so a root built directly through
     * builder().build() has a null parent.
     */
    private final APEXLangDocumentNode parent;
    /**
     * Kept sorted by startOffset once constructed; callers only see an unmodifiable view, and only
     * clone() adds to it while assembling a copy.
     */
    private final List<APEXLangDocumentNode> children;
    private final boolean languageFileRef;

    public NodeType nodeType() {
        return nodeType;
    }

    Component component() {
        return component;
    }

    ComponentParameter componentParameter() {
        return componentParameter;
    }

    String propertyId() {
        return propertyId;
    }

    Property property() {
        return property;
    }

    public APEXLangRange range() {
        return range;
    }

    /**
     * Reads the same field as range(), and the builder's range and range2 setters write one shared
     * field, so whichever setter is called last wins.
     */
    @Deprecated
    public APEXLangRange range2() {
        return range;
    }

    public int startOffset() {
        return startOffset;
    }

    public int endOffset() {
        return endOffset;
    }

    public String name() {
        return name;
    }

    public String detail() {
        return detail;
    }

    public String language() {
        return language;
    }

    public boolean languageFileRef() {
        return languageFileRef;
    }

    /**
     * True only when language is exactly "sql" or "plsql" (case-sensitive) and the node is not a
     * file reference; a null language gives false because equals is called on the literals.
     */
    public boolean isOracleSql() {
        return ("sql".equals(language) || "plsql".equals(language)) && !languageFileRef;
    }

    public APEXLangDocumentNode parent() {
        return parent;
    }

    public List<APEXLangDocumentNode> children() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Builds this node and its whole subtree: each child builder gets this node as parent and is
     * built before the sort and the property check run.
     */
    private APEXLangDocumentNode(Builder builder) {
        this.nodeType = builder.nodeType;
        this.component = builder.component;
        this.componentParameter = builder.componentParameter;
        this.propertyId = builder.propertyId;
        this.property = builder.property;
        this.range = builder.range;
        this.startOffset = builder.startOffset;
        this.endOffset = builder.endOffset;
        this.name = builder.name;
        this.detail = builder.detail;
        this.language = builder.language;
        this.languageFileRef = builder.languageFileRef;
        this.parent = builder.parent;
        this.children = new ArrayList<>();
        // Child builders are built only here, so settings applied to a child builder after
        // newChild() but before the root's build() are included.
        builder.children.forEach(childBuilder -> this.children.add(childBuilder.parent(this).build()));
        // List.sort is stable, so children with equal start offsets keep the order in which
        // newChild() created them; e.g. offsets 40, 10, 10 become 10, 10, 40.
        children.sort(Comparator.comparingInt(o -> o.startOffset));
        // Invariant: property and propertyId are both set or both null; e.g. propertyId "id" with
        // no property throws. The check runs after the children are built, so a mismatch in any
        // descendant aborts the whole build.
        if ((property == null) != (propertyId == null)) {
            throw new IllegalStateException("property/propertyId mismatch");
        }
    }

    /**
     * Copies every field including parent but starts with no children, so a cloned node's parent()
     * returns the same node the source pointed to, not the clone.
     */
    private APEXLangDocumentNode(APEXLangDocumentNode node) {
        this.nodeType = node.nodeType;
        this.component = node.component;
        this.componentParameter = node.componentParameter;
        this.propertyId = node.propertyId;
        this.property = node.property;
        this.range = node.range;
        this.startOffset = node.startOffset;
        this.endOffset = node.endOffset;
        this.name = node.name;
        this.detail = node.detail;
        this.language = node.language;
        this.parent = node.parent;
        this.languageFileRef = node.languageFileRef;
        this.children = new ArrayList<>();
    }

    /**
     * Returns null when checkFn rejects this node, which drops its entire subtree even if
     * descendants would pass; otherwise copies the node and appends accepted child clones in their
     * existing sorted order.
     */
    APEXLangDocumentNode clone(Function<APEXLangDocumentNode,Boolean> checkFn) {
        APEXLangDocumentNode cloned = null;
        if (checkFn.apply(this)) {
            cloned = new APEXLangDocumentNode(this);
            for (APEXLangDocumentNode child : this.children) {
                APEXLangDocumentNode cloneChild = child.clone(checkFn);
                if (cloneChild != null) {
                    cloned.children.add(cloneChild);
                }
            }
        }
        return cloned;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private NodeType nodeType;
        private Component component;
        private ComponentParameter componentParameter;
        private String propertyId;
        private Property property;
        private APEXLangRange range;
        /**
         * Offsets default to 0 when not set, which sorts such a node ahead of siblings with
         * positive offsets.
         */
        private int startOffset;
        private int endOffset;
        private String name;
        private String detail;
        private String language;
        private boolean languageFileRef;
        private APEXLangDocumentNode parent;
        private final List<APEXLangDocumentNode.Builder> children = new ArrayList<>();

        private Builder() {
        }

        /**
         * Each call builds a fresh tree from the current settings and points the child builders'
         * parent at the newly built nodes.
         */
        public APEXLangDocumentNode build() {
            return new APEXLangDocumentNode(this);
        }

        /**
         * The returned builder stays registered here with no way to remove it, so it appears in
         * every tree this builder builds.
         */
        public APEXLangDocumentNode.Builder newChild() {
            APEXLangDocumentNode.Builder childBuilder = new APEXLangDocumentNode.Builder();
            this.children.add(childBuilder);
            return childBuilder;
        }

        private APEXLangDocumentNode.Builder parent(APEXLangDocumentNode parent) {
            this.parent = parent;
            return this;
        }

        public APEXLangDocumentNode.Builder nodeType(NodeType nodeType) {
            this.nodeType = nodeType;
            return this;
        }

        APEXLangDocumentNode.Builder component(Component component) {
            this.component = component;
            return this;
        }

        APEXLangDocumentNode.Builder componentParameter(ComponentParameter componentParameter) {
            this.componentParameter = componentParameter;
            return this;
        }

        APEXLangDocumentNode.Builder propertyId(String propertyId) {
            this.propertyId = propertyId;
            return this;
        }

        APEXLangDocumentNode.Builder property(Property property) {
            this.property = property;
            return this;
        }

        public APEXLangDocumentNode.Builder range(APEXLangRange range) {
            this.range = range;
            return this;
        }

        @Deprecated
        public APEXLangDocumentNode.Builder range2(APEXLangRange range) {
            this.range = range;
            return this;
        }

        public APEXLangDocumentNode.Builder startOffset(int startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        public APEXLangDocumentNode.Builder endOffset(int endOffset) {
            this.endOffset = endOffset;
            return this;
        }

        public APEXLangDocumentNode.Builder name(String name) {
            this.name = name;
            return this;
        }

        public APEXLangDocumentNode.Builder detail(String detail) {
            this.detail = detail;
            return this;
        }

        public APEXLangDocumentNode.Builder language(String language) {
            this.language = language;
            return this;
        }

        public APEXLangDocumentNode.Builder languageFileRef(boolean languageFileRef) {
            this.languageFileRef = languageFileRef;
            return this;
        }
    }

}
