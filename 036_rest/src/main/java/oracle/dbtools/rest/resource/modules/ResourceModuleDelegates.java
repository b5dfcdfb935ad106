/*
 * Serves resource modules that are packaged as XML resources inside the product. using reads and
 * parses a module once. For each request, the returned delegate builds the module's prefix and
 * walks its templates in order. The first matching template with a handler for the method and a
 * supported source type gets generator metadata built, and that type's generator writes the
 * response.
 */
package oracle.dbtools.rest.resource.modules;

import jakarta.inject.Inject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.http.versioning.APIDescriptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceHandler;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModule;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModules;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceParameter;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceTemplate;

/**
 * Makes delegates that serve the resource modules defined in XML resources of the product. A
 * request is served by the first template whose pattern, joined to the module's URI prefix (under
 * the version the request names, for a module of a versioned API), matches the request path, and
 * by its handler for the request's method.
 */
@Provides
public class ResourceModuleDelegates {

	@Inject
	public ResourceModuleDelegates(ResourceModulePatterns routes, ResourceGenerators generators, APIDescriptions apis) {
		this.routes = routes;
		this.generators = generators;
		this.apis = apis;
	}

	/**
	 * The delegate of the module in the class loader resource at the path.
	 *
	 * @throws IOException when the resource is missing or is not a resource module
	 */
	public ResourceModuleDelegate using(String resourcePath) throws IOException {
		// The path is resolved by this class's class loader, and the stream is closed as soon as
		// the module is parsed.
		ClassLoader loader = ResourceModuleDelegates.class.getClassLoader();
		try (InputStream in = loader.getResourceAsStream(resourcePath)) {
			// getResourceAsStream gives null for a missing resource, which is turned into
			// FileNotFoundException.
			if (in == null) {
				throw new FileNotFoundException(resourcePath);
			}
			return new Delegate(XMLResourceModules.read(in));
		}
	}

	private final APIDescriptions apis;
	private final ResourceGenerators generators;
	private final ResourceModulePatterns routes;

	private final class Delegate implements ResourceModuleDelegate {

		Delegate(XMLResourceModule module) {
			this.module = module;
		}

		@Override
		public boolean service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
			// Non-HTTP requests are reported as not serviced.
			if (!(req instanceof HttpServletRequest) || !(resp instanceof HttpServletResponse)) {
				return false;
			}
			HttpServletRequest request = (HttpServletRequest) req;
			UriRequest uri = UriRequest.uriRequest(request);
			// A module with no prefix is treated as having an empty one.
			String prefix = module.uriPrefix() == null ? "" : module.uriPrefix();
			// the module of a versioned API stands under the version the request names
			String version = apis.versionPath(request);
			if (version != null) {
				// The version path becomes the base and the module prefix is joined under it; from
				// here the prefix is pattern text.
				prefix = routes.servicePattern(version, prefix).toString();
			}
			for (XMLResourceTemplate template : module.templates()) {
				RoutePattern pattern = routes.servicePattern(prefix, template.pattern());
				// Templates are tried in listed order, and one whose pattern does not match the
				// URI is skipped.
				if (pattern.matches(uri) == null) {
					continue;
				}
				for (XMLResourceHandler handler : template.handlers()) {
					// The method is compared ignoring case, and a handler whose type no generator
					// supports is passed over. If no handler of a matching template fits, later
					// templates are still tried.
					if (handler.method().equalsIgnoreCase(request.getMethod())
							&& generators.isSupported(handler.type())) {
						ResourceGeneratorMetadata metadata = metadata(pattern, handler);
						generators.generator(handler.type(), ServletRequests.getInstance().services(request))
								.service(metadata, request, (HttpServletResponse) resp);
						return true;
					}
				}
			}
			// false means no template and handler fit, and the response is left untouched.
			return false;
		}

		private ResourceGeneratorMetadata metadata(RoutePattern pattern, XMLResourceHandler handler) {
			ResourceGeneratorMetadata.Builder<?> builder = ResourceGeneratorMetadata.builder();
			builder.pattern(pattern).sourceType(handler.type()).content(handler.content())
					.resourceBundle(module.resourceBundle()).describedBy(module.describedBy())
					.editable(false);
			// A handler page size above zero wins; otherwise the module's applies. For example, a
			// handler with 0 and a module with 25 pages by 25.
			int pageSize = handler.pageSize() > 0 ? handler.pageSize() : module.pageSize();
			builder.pagination(pageSize, generators.paginationStrategy(handler.type()));
			for (XMLResourceParameter parameter : handler.parameters()) {
				// Each XML parameter is copied with its name, aliasing, kind and access, and its
				// type is read as a database type.
				builder.add(ResourceGeneratorParameterImpl.builder().name(parameter.name())
						.aliasing(parameter.aliasing()).kind(parameter.kind()).access(parameter.access())
						.type(oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter.Kind
								.databaseType(parameter.type()))
						.build());
			}
			return builder.build();
		}

		private final XMLResourceModule module;
	}
}
