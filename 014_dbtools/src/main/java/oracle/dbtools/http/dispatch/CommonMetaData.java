package oracle.dbtools.http.dispatch;

import java.util.Collections;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.http.annotations.DocumentationPolicy;
import oracle.dbtools.plugin.api.http.annotations.FramePolicy;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

/**
 * Holds per-resource dispatch settings where null means "not set here, take the ancestor's value".
 * Instances are built once and never changed, and merge returns a new instance.
 */
public class CommonMetaData {

	/**
	 * Sentinel page size meaning "not paginated". The constructor turns it into a null pageSize,
	 * so the stored field never holds -1.
	 */
	private static final Integer _NOT_PAGED = new Integer(-1); // this is used to specify we do not want paged 

	/**
	 * Root of the inheritance chain, used as the ancestor when nothing else sets a value. Its -1
	 * page size is stored as null by the constructor.
	 */
	public static final CommonMetaData COMMON_DEFAULTS = new CommonMetaData(
			Collections.emptyList(),
			Collections.emptyList(),
			CrossOriginSharingPolicy.ALLOW, // we do not enforce CORS; browsers enforce CORS (browsers refuse cross-origin requests unless remote side explicitly allows)
			DocumentationPolicy.AUTHORIZED, 
			FramePolicy.SAME_ORIGIN, 
			-1, 
			PaginationStrategy.NONE, // this is the global default; but we use "has pageSize" as the overriding flag to indicate paginated by default
			"",
			TransportPolicy.ANY,
			null,
			null,
			null,
			null,
			null);
	
	/**
	 * Every field is null, so merging this as a child returns the ancestor's values unchanged.
	 */
	public static final CommonMetaData INHERIT_DEFAULTS = new CommonMetaData(
			null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	
	CommonMetaData(
			Iterable<String> accepts,
			Iterable<String> allowedOrigins,
			CrossOriginSharingPolicy cors,
			DocumentationPolicy   documentation,
			FramePolicy frameOptions,
			Integer pageSize,
			PaginationStrategy pagination,
			String requiresPrivilege,
			TransportPolicy transport,
			DispatchHook hook,
			APIVersion introducedSince,
			APIVersion deprecatedSince,
			APIDescription apiDescription,
			String dynamicAllowedOriginsSource) {
		super();
		this.accepts = accepts;
		this.allowedOrigins = allowedOrigins;
		this.cors = cors;
		this.documentation = documentation;
		this.frameOptions = frameOptions;
		// The -1 sentinel becomes null here, so pageSize() returns null rather than -1 and
		// pagination() never treats it as a size. Zero and other negative values are kept as
		// given.
		this.pageSize = _NOT_PAGED.equals(pageSize) ? null : pageSize;
		this.pagination = pagination;
		this.requiresPrivilege = requiresPrivilege;
		this.transport = transport;
		this.hook = hook;
		this.introducedSince = introducedSince;
		this.deprecatedSince = deprecatedSince;
		this.apiDescription = apiDescription;
		this.dynamicAllowedOriginsSource = dynamicAllowedOriginsSource;
	}
	public String dynamicAllowedOriginsSource() {
		return dynamicAllowedOriginsSource;
	}
	
	public Iterable<String> accepts() { return accepts; }
	/**
	 * Returns the list of origins allowed by this resource.
	 */
	public Iterable<String> allowedOrigins() { return allowedOrigins; }
	/**
	 * Returns the Cross Origin Sharing policy for this resource.
	 */
	public CrossOriginSharingPolicy cors() { 
		// A non-empty origin list overrides the stored policy, even DENY or INHERIT. An empty or
		// null list falls through to the stored value, which may be null.
		if (!NullOrEmpty.nullOrEmpty(allowedOrigins)) {
			// If allowed origins are specified in the meta-data then cross origin
			// requests are permitted regardless of the configured policy.
			return CrossOriginSharingPolicy.ALLOW;
		}
		return cors; 
	}
	public APIVersion deprecatedSince() { return deprecatedSince; }
	public DocumentationPolicy documentation() { return documentation; }
	/**
	 * Compares only accepts, cors, documentation, frameOptions, pageSize, pagination,
	 * requiresPrivilege and transport. Two instances that differ only in allowedOrigins, hook,
	 * versions, description or dynamic origins source count as equal. The enum fields are compared
	 * by identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CommonMetaData other = (CommonMetaData) obj;
		if (accepts == null) {
			if (other.accepts != null) {
				return false;
			}
		} else if (!accepts.equals(other.accepts)) {
			return false;
		}
		if (cors != other.cors) {
			return false;
		}
		if (documentation != other.documentation) {
			return false;
		}
		if (frameOptions != other.frameOptions) {
			return false;
		}
		if (pageSize == null) {
			if (other.pageSize != null) {
				return false;
			}
		} else if (!pageSize.equals(other.pageSize)) {
			return false;
		}
		if (pagination != other.pagination) {
			return false;
		}
		if (requiresPrivilege == null) {
			if (other.requiresPrivilege != null) {
				return false;
			}
		} else if (!requiresPrivilege.equals(other.requiresPrivilege)) {
			return false;
		}
		if (transport != other.transport) {
			return false;
		}
		return true;
	}
	/**
	 * Returns the policy for the browser `X-Frame-Options` response header.
	 */
	public FramePolicy frameOptions() { return frameOptions; };
	/**
	 * Uses the same fields as equals, so equal instances hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((accepts == null) ? 0 : accepts.hashCode());
		result = prime * result + ((cors == null) ? 0 : cors.hashCode());
		result = prime * result + ((documentation == null) ? 0 : documentation.hashCode());
		result = prime * result + ((frameOptions == null) ? 0 : frameOptions.hashCode());
		result = prime * result + ((pageSize == null) ? 0 : pageSize.hashCode());
		result = prime * result + ((pagination == null) ? 0 : pagination.hashCode());
		result = prime * result + ((requiresPrivilege == null) ? 0 : requiresPrivilege.hashCode());
		result = prime * result + ((transport == null) ? 0 : transport.hashCode());
		return result;
	}
	public DispatchHook hook() {
		return hook;
	}
	public APIVersion introducedSince() {
		return introducedSince;
	}
	public APIDescription apiDescription() {
		return apiDescription;
	}
	/**
	 * Returns true if this resource is public, i.e. no privilege is required, false otherwise.
	 */
	public boolean isPublic() { return NullOrEmpty.nullOrEmpty(requiresPrivilege()); }
	/**
	 * Returns the page size for this API, or <code>null</code> if not paginated.
	 */
	public Integer pageSize() { return pageSize; }
	/**
	 * True if the API is paginated.
	 */
	public boolean paginated() { return PaginationStrategy.paginated(pagination()); }
	/** 
	 * Returns the pagination strategy to be used.
	 */
	public PaginationStrategy pagination() { 
		// The raw field is read rather than the getter, so the pageSize rule below is applied
		// exactly once.
		PaginationStrategy pagination = this.pagination;
		if (pagination == null) {
			pagination = PaginationStrategy.NONE;
		}
		
		// A positive page size with no explicit strategy implies item-offset paging. For example,
		// pageSize 25 with pagination null gives ITEM_OFFSET, while pageSize 0 or null leaves
		// NONE. An explicit strategy other than NONE is never overridden.
		if (pagination == PaginationStrategy.NONE) {
			if (pageSize != null && pageSize >  0) {
				pagination = PaginationStrategy.ITEM_OFFSET;
			}
		}
		 
		return pagination;
	}
	/**
	 * Returns the privilege required to access this resource, if any.
	 */
	public String requiresPrivilege() { return requiresPrivilege; }
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CommonMetaData [accepts=");
		builder.append(accepts);
		builder.append(", allowedOrigins=");
		builder.append(allowedOrigins);
		builder.append(", cors=");
		builder.append(cors);
		builder.append(", documentation=");
		builder.append(documentation);
		builder.append(", frameOptions=");
		builder.append(frameOptions);
		builder.append(", pageSize=");
		builder.append(pageSize);
		builder.append(", pagination=");
		builder.append(pagination);
		builder.append(", requiresPrivilege=");
		builder.append(requiresPrivilege);
		builder.append(", transport=");
		builder.append(transport);
		builder.append(", apiDescription=");
		builder.append(apiDescription);
		builder.append("]");
		return builder.toString();
	}
	/**
	 * Returns the transport policy for this resource, either ANY (meaning SECURE or INSECURE) 
	 * or SECURE (meaning only access over HTTPS).
	 */
	public TransportPolicy transport() {
		// Any resource that needs a privilege is forced to SECURE, whatever transport is
		// configured. A public resource returns the stored value, which may be null.
		if (!isPublic()) {
			return TransportPolicy.SECURE;
		}
		return transport;
	}
	
	/**
	 * This instance is the child and ancestor supplies fallbacks. Neither object is modified.
	 */
	CommonMetaData merge(CommonMetaData ancestor) {
		// We have an existing set of aggregated (parent) common metadata, so now need to
		// combine the specified common metadata with this. Note that the specified common metadata 
		// could be INHERIT or some T value representing an explicit selection. We must respect 
		// both cases, in which case it is just a case of using the current value if no value is
		// already set.
		return _merge(this, ancestor);
	}
	private CommonMetaData _merge(CommonMetaData child,
			CommonMetaData parent) {
		// Lists and strings inherit when the child's value is null or empty, so a child cannot
		// clear an ancestor's non-empty value by setting it empty. For example, a child
		// requiresPrivilege of "" still takes the parent's privilege.
		Iterable<String> accepts = NullOrEmpty.nullOrEmpty(child.accepts) ? parent.accepts : child.accepts;
		Iterable<String> allowedOrigins = NullOrEmpty.nullOrEmpty(child.allowedOrigins) ? parent.allowedOrigins : child.allowedOrigins;
		String dynamicAllowedOriginsSource = NullOrEmpty.nullOrEmpty(child.dynamicAllowedOriginsSource) ? parent.dynamicAllowedOriginsSource : child.dynamicAllowedOriginsSource;
		// INHERIT is treated like null for CORS and resolves to the parent's policy, which may
		// itself still be INHERIT or null.
		CrossOriginSharingPolicy cors = child.cors != null && !CrossOriginSharingPolicy.INHERIT.equals(child.cors) ? child.cors : parent.cors;
		DocumentationPolicy documentation = child.documentation  == null ? parent.documentation : child.documentation;
		FramePolicy frameOptions =  child.frameOptions == null ? parent.frameOptions : child.frameOptions;
		Integer pageSize =  child.pageSize == null ? parent.pageSize : child.pageSize;
		PaginationStrategy pagination =  child.pagination == null ? parent.pagination : child.pagination;
		String requiresPrivilege =  NullOrEmpty.nullOrEmpty(child.requiresPrivilege) ? parent.requiresPrivilege : child.requiresPrivilege;
		TransportPolicy transport =  child.transport == null ? parent.transport : child.transport;
		DispatchHook hook =  child.hook == null ? parent.hook : child.hook;
		APIVersion introducedSince = child.introducedSince == null ? parent.introducedSince : child.introducedSince;
		APIVersion deprecatedSince = child.deprecatedSince == null ? parent.deprecatedSince : child.deprecatedSince;
		APIDescription apiDescription = child.apiDescription == null ? parent.apiDescription : child.apiDescription;
		// Values pass through the constructor again. A pageSize of -1 taken from either side is
		// therefore normalised to null.
		return new CommonMetaData(
				accepts, allowedOrigins, cors, documentation,
				frameOptions, pageSize,	pagination, requiresPrivilege,
				transport, hook, introducedSince, deprecatedSince, apiDescription,
				dynamicAllowedOriginsSource
				);
	}
	private final APIDescription apiDescription;
	private final APIVersion deprecatedSince;
	private final APIVersion introducedSince;
	private final CrossOriginSharingPolicy cors;
	private final DispatchHook hook;
	private final DocumentationPolicy documentation;
	private final FramePolicy frameOptions;
	private final PaginationStrategy pagination;
	private final String requiresPrivilege;
	private final String dynamicAllowedOriginsSource;
	private final Integer pageSize; // Integer so can be null rather than a -1

	private final TransportPolicy transport;
	/**
	 * Specifies the Content-Type header(s) on the incoming HTTP request that should lead to this 
	 * handler being selected to handle the request. If a request does not have one of these Content-Type
	 * headers, this handler will not be selected to handle the request.
	 */
	private final Iterable<String> accepts;
	private final Iterable<String> allowedOrigins;
	


}
