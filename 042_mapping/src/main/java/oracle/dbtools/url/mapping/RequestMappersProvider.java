/*
 * Implements RequestMappers by building RequestMapperImpl mappers. The only state is the context
 * path, which is injected and read by getContextPath().
 */
package oracle.dbtools.url.mapping;

import jakarta.inject.Inject;

import oracle.dbtools.common.uri.ContextPath;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes the request mappers of the application served under a context path.
 */
@Provides
public class RequestMappersProvider implements RequestMappers {

	private final ContextPath contextPath;

	@Inject
	public RequestMappersProvider(ContextPath contextPath) {
		this.contextPath = contextPath;
	}

	@Override
	public RequestMapper anyPath() {
		return new RequestMapperImpl.Builder().build();
	}

	@Override
	public RequestMapper basePath(String basePath) {
		return new RequestMapperImpl.Builder().basePath(basePath).build();
	}

	@Override
	public String getContextPath() {
		// A missing context path is reported as the empty string rather than null.
		return contextPath == null ? "" : contextPath.toString();
	}

	@Override
	public boolean isPDBMapping(RequestMapper mapper) {
		// Only RequestMapperImpl carries the PDB flag; a mapper of any other class counts as not a
		// PDB mapping.
		return mapper instanceof RequestMapperImpl && ((RequestMapperImpl) mapper).pdbMapping();
	}

	@Override
	public boolean isPLSQLMapper(RequestMapper mapper) {
		// Unlike isPDBMapping, this works for any implementation, because it only reads the
		// mapper's criteria.
		return mapper.mappingCriteria().contains(MappingCriterion.PLSQL_GATEWAY);
	}

	@Override
	public RequestMapper plsql(RequestMapper mapper) {
		// The mapper's own modify() builder makes the PL/SQL gateway mapper.
		return mapper.modify().plsqlGateway().build();
	}
}
