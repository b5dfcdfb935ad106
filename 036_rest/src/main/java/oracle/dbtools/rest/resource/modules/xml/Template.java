/*
 * Maps a resource template element to and from XML through JAXB, reading the fields directly:
 * pattern and priority are attributes, and etag and each handler are child elements in the
 * resource-template namespace. Any XMLResourceTemplate can be turned into this concrete type,
 * which reuses handlers that are already Handler instances and wraps the others in new Handler
 * objects. The nested Builder gathers the same four values step by step and builds a Template from
 * them.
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

@XmlRootElement( name="template" , namespace="http://xmlns.oracle.com/apex/resource-template")
@XmlAccessorType(XmlAccessType.FIELD)
class Template implements XMLResourceTemplate {
	
	@XmlElement(namespace="http://xmlns.oracle.com/apex/resource-template")
	private String etag;
	@XmlAttribute
	private String pattern;
	/**
	 * Each repeated handler element becomes one list entry, and the list can stay null when the
	 * element has no handlers.
	 */
	@XmlElement(name="handler", namespace="http://xmlns.oracle.com/apex/resource-template")
	private List<Handler> handlers;	
	/**
	 * An int, so a missing attribute reads as 0.
	 */
	@XmlAttribute
	private int priority;
	
	/**
	 * Left without arguments so JAXB can create the object before filling the fields.
	 */
	Template() {
		super();
	}
	
	/**
	 * Handlers that are already Handler instances are added by reference, and only other
	 * implementations are copied into new Handler objects.
	 */
	Template(XMLResourceTemplate resourceTemplate) {
		this(resourceTemplate.pattern(), resourceTemplate.priority(), resourceTemplate.etag(), new ArrayList<Handler>());
		
		for(XMLResourceHandler handler: resourceTemplate.handlers()) {
			if (handler instanceof Handler) {
				handlers.add((Handler)handler);
			}else {
				handlers.add(new Handler(handler));
			}
		}
	}
	
	private Template(final String pattern, final int priority, final String etag, final List<Handler> handlers) {
		this.pattern = pattern;
		this.priority = priority;
		this.etag = etag;
		this.handlers = handlers;	
	}
	
	@Override
	public String etag() {
		
		return etag;
	}

	@Override
	public Iterable<? extends XMLResourceHandler> handlers() {

		// Callers get an empty iterable instead of null when no handlers were unmarshalled.
		return handlers == null ? Collections.<XMLResourceHandler>emptyList(): handlers;
	}

	@Override
	public String pattern() {

		return pattern;
	}

	@Override
	public int priority() {

		return priority;
	}
	
    /**
     * Null-tolerant equality: two nulls are equal, but a null compared with a non-null value is
     * not.
     */
    private static boolean _equals(final Object obj1,
    		final Object obj2) {
        if( null == obj1 )
            return null == obj2;
        return obj1.equals( obj2 );
    }

    /**
     * Boxes the int priority with the other values, so equal field values give equal hashes.
     */
    private static int _hashCode(Object ... values) {
    	return Arrays.hashCode(values);
    }
    
	
	static class Builder implements XMLResourceTemplate.Builder {
		
		Builder(){
			super();
		}
		
		/**
		 * Handlers pass through add, so they are converted the same way as in the Template copy
		 * constructor.
		 */
		Builder(XMLResourceTemplate template) {
			this();
			this.etag(template.etag());
			this.pattern(template.pattern());
			this.add(template.handlers());
			priority = template.priority();
		}
		
		@Override
		public Builder add(Iterable<? extends XMLResourceHandler> handlers) {
			for(XMLResourceHandler handler: handlers) {
				this.add(handler);
			}
			return this;
		}

		@Override
		public Builder add(XMLResourceHandler handler) {
			if (handler instanceof Handler) {
				handlers.add((Handler)handler);
			}else {
				handlers.add(new Handler(handler));
			}
			return this;
		}

		@Override
		public XMLResourceTemplate build() {
			
			return new Template(pattern, priority, etag, handlers);
		}

		@Override
        public boolean equals(final Object obj) {
            if( this == obj )
                return true;
            if( null == obj )
                return false;
            // Any XMLResourceTemplate can compare equal, not only another Builder.
            if( !(obj instanceof XMLResourceTemplate) )
                return false;
            final XMLResourceTemplate other = (XMLResourceTemplate) obj;
            
            if( !_equals(etag,other.etag()) )
                return false;
            if( !_equals(pattern,other.pattern()) )
                return false;
            // Uses List.equals, so this holds only when the other handlers() is a List with equal
            // elements in the same order.
            if( !_equals(handlers,other.handlers()) )
                return false;
            // The ints are boxed to Integer, so this compares their values.
            if( !_equals(priority,other.priority()) )
                return false;
            return true;
        }

		@Override
		public Builder etag(String etag) {
			this.etag = etag;
			return this;
		}

		@Override
		public int hashCode() {
			int result;
            // Uses the same four fields as equals, keeping the two consistent.
            result = _hashCode(etag,pattern,handlers,priority);
            return result;
		}

		@Override
		public Builder pattern(String pattern) {
			this.pattern = pattern;
			return this;
		}

		@Override
		public Builder priority(int priority) {

			this.priority = priority;
			return this;
		}
		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("XMLResourceTemplateImpl [");
			builder.append("etag=");
			builder.append(etag);
			builder.append("pattern=");
			builder.append(pattern);
			builder.append("handlers=");
			builder.append(handlers);
			builder.append("priority=");
			builder.append(priority);
			builder.append("]");
			return builder.toString();
		}

		private String  etag;
		private final List<Handler>  handlers = new ArrayList<Handler>();
		private String  pattern;
		private int priority;
	}
}
