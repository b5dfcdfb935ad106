/*
 * Decides per request, through NodeMapper.matches, whether the node serves it itself. On a match
 * it returns a new mapping that holds only that mapper.
 */
package oracle.dbtools.url.mapping.node;

import jakarta.inject.Inject;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.URLMappingBase;

/**
 * Maps the requests this node serves itself, without any database (such as the landing page and
 * static content): those that a servlet allowing node mapping would serve.
 */
@Provides
public class NodeURLMapper {

	private final NodeMapper mapper;

	@Inject
	public NodeURLMapper(NodeMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * The node mapping of the request, or null when the node does not serve it itself.
	 */
	public URLMapping map(HttpServletRequest request) {
		return mapper.matches(request) ? new NodeURLMapping(mapper) : null;
	}

	/**
	 * A mapping that adds nothing but itself and its mapper to the request's scope.
	 */
	static final class NodeURLMapping extends URLMappingBase {

		NodeURLMapping(NodeMapper mapper) {
			super(mapper);
		}

		@Override
		public URLMapping.Builder modify() {
			// The builder ignores every value but the mapper and casts it back to NodeMapper, so
			// any mapper set on it must be a NodeMapper.
			BuilderBase builder = new BuilderBase() {
				@Override
				public URLMapping build() {
					return new NodeURLMapping((NodeMapper) mapper());
				}
			};
			// Seeded with the current mapper so that build works without further calls.
			builder.mapper(mapper());
			return builder;
		}
	}
}
