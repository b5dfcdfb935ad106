/*
 * Binds a single handler element of a resource module to and from XML through field-level JAXB
 * binding, and offers a mutable Builder that produces new instances. Values are kept in their XML
 * form: acceptable types as one comma-joined accept attribute, a missing page size as a null
 * attribute, and the script as a DOM Element held in both the script and os fields. The accessors
 * convert back and supply defaults when attributes are absent. content() rebuilds a Content from
 * whichever of os, text content or script is set. The copy constructor and the Builder both route
 * parameters through Parameter, reusing Parameter instances and wrapping any other implementation.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlRootElement(name = "handler")
@XmlAccessorType(XmlAccessType.FIELD)
class Handler implements XMLResourceHandler {
    /**
     * Comma-joined list of acceptable types; acceptable() splits it back and returns null when the
     * attribute is absent.
     */
    @XmlAttribute
    private String accept;
    
    /**
     * Plain-text body of the handler, which content() uses only when os is null.
     */
    @XmlElement(namespace=Module._NS)
    @XmlJavaTypeAdapter(XMLElementWhitespaceTrimmer.class)
    private String content;

    @XmlAttribute
    private String method;
    /**
     * Boxed so that a missing page size is a null, omitted attribute; pageSize() turns null back
     * into -1.
     */
    @XmlAttribute(name = "page-size")
    private Integer pageSize;
    @XmlElement(name = "parameter", namespace=Module._NS)
    private List<Parameter> parameters;
    /**
     * The private constructor puts the same root Element into both script and os; content() reads
     * os first and reaches script only after the text content.
     */
    @XmlElement(namespace=Module._NS)
    private Object script;
    @XmlElement(namespace=Module._NS)
    private Object os;
    @XmlAttribute
    private String type;

    Handler() { // required
        super();
    }

    /**
     * Copies another handler, converting its page size, acceptable types and content. Parameters
     * are filled in afterwards because the private constructor expects a list that is already
     * converted.
     */
    Handler(XMLResourceHandler handler) {
        this(handler.method(),
             handler.type(),
             handler.pageSize(),
             handler.acceptable(),
             handler.content().text(),
             rootElement(handler.content()),
             null); // initialized below ...
        parameters = new ArrayList<Parameter>();
        for (XMLResourceParameter parameter : handler.parameters()) {
            // Parameter instances are shared as they are, and other implementations are copied
            // into a new Parameter so the list holds only Parameter objects.
            if (parameter instanceof Parameter)
                parameters.add((Parameter) parameter);
            else
                parameters.add(new Parameter(parameter));
        }

    }

    private Handler(String method,
                    String type,
                    int pageSize,
                    Iterable<String> acceptable,
                    String content,
                    Element script,
                    List<Parameter> parameters) {
        super();
        this.method = method;
        this.type = type;
        // -1 marks "no page size": storing null leaves the page-size attribute out of the XML. For
        // example, 25 is stored as 25 and -1 as null.
        if (pageSize == -1)
            this.pageSize = null;
        else
            this.pageSize = pageSize;
        // For example, acceptable types "application/json" and "text/plain" become
        // "application/json,text/plain".
        this.accept = Iterables.join(acceptable, ",");
        this.content = content;
        this.script = script;
        this.os = script;
        this.parameters = parameters;
    }

    @Override
    public Iterable<String> acceptable() {
        if (this.accept == null)
            return null;
        return Iterables.iterable(Text.commaDelimited(this.accept));
    }

    @Override
    public Content content() {
        Content.Builder builder = new Content.Builder();
        // Order is os, then text content, then script. Because the constructors set os and script
        // to the same Element, the last branch differs from the first only for instances read from
        // XML that have script but neither os nor content. The casts require the value to be a DOM
        // Element.
        if (this.os != null)
            builder.xml((Element)this.os);
        else if (this.content != null)
            builder.text(this.content);
        else
            builder.xml((Element)this.script);
        return builder.build();
    }

    @Override
    public String method() {
        // An absent method attribute means GET.
        if (this.method == null)
            return HttpMethod.GET.method();
        return this.method;
    }

    @Override
    public int pageSize() {
        if (this.pageSize == null)
            return -1;
        return this.pageSize;
    }

    @Override
    public Iterable<? extends Parameter> parameters() {
        // Never returns null, so callers can iterate over the result directly.
        return this.parameters == null ? Collections.<Parameter>emptyList() : this.parameters;
    }

    @Override
    public String type() {
        return this.type;
    }

    /**
     * Mutable builder that collects handler values; each setter returns this so calls can be
     * chained.
     */
    static class Builder implements XMLResourceHandler.Builder {
        Builder() {
            super();
        }

        Builder(XMLResourceHandler existing) {
            this();
            // Converts the existing content and keeps a modifiable builder of it; acceptable types
            // are not copied here.
            this.content = Content.content(existing.content()).modify();
            for (XMLResourceParameter parameter : existing.parameters())
                add(parameter);
            this.type = existing.type();
            this.method = existing.method();
            this.pageSize = existing.pageSize();
        }

        @Override
        public Builder acceptable(String... acceptable) {
            for (String accept : acceptable)
                this.acceptable.add(accept);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Builder add(Iterable<? extends XMLResourceParameter> parameters) {
            for (XMLResourceParameter parameter : parameters)
                add(parameter);
            return this;
        }

        @Override
        public Builder add(XMLResourceParameter parameter) {
            if (parameter instanceof Parameter)
                this.parameters.add((Parameter) parameter);
            else
                this.parameters.add(new Parameter(parameter));
            return this;
        }

        @Override
        public XMLResourceHandler build() {
            // Content must already be set, by the copy constructor or a content(...) call, because
            // this.content is dereferenced here. The built Content supplies the text and, through
            // rootElement, the script Element.
            Content content = this.content.build();
            return new Handler(this.method,
                               this.type,
                               this.pageSize,
                               this.acceptable,
                               content.text(),
                               Handler.rootElement(content),
                               this.parameters);
        }

        @Override
        public Builder content(CharSequence content) {
            // Wraps plain text in a Content and delegates, so both content setters end up holding
            // a modifiable Content.Builder.
            Content c = new Content.Builder().text(content.toString()).build();
            return content(c);
        }

        @Override
        public Builder content(XMLResourceHandlerContent content) {
            this.content = Content.content(content).modify();
            return this;
        }

        /**
         * Compares the builder's state with any XMLResourceHandler through its accessors, field by
         * field, using the null-safe _equals; acceptable types take no part in the comparison.
         */
        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof XMLResourceHandler))
                return false;
            XMLResourceHandler other = (XMLResourceHandler) obj;
            if (!_equals(this.content, other.content()))
                return false;
            if (!_equals(this.parameters, other.parameters()))
                return false;
            if (!_equals(this.type, other.type()))
                return false;
            if (!_equals(this.method, other.method()))
                return false;
            if (!_equals(this.pageSize, other.pageSize()))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            return _hashCode(this.content, this.parameters, this.type, this.method, this.pageSize);
        }

        @Override
        public Builder method(String method) {
            // Converts to upper case, so "post" becomes "POST"; a null method throws
            // NullPointerException.
            this.method = method.toUpperCase();
            return this;
        }

        @Override
        public Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("XMLResourceHandlerImpl [");
            builder.append("content=");
            builder.append(this.content);
            builder.append(",parameters=");
            builder.append(this.parameters);
            builder.append(",type=");
            builder.append(this.type);
            builder.append(",method=");
            builder.append(this.method);
            builder.append(",pageSize=");
            builder.append(this.pageSize);
            builder.append("]");
            return builder.toString();
        }

        @Override
        public Builder type(String type) {
            this.type = type;
            return this;
        }

        private final List<String> acceptable = new ArrayList<String>();
        private Content.Builder content;
        private String method;
        /**
         * A primitive int, so a builder whose pageSize was never set passes 0, which is stored as
         * a written attribute; only -1 counts as absent.
         */
        private int pageSize;
        private final List<Parameter> parameters = new ArrayList<Parameter>();
        private String type;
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

    /**
     * Returns the root Element of the content's XML document, or null when the content or its
     * document is null; the result becomes the script and os value.
     */
    private static Element rootElement(ResourceHandlerContent content) {
        if (content != null) {
            Document doc = content.xml();
            if (doc != null)
                return doc.getDocumentElement();
        }
        return null;
    }
}
