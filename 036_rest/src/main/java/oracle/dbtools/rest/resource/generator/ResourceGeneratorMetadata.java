/*
 * Holds an immutable description of a generated resource: route pattern, source type, content,
 * pagination, entity tag settings, parameters and a few strings, and it answers alias lookups for
 * its parameters. Instances are made through the nested self-typed Builder. builder() or modify()
 * yields a builder, fluent setters fill it, and build() passes it to the protected constructor,
 * which copies each field and derives the parameter alias map. modify() seeds a builder from an
 * existing instance, so a changed copy can be built while the original stays as it is. Equality
 * and hashing cover nine fields and leave out allowedOrigins, describedBy and resourceBundle.
 */
package oracle.dbtools.rest.resource.generator;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.aliasing.AliasProvider;
import oracle.dbtools.common.aliasing.Aliasable;
import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;

public class ResourceGeneratorMetadata implements ImmutableBean, AliasProvider {

    /**
     * Copies each builder field and takes a built map of the parameters. The alias map is then
     * generated from those parameter values, so it is computed once per instance, from the
     * parameters present at build time.
     */
    protected ResourceGeneratorMetadata(Builder<? extends Builder<?>> builder) {
        pattern = builder.pattern;
        sourceType = builder.sourceType;
        pagination = builder.pagination;
        allowedOrigins = builder.allowedOrigins;
        parameters = builder.parameters.build();
        content = builder.content;
        editable = builder.editable;
        etag = builder.etag;
        etagType = builder.etagType;
        describedBy = builder.describedBy;
        mleEnvironment = builder.mleEnvironment;

        parameterAliasing = AliasingGenerator.ALIASINGGENERATOR.generateAliasings(AliasingGenerator.NAME2ALIASING
                , parameters.values());
        // this is a null value if not set
        resourceBundle = builder.resourceBundle;
    }

    public Iterable<String> allowedOrigins() {
        return allowedOrigins;
    }

    public ResourceHandlerContent content() {
        return content;
    }

    public String describedBy() {
		return describedBy;
	}

    public boolean editable() {
        return editable;
    }

    /**
     * Compares nine fields by value and treats two nulls as equal. Because of the exact-class
     * check, a subclass instance never equals a base instance, even when their fields match.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ResourceGeneratorMetadata other = (ResourceGeneratorMetadata) obj;
        if (content == null) {
            if (other.content != null)
                return false;
        } else if (!content.equals(other.content))
            return false;
        if (editable != other.editable)
            return false;
        if (etag == null) {
            if (other.etag != null)
                return false;
        } else if (!etag.equals(other.etag))
            return false;
        if (etagType == null) {
            if (other.etagType != null)
                return false;
        } else if (!etagType.equals(other.etagType))
            return false;
        if (pagination == null) {
            if (other.pagination != null)
                return false;
        } else if (!pagination.equals(other.pagination))
            return false;
        if (parameters == null) {
            if (other.parameters != null)
                return false;
        } else if (!parameters.equals(other.parameters))
            return false;
        if (pattern == null) {
            if (other.pattern != null)
                return false;
        } else if (!pattern.equals(other.pattern))
            return false;
        if (sourceType == null) {
            if (other.sourceType != null)
                return false;
        } else if (!sourceType.equals(other.sourceType))
            return false;
        if (mleEnvironment == null) {
            if (other.mleEnvironment != null)
                return false;
        } else if (!mleEnvironment.equals(other.mleEnvironment))
            return false;
        return true;
    }

    public String etag() {
        return etag;
    }

    public EntityTags.EntityTagType etagType() {
        return etagType;
    }

    /**
     * Only the exact parameter object stored under its name is accepted. A different
     * ResourceGeneratorParameter with the same name, or any other Aliasable, fails with
     * IllegalArgumentException carrying the name. For the stored parameter, the alias comes from
     * the map generated in the constructor.
     */
    public String getAlias(Aliasable aliasable) {
        if (aliasable instanceof ResourceGeneratorParameter) {
            ResourceGeneratorParameter param = parameters.get(aliasable.name());
            if (aliasable == param) {
                return AliasingGenerator.getAlias(parameterAliasing, param.name());
            }
        }
        throw new IllegalArgumentException(aliasable.name());
    }

    /**
     * Mixes the same nine fields as equals with multiplier 31, so equal instances hash alike. A
     * null field adds 0, and editable adds 1231 or 1237.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((content == null) ? 0 : content.hashCode());
        result = prime * result + (editable ? 1231 : 1237);
        result = prime * result + ((etag == null) ? 0 : etag.hashCode());
        result = prime * result + ((etagType == null) ? 0 : etagType.hashCode());
        result = prime * result + ((pagination == null) ? 0 : pagination.hashCode());
        result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
        result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
        result = prime * result + ((sourceType == null) ? 0 : sourceType.hashCode());
        result = prime * result + ((mleEnvironment == null) ? 0 : mleEnvironment.hashCode());
        return result;
    }

    public ResourceGeneratorParameter impliedRootParameter() {
        return null;
    }

	public String mleEnvironment() {
		return mleEnvironment;
	}

	/**
	 * Returns a builder preloaded with this instance's settings. Building it makes a new instance
	 * and leaves this one unchanged.
	 */
	public Builder<?> modify() {
        return builder(this);
    }

	public PaginationMetadata pagination() {
        return pagination;
    }

	public Iterable<ResourceGeneratorParameter> parameters() {
        return parameters.values();
    }

    public RoutePattern pattern() {
        return pattern;
    }

	public String resourceBundle() {
		return resourceBundle;
	}
	public String sourceType() {
        return sourceType;
    }

	/**
	 * Closes the bracket that toStringDebug leaves open, giving text like
	 * "ResourceGeneratorMetadata [pattern=..., describedBy=...]". An overriding toStringDebug can
	 * append more fields before that bracket.
	 */
	public String toString() {
        return toStringDebug(new StringBuilder()).append("]").toString();
    }

    protected StringBuilder toStringDebug(StringBuilder sb) {
        sb.append(getClass().getSimpleName());
        sb.append(" [pattern=");
        sb.append(pattern);
        sb.append(", content=");
        sb.append(content);
        sb.append(", editable=");
        sb.append(editable);
        sb.append(", etag=");
        sb.append(etag);
        sb.append(", pagination=");
        sb.append(pagination);
        sb.append(", parameters=");
        // Each parameter is rendered with this metadata passed as context.
        sb.append(paramsToString(parameters.values().iterator()));
        sb.append(", sourceType=");
        sb.append(sourceType);
        sb.append(", mleEnvironment=");
		sb.append(mleEnvironment);
		sb.append(", describedBy=");
		sb.append(describedBy);
        return sb;
    }

    /**
     * Looks the name up as a key of the parameter map, so only a name a parameter was added under
     * matches.
     */
    public boolean uses(String parameterName) {
        return parameters.containsKey(parameterName);
    }

    /**
     * Renders the parameters as "[a, b, c]". An empty iterator gives "[]". Otherwise items are
     * joined by a comma and a space, and the loop exits from inside once it appends the closing
     * bracket after the last item.
     */
    private String paramsToString(Iterator<ResourceGeneratorParameter> it) {
        if (!it.hasNext()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (; ; ) {
            ResourceGeneratorParameter e = it.next();
            sb.append(e.toString(this));
            if (!it.hasNext()) {
                return sb.append(']').toString();
            }
            sb.append(',').append(' ');
        }
    }

    private final Set<String> allowedOrigins;
    private final ResourceHandlerContent content;
	private final String describedBy;
    private final boolean editable;
    private final String etag;
    private final EntityTags.EntityTagType etagType;
	private final String mleEnvironment;
	private final PaginationMetadata pagination;
    private final Map<String, String> parameterAliasing;
    private final Map<String, ResourceGeneratorParameter> parameters;
    private final RoutePattern pattern;
    private final String resourceBundle;
    private final String sourceType;

    /**
     * The object created is always the base Builder, so binding T to a subclass builder fails with
     * ClassCastException where the result is used.
     */
    public static <T extends Builder<T>> T builder() {
        return (T) new Builder<T>();
    }

    public static <T extends Builder<T>> T builder(ResourceGeneratorMetadata existing) {
        return (T) new Builder<T>(existing);
    }
    /**
     * Null-aware equality used by Builder.equals: two nulls are equal, and a null and a non-null
     * are not.
     */
    private static boolean _equals(Object obj1, Object obj2) {
        if (null == obj1) {
            return null == obj2;
        }
        return obj1.equals(obj2);
    }

    /**
     * Hashes the given values in order with Arrays.hashCode, where a null value contributes 0.
     */
    private static int _hashCode(Object... values) {
        return Arrays.hashCode(values);
    }

    /**
     * T is the concrete builder type, so each setter can return it for chaining through an
     * unchecked cast of this. Setters overwrite earlier values, and any field left unset keeps the
     * default declared at the end of the class.
     */
    public static class Builder<T extends Builder<T>> {

        protected Builder() {
            // no-op
        }

        /**
         * Copies every setting of the existing instance, allowedOrigins included.
         */
        protected Builder(ResourceGeneratorMetadata existing) {
            this();
            allowedOrigins = existing.allowedOrigins;
            sourceType = existing.sourceType();
            pattern = existing.pattern();
            pagination = existing.pagination();
            // Parameters are re-added one by one under their names into this builder's own map, so
            // later add or remove calls change only the copy.
            for (ResourceGeneratorParameter parameter : existing.parameters()) {
                parameters.add(parameter.name(), parameter);
            }
            mleEnvironment = existing.mleEnvironment();
            content = existing.content();
            editable = existing.editable();
            etag = existing.etag();
            etagType = existing.etagType();
            describedBy = existing.describedBy();
            resourceBundle = existing.resourceBundle();
        }

        public T add(Iterable<ResourceGeneratorParameter> parameters) {
            for (ResourceGeneratorParameter parameter : parameters) {
                add(parameter);
            }
            return (T) this;
        }

        /**
         * Each parameter is keyed by its name().
         */
        public T add(ResourceGeneratorParameter parameter) {
            parameters.add(parameter.name(), parameter);
            return (T) this;
        }

        /**
         * Replaces any earlier origin set rather than adding to it. Each origin is lower-cased
         * with the default locale, so "Foo" and "foo" both become "foo", and a null origin throws
         * NullPointerException.
         */
        public T allowedOrigins(String... origins) {
            ImmutableSet.Builder<String> allowed = Immutables.sets().builder();
            for (String origin : origins) {
                String normalized = origin.toLowerCase();
                allowed.add(normalized);
            }
            allowedOrigins = allowed.build();
            return (T) this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * yield several instances.
         */
        public ResourceGeneratorMetadata build() {
            parameters.build();
            return new ResourceGeneratorMetadata(this);
        }

        public T content(CharSequence content) {
            return content(new TextResourceHandlerContent(content));
        }

        public T content(ResourceHandlerContent content) {
            this.content = content;
            return (T) this;
        }

        public T describedBy(String describedBy) {
			this.describedBy = describedBy;
			return (T) this;
		}

		public T editable(boolean editable) {
            this.editable = editable;
            return (T) this;
        }

        /**
         * Compares this builder's values with a built ResourceGeneratorMetadata rather than with
         * another Builder. Any argument that is not such an instance, other than this builder
         * itself, gives false.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof ResourceGeneratorMetadata)) {
                return false;
            }
            final ResourceGeneratorMetadata other = (ResourceGeneratorMetadata) obj;
            if (!_equals(this.pagination, other.pagination())) return false;
            if (!_equals(this.parameters, other.parameters())) return false;
            if (!_equals(this.content, other.content())) return false;
            if (!_equals(this.editable, other.editable())) return false;
            if (!_equals(this.etag, other.etag())) return false;
            if (!_equals(this.etagType, other.etagType())) return false;
            if (!_equals(this.describedBy, other.describedBy())) return false;
			return true;
        }

        /**
         * Derives the tag type from the text. null gives NONE with no tag, an empty string gives
         * HASH with no tag, and any other text gives QUERY and keeps that text.
         */
        public T etag(String etag) {
            if (etag == null) {
                this.etag = null;
                this.etagType = EntityTags.EntityTagType.NONE;
            } else if (etag.length() == 0) {
                this.etag = null;
                this.etagType = EntityTags.EntityTagType.HASH;
            } else {
                this.etag = etag;
                this.etagType = EntityTags.EntityTagType.QUERY;
            }
            return (T) this;
        }

        /**
         * A null argument leaves both fields untouched. Any type other than QUERY clears the
         * stored tag text, so etag("q") followed by etagType(HASH) ends with no tag, while
         * etagType(QUERY) keeps whatever text is already set.
         */
        public T etagType(EntityTags.EntityTagType etagType) {
            if (etagType != null) {
                this.etagType = etagType;
                if (this.etagType != EntityTags.EntityTagType.QUERY) {
                    this.etag = null;
                }
            }
            return (T) this;
        }

        /**
         * Hashes six builder values in a fixed order through _hashCode, so pattern, sourceType and
         * the remaining settings do not affect the result.
         */
        public int hashCode() {
        	return ResourceGeneratorMetadata._hashCode(pagination, parameters, content, editable, etag, etagType);
        }

        public T mleEnvironment(String environment) {
			this.mleEnvironment = environment;
			return (T) this;
        }

        public T pagination(int limit, PaginationStrategy strategy) {
            return pagination(new PaginationMetadataImpl(limit, strategy));
        }

        public T pagination(PaginationMetadata pagination) {
            this.pagination = pagination;
            return (T) this;
        }

        public T pattern(RoutePattern pattern) {
            this.pattern = pattern;
            return (T) this;
        }

        public T remove(String parameterName) {
            parameters.remove(parameterName);
            return (T) this;
        }

		public T resourceBundle(String resourceBundle) {
			this.resourceBundle = resourceBundle;
			return (T) this;
		}
		
		public T sourceType(String sourceType) {
            this.sourceType = sourceType;
            return (T) this;
        }

		/**
		 * Builds a full instance on every call just to render it, so the text reflects the
		 * builder's current values.
		 */
		public String toString() {
            return build().toString();
        }

        /**
         * Defaults: no origins, HASH tag type with no tag text, not paginated, not editable, and
         * null for the remaining strings except describedBy, which starts empty.
         */
        private Set<String> allowedOrigins = Collections.emptySet();
        private ResourceHandlerContent content;
		private String describedBy = "";
        private boolean editable = false;
        private String etag = null;
        private EntityTags.EntityTagType etagType = EntityTags.EntityTagType.HASH;
		private String mleEnvironment = null;
        private PaginationMetadata pagination = PaginationMetadata.NOT_PAGINATED;
        private final ImmutableMap.Builder<String, ResourceGeneratorParameter> parameters = Immutables.maps().builder();
        private RoutePattern pattern;
		private String resourceBundle;
		private String sourceType;
    }
}
