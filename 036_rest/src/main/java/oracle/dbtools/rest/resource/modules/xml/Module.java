/*
 * Binds a resource module element in the resource-template namespace to and from XML through
 * field-level JAXB binding, and provides a Builder for assembling a module in code. List-valued
 * settings (origins allowed, enabled-by, disabled-by) are stored as single comma-joined
 * attributes. When the joined text is empty, null is stored so the attribute is left out, and the
 * accessors split the text back into fixed-size lists. Templates are nested elements, and the
 * Builder converts any XMLResourceTemplate into a Template before storing it. Builder.build hands
 * every collected value to the public constructor, which does the joining.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;

@XmlRootElement(name="module", namespace = Module._NS )
@XmlAccessorType(XmlAccessType.FIELD)
class Module implements XMLResourceModule {
    /**
     * Builds a module from plain values. The three iterables are joined with commas here, so both
     * the accessors and the XML see one string per list.
     */
    public Module(String name, String uriPrefix, String parsingSchema, String preHook, boolean published, int pageSize, Iterable<String> originsAllowed, List<Template> templates
        , String introducedSince, String removedSince
        , Iterable<String> disabledBy
        , String describedBy
        , Iterable<String> enabledBy
        , String enabledByCondition
        , String resourceBundle
        ) {
        this();
        this.name = name;
        this.uriPrefix = uriPrefix;
        // For example, origins x and y become "x,y". A null or empty iterable gives a null or
        // empty join result, which is stored as null so origins-allowed is omitted.
        String _originsAllowed = Iterables.join(originsAllowed, ",");
        if (NullOrEmpty.nullOrEmpty(_originsAllowed)) {
            this.originsAllowed = null;
        } else {
            this.originsAllowed = _originsAllowed;
        }
        this.parsingSchema = parsingSchema;
        this.preHook = preHook;
        this.published = published;
        this.pageSize = pageSize;
        // The given list is kept, not copied, and templates() exposes that same list.
        this.templates = templates;
        this.introducedSince = introducedSince;
        this.removedSince = removedSince;
        String _disabledBy = Iterables.join(disabledBy, ",");
        if (NullOrEmpty.nullOrEmpty(_disabledBy)) {
            this.disabledBy = null;
        } else {
            this.disabledBy = _disabledBy;
        }
        this.describedBy = describedBy;
        String _enabledBy = Iterables.join(enabledBy, ",");
        if (NullOrEmpty.nullOrEmpty(_enabledBy)) {
            this.enabledBy = null;
        } else {
            this.enabledBy = _enabledBy;
        }
        this.enabledByCondition = enabledByCondition;
        this.resourceBundle = resourceBundle;
    }
  
    Module() { // required
        super();
    }

    public String describedBy() {
        return describedBy;
    }
    public List<String> disabledBy() {
        // Returns an empty list when the attribute is absent or empty, otherwise the
        // comma-separated values. Both results come from Arrays.asList and cannot grow.
        if (NullOrEmpty.nullOrEmpty(disabledBy)) {
            return Arrays.asList();
        }
        return  Arrays.asList(Text.commaDelimited(this.disabledBy)); 
    }
    public List<String> enabledBy() {
        if (NullOrEmpty.nullOrEmpty(enabledBy)) {
            return  Arrays.asList();
        }
        return  Arrays.asList(Text.commaDelimited(this.enabledBy)); 
    }
    public String enabledByCondition() {
        // Sets the condition to "ALL" when enabled-by has entries but no condition was given, and
        // stores it so later calls return it directly. For example, enabled-by "a,b" with no
        // condition gives "ALL". With no enabled-by entries, the stored value, possibly null, is
        // returned.
        if ((NullOrEmpty.nullOrEmpty(this.enabledByCondition)) && (enabledBy().size() > 0)) {
           this.enabledByCondition = "ALL"; 
          }
          return enabledByCondition;
        }
    public String introducedSince() {
        return introducedSince;
    }
    public String name() {
        return name;
    }
    public List<String> originsAllowed() {
        if (NullOrEmpty.nullOrEmpty(originsAllowed)) {
            return  Arrays.asList();
        }
        return  Arrays.asList(Text.commaDelimited(originsAllowed)); 
    }
    /**
     * Set only by unmarshalling the dynamic.services.allowed_origins attribute; the public
     * constructor leaves it null.
     */
    public String dynamicAllowedOriginsSource() {
        return dynamicAllowedOriginsSource;
    }
    /**
     * -1 for a module read from XML without a page-size attribute; a built module carries the
     * Builder's value.
     */
    public int pageSize() {
        return pageSize;
    }
    public String parsingSchema() {
        return this.parsingSchema;
    }
    public String preHook() {
        return preHook;
    }
    public boolean published() {
        return published;
    }
    public String removedSince() {
        return removedSince;
    }
    public String resourceBundle() {
        return resourceBundle;
    }
    public Iterable<? extends XMLResourceTemplate> templates() {
        // Returns an empty list instead of null for modules read from XML without template
        // elements.
        return this.templates == null ?  Collections.<XMLResourceTemplate>emptyList() : this.templates;
    }
    public String uriPrefix() {
        return uriPrefix;
    }
    
    /**
     * Mutable module builder. List values accumulate across calls and are joined only when the
     * constructor runs from build.
     */
    static class Builder implements XMLResourceModule.Builder {
        Builder() {
            super();
        }
        /**
         * Copies templates, parsing schema, URI prefix, published flag, page size, name and the
         * introduced and removed versions. Pre-hook, origins, enabled-by, disabled-by,
         * described-by, condition and resource bundle start empty.
         */
        Builder(XMLResourceModule existing) {
            this();
            for (XMLResourceTemplate template : existing.templates())
                add(template);
            this.parsingSchema = existing.parsingSchema();
            this.uriPrefix = existing.uriPrefix();
            this.published = existing.published();
            this.pageSize = existing.pageSize();
            this.name = existing.name();
            this.introducedSince = existing.introducedSince();
            this.removedSince = existing.removedSince();
            
        }

        @SuppressWarnings("unchecked")
        @Override
        public Builder add(Iterable<? extends XMLResourceTemplate> templates) {
            for (XMLResourceTemplate template : templates)
                add(template);
            return this;
        }
        @Override
        public Builder add(XMLResourceTemplate template) {
            // Template instances are added as they are; other implementations are wrapped in a new
            // Template.
            if (template instanceof Template)
                this.templates.add((Template)template);
            else
                this.templates.add(new Template(template));
            return this;
        }
        @Override
        public XMLResourceModule build() {
            // Passes the builder's own template list rather than a copy, so templates added to
            // this builder later also appear in modules it has already built.
            return new Module(this.name, this.uriPrefix, this.parsingSchema, this.preHook, this.published, this.pageSize, this.originsAllowed, this.templates
                , this.introducedSince
                , this.removedSince
                , this.disabledBy
                , this.describedBy
                , this.enabledBy
                , this.enabledByCondition
                , this.resourceBundle
                );
        }

        /**
         * Compares with any XMLResourceModule through its accessors, covering only templates,
         * parsing schema, URI prefix, published flag, page size and name. hashCode uses the same
         * six fields, which keeps the two consistent.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof XMLResourceModule))
                return false;
            XMLResourceModule other = (XMLResourceModule) obj;
            if (!_equals(this.templates, other.templates()))
                return false;
            if (!_equals(this.parsingSchema, other.parsingSchema()))
                return false;
            if (!_equals(this.uriPrefix, other.uriPrefix()))
                return false;
            if (!_equals(this.published, other.published()))
                return false;
            if (!_equals(this.pageSize, other.pageSize()))
                return false;
            if (!_equals(this.name, other.name()))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            return _hashCode(this.templates, this.parsingSchema, this.uriPrefix, this.published, this.pageSize, this.name);
        }

        @Override
        public Builder describedBy(String describedBy) {
            this.describedBy = describedBy;
            return this;
        }
        @Override
        public Builder disabledBy(String... disabledBy) {
            // Appends to the collected list, so repeated calls accumulate values rather than
            // replace them; enabledBy and originsAllowed behave the same way.
            Iterables.add(this.disabledBy, Iterables.iterable(disabledBy));
            return this;
        }
        @Override
        public Builder enabledBy(String... enabledBy) {
            Iterables.add(this.enabledBy, Iterables.iterable(enabledBy));
            return this;
        }  
        @Override
        public Builder enabledByCondition(String enabledByCondition) {
            this.enabledByCondition = enabledByCondition;
            return this;
        } 
        @Override
        public XMLResourceModule.Builder introducedSince(String introducedSince) {
            this.introducedSince = introducedSince;
            return this;
        }
        @Override
        public Builder name(String name) {
            this.name = name;
            return this;
        }       
        @Override
        public Builder originsAllowed(String... origins) {
            Iterables.add(this.originsAllowed, Iterables.iterable(origins));
            return this;
        }
        @Override
        public Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        @Override
        public Builder parsingSchema(String parsingSchema) {
            this.parsingSchema = parsingSchema;
            return this;
        }

        @Override
        public Builder preHook(String preHook) {
            this.preHook = preHook;
            return this;
        }

        @Override
        public Builder published(boolean published) {
            this.published = published;
            return this;
        }
        @Override
        public XMLResourceModule.Builder removedSince(String removedSince) {
            this.removedSince = removedSince;
            return this;
        }
        @Override
        public Builder resourceBundle(String resourceBundle) {
            this.resourceBundle = resourceBundle;
            return this;
        } 

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("XMLResourceModuleImpl [");
            builder.append("templates=");
            builder.append(this.templates);
            builder.append("parsingSchema=");
            builder.append(this.parsingSchema);
            builder.append("uriPrefix=");
            builder.append(this.uriPrefix);
            builder.append("published=");
            builder.append(this.published);
            builder.append("pageSize=");
            builder.append(this.pageSize);
            builder.append("name=");
            builder.append(this.name);
            builder.append("introducedSince=");
            builder.append(this.introducedSince);
            builder.append("removedSince=");
            builder.append(this.removedSince);
            builder.append("]");
            return builder.toString();
        }

        @Override
        public Builder uriPrefix(String uriPrefix) {
            this.uriPrefix = uriPrefix;
            return this;
        }

        private String describedBy;
        private final List<String> disabledBy = new ArrayList<String>();
        private final List<String> enabledBy = new ArrayList<String>();
        private String enabledByCondition;
        private String introducedSince;
        private String name;
        private final List<String> originsAllowed = new ArrayList<String>();
        /**
         * Starts at 0, unlike Module's field, which defaults to -1 for unmarshalled modules; build
         * passes whatever value is held here.
         */
        private int pageSize;
        private String parsingSchema;
        private String preHook;
        private boolean published;
        private String removedSince;
        private String resourceBundle;
        private final List<Template> templates = new ArrayList<Template>();
        private String uriPrefix;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null.
     */
    private static boolean _equals(Object obj1, Object obj2) {
        if (null == obj1)
            return null == obj2;
        return obj1.equals(obj2);
    }

    private static int _hashCode(Object... values) {
        return Arrays.hashCode(values);
    }
    
    @XmlAttribute(name="described-by")
    private String describedBy;
    /**
     * Comma-joined list held as one attribute, null when the joined text was empty; enabled-by and
     * origins-allowed are stored the same way.
     */
    @XmlAttribute(name="disabled-by")
    private String disabledBy;
    @XmlAttribute(name="enabled-by")
    private String enabledBy;
    @XmlAttribute(name="enabled-by-condition")
    private String enabledByCondition;
    @XmlAttribute(name="introduced-since")
    private String introducedSince;
    @XmlAttribute
    private String name;
    @XmlAttribute(name="origins-allowed")
    private String originsAllowed;
    @XmlAttribute(name="dynamic.services.allowed_origins")
    private String dynamicAllowedOriginsSource;
    /**
     * Keeps -1 when the XML has no page-size attribute, because JAXB leaves the field default in
     * place.
     */
    @XmlAttribute(name="page-size")
    private int pageSize = -1;
    @XmlAttribute(name="parsing-schema")
    private String parsingSchema;
    @XmlAttribute(name="pre-hook")
    private String preHook;
    @XmlAttribute
    private boolean published;
    @XmlAttribute(name="removed-since")
    private String removedSince;
    @XmlAttribute(name="resource-bundle")
    private String resourceBundle;
    @XmlElement(name = "template", namespace=_NS)
    private List<Template> templates;
    @XmlAttribute(name="uri-prefix")
    private String uriPrefix;
    
    /**
     * Namespace of the module root and its template children; Handler also uses it for its
     * content, parameter, script and os elements.
     */
    final static String _NS = "http://xmlns.oracle.com/apex/resource-template"; 
}
