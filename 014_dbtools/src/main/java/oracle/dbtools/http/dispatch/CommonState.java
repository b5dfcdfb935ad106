/*
 * Holds mutable resource settings seeded from an existing CommonMetaData and turns them back into
 * a new CommonMetaData through common(). The constructor copies only cors, documentation, frame
 * options, page size, privilege, transport and hook; the two list builders start empty and the
 * other fields start null.
 */
package oracle.dbtools.http.dispatch;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.http.annotations.DocumentationPolicy;
import oracle.dbtools.plugin.api.http.annotations.FramePolicy;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

class CommonState {
	
	protected ImmutableList.Builder<String> accepts = Immutables.lists().builder();
	protected APIDescription apiDescription;
	protected DispatchHook hook;
	protected DocumentationPolicy documentation;
	protected TransportPolicy transport;
	protected FramePolicy frameOptions;
	protected String requiresPrivilege;
	protected CrossOriginSharingPolicy cors;
	protected ImmutableList.Builder<String> allowedOrigins = Immutables.lists().builder();
	protected String dynamicAllowedOriginsSource;
	protected Integer pageSize;
	protected PaginationStrategy pagination;
	protected APIVersion introducedSince;
	protected APIVersion deprecatedSince;
	protected APIVersion removedSince;

	protected CommonState(CommonMetaData common) {
		// cors() returns ALLOW whenever allowedOrigins is non-empty, so the copied policy is the
		// resolved one even though those origins are not copied.
		this.cors = common.cors();
		this.documentation = common.documentation();
		this.frameOptions = common.frameOptions();
		this.pageSize = common.pageSize();
		this.requiresPrivilege = common.requiresPrivilege();
		// transport() returns SECURE whenever a privilege is set, so this takes the resolved
		// value, not the stored field.
		this.transport = common.transport();
		this.hook = common.hook();
	}
	
	/**
	 * A pageSize of -1 becomes null in the CommonMetaData constructor.
	 */
	protected CommonMetaData common() {
		return new CommonMetaData(accepts.build(), 
				allowedOrigins.build(), 
				cors, 
				documentation, 
				frameOptions, 
				pageSize, 
				pagination, 
				requiresPrivilege, 
				transport, 
				hook, 
				introducedSince, 
				deprecatedSince, 
				apiDescription, 
				dynamicAllowedOriginsSource
				);
	}

}
