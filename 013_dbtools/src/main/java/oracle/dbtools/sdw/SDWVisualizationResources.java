/*
 * Serves the static files of the data visualization pages under /_sdw/visualization. The
 * constructor builds one HttpResourceHandler over SDWStaticResources with the visualization/ base,
 * and doGet hands every request to it.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.sdw.resources.SDWStaticResources;

/**
 * The pages of the SQL workshop's data visualization, from {@code visualization/} of its static
 * resources.
 */
@Dispatches({ @PathTemplate(value = "/_sdw/visualization/:resourcePath*", overlaps = true),
		@PathTemplate(value = "/_sdw/visualization/") })
@EnabledBy("feature.sdw")
@Provides
public class SDWVisualizationResources extends HttpServletBase {

	private static final long serialVersionUID = -3395108412962326224L;

	private final HttpResourceHandler httpResources;

	@Inject
	SDWVisualizationResources(SDWStaticResources resources, HttpResources httpResources) {
		// Files come from the visualization/ base of the static resources, for URLs under the
		// _sdw/visualization base path. The cast fails at construction with ClassCastException if
		// the built handler is of another type.
		this.httpResources = (HttpResourceHandler) httpResources.serve(ResourcesContainer.builder(resources).base("visualization/").build())
				.basePath("_sdw/visualization").build();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Lookup, content types and not-found answers are all left to the handler.
		httpResources.service(req, resp);
	}
}
