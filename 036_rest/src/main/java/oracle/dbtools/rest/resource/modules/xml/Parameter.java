/*
 * Binds a handler parameter element to and from XML through field-level JAXB binding, and offers a
 * Builder for creating one in code. Enum-typed values are held as text attributes: the access mode
 * as a string and the kind in the source attribute. The accessors convert them back through
 * ParameterAccess.value and Kind.value. The type system is excluded from XML, so unmarshalled
 * parameters keep the XML default while constructed ones take the value they were given. The copy
 * constructor and Builder.build both go through the private constructor.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.Arrays;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

@XmlRootElement(name = "parameter")
@XmlAccessorType(XmlAccessType.FIELD)
class Parameter implements XMLResourceParameter {

    Parameter() { // required
        super();
    }

    /**
     * Converts typed values into the stored text form; both the copy constructor and Builder.build
     * call it.
     */
    private Parameter(String name, String aliasing, ResourceGeneratorParameter.Kind kind, ParameterAccess access, String type, ResourceParameter.TypeSystem typeSystem) {
        this();
        this.name = name;
        this.aliasing = aliasing;
        // With no access given, IN's name is stored, so access() reports IN; a null access
        // therefore becomes "IN".
        this.access = access != null ? access.name() : ParameterAccess.IN.name();
        this.source = ResourceGeneratorParameter.Kind.toString(kind);
        // A given access is written again with toString(), replacing the name() value assigned
        // just above; access() later parses whichever text is stored.
        if (access != null)
            this.access = access.toString();    
        // Overwrites the "String" field default, even when the given type is null.
        this.type = type;
        this.typeSystem = typeSystem;
            
    }

    /**
     * Copies another parameter through its accessors, including its type system.
     */
    Parameter(XMLResourceParameter parameter) {
        this(parameter.name(),
            parameter.aliasing(),
            parameter.kind(),
            parameter.access(),
            parameter.type(),
            parameter.typeSystem()
             );
    }

    @Override
    public ParameterAccess access() {
        return ParameterAccess.value(this.access);
    }
    
    @Override
    public String aliasing() {
        return this.aliasing;
    }
    
    @Override 
    public ResourceGeneratorParameter.Kind kind() {
        // The kind is stored as text in the source attribute and parsed back on every call.
        return ResourceGeneratorParameter.Kind.value(this.source);
    }

    @Override
    public String name() {
        return this.name;
    }
  
    @Override
    public String type() {
        return this.type;
    }
    
    @Override
    public ResourceParameter.TypeSystem typeSystem() {
        return this.typeSystem;
    }

    static class Builder implements XMLResourceParameter.Builder {
        Builder() {
            super();
        }

        /**
         * Copies kind, aliasing, access, type and name; typeSystem stays null until
         * typeSystem(...) is called.
         */
        Builder(XMLResourceParameter existing) {
            this();
            this.kind = existing.kind();
            this.aliasing = existing.aliasing();
            this.access = existing.access();
            this.type = existing.type();
            this.name = existing.name();
        }
        
        @Override
        public Builder access(ParameterAccess access) {
            this.access = access;
            return this;
        }
        
        @Override
        public Builder aliasing(String aliasing) {
            this.aliasing = aliasing;
            return this;
        }

        @Override
        public XMLResourceParameter build() {
            return new Parameter(this.name, this.aliasing, this.kind, this.access, this.type, this.typeSystem);
        }

        /**
         * Compares with any XMLResourceParameter through its accessors, null-safe for each field;
         * hashCode covers the same six fields.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof XMLResourceParameter))
                return false;
            XMLResourceParameter other = (XMLResourceParameter) obj;
            if (!_equals(this.kind, other.kind()))
                return false;
            if (!_equals(this.aliasing, other.aliasing()))
                return false;
            if (!_equals(this.access, other.access()))
                return false;
            if (!_equals(this.type, other.type()))
                return false;
            if (!_equals(this.typeSystem, other.typeSystem()))
                return false;
            if (!_equals(this.name, other.name()))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            return _hashCode(this.kind, this.aliasing, this.access, this.type, this.typeSystem, this.name);
        }

        
        @Override
        public Builder kind(ResourceGeneratorParameter.Kind kind) {
            this.kind = kind;
            return this;
        }
        
        @Override
        public Builder typeSystem(ResourceParameter.TypeSystem typeSystem) {
            this.typeSystem = typeSystem;
            return this;
        }
        
        @Override
        public Builder name(String name) {
            this.name = name;
            return this;
        }
        
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("XMLResourceParameterImpl [");
            builder.append("kind=");
            builder.append(this.kind);
            builder.append(",aliasing=");
            builder.append(this.aliasing);
            builder.append(",access=");
            builder.append(this.access);
            builder.append(",type=");
            builder.append(this.type);
            builder.append(",typeSystem=");
            builder.append(this.typeSystem);
            builder.append(",name=");
            builder.append(this.name);
            builder.append("]");
            return builder.toString();
        }
        
        @Override
        public Builder type(String type) {
            this.type = type;
            return this;
        }

        private ParameterAccess access;
        private String aliasing;
        private ResourceGeneratorParameter.Kind kind;
        private String name;
        private String type;
        private ResourceParameter.TypeSystem typeSystem;
    }

    private static boolean _equals(Object obj1, Object obj2) {
        if (null == obj1)
            return null == obj2;
        return obj1.equals(obj2);
    }

    private static int _hashCode(Object... values) {
        return Arrays.hashCode(values);
    }

    @XmlAttribute
    private String access; 
    @XmlAttribute
    private String aliasing;
    @XmlAttribute
    private String name;
    /**
     * Holds the parameter kind as text; kind() reads it back.
     */
    @XmlAttribute
    private String source;
    /**
     * Kept for parameters read from XML without a type attribute; the private constructor always
     * overwrites it.
     */
    @XmlAttribute
    private String type = "String";
    /**
     * Excluded from XML binding, so parameters read from XML keep the XML default.
     */
    @XmlTransient
    private ResourceParameter.TypeSystem typeSystem = ResourceParameter.TypeSystem.XML;
	
 
}
