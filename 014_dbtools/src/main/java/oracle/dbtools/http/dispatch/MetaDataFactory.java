/*
 * Turns the annotations on a servlet class into DispatchMetaData. Class-level annotations (CORS,
 * privilege, page size, accepted types, enable and disable switches, owning API) set the
 * resource-wide settings. Each PathTemplate inside Dispatches is expanded through APIDescriptions
 * into one or more concrete paths. Each path becomes a template whose methods map, by reflection,
 * to the servlet's doGet, doPost and similar methods. When the type belongs to an API, the built
 * routes are registered with that API before the metadata is returned, so forType has that side
 * effect.
 */
package oracle.dbtools.http.dispatch;

import jakarta.inject.Inject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIDescriptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Accepts;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.CORS;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.HTTPAuthenticationScheme;
import oracle.dbtools.plugin.api.http.annotations.PageSize;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;

/**
 * Reads the {@code @Dispatches} annotation of a servlet type, and the annotations beside it, into
 * dispatch metadata.
 * <p>
 * Each {@code @PathTemplate} becomes a path template, or, for a type that belongs to a versioned API
 * ({@code @BelongsTo}), one under each version of the API that serves it. Its methods are those it
 * lists, or, when it lists none, those the servlet implements (a {@code doGet} gives GET, and so
 * on). The handle of a method is the servlet's {@code doXxx} method that serves it, whose
 * {@code @RequiresPrivilege} applies to that method alone.
 */
@Provides
public class MetaDataFactory {

	/**
	 * The servlet methods that serve each HTTP method, in the order methods are listed.
	 */
	private static final Map<String, String> HANDLERS = new LinkedHashMap<>();

	static {
		// Insertion order fixes the order of inferred methods; e.g. a servlet with doPost and
		// doGet yields GET, POST. HEAD and OPTIONS have no entry, so they are never inferred.
		HANDLERS.put(HttpMethod.GET.method(), "doGet");
		HANDLERS.put(HttpMethod.POST.method(), "doPost");
		HANDLERS.put(HttpMethod.PUT.method(), "doPut");
		HANDLERS.put(HttpMethod.PATCH.method(), "doPatch");
		HANDLERS.put(HttpMethod.DELETE.method(), "doDelete");
	}

	private final RoutePatterns routes;
	private final APIDescriptions apis;

	@Inject
	public MetaDataFactory(RoutePatterns routes, APIDescriptions apis) {
		this.routes = routes;
		this.apis = apis;
	}

	/**
	 * The dispatch metadata of the type; one without {@code @Dispatches} has no path templates
	 * and so matches nothing.
	 */
	public DispatchMetaData forType(Class<?> type) {
		DispatchMetaData.Builder builder = DispatchMetaData.builder();
		builder.handle(type);
		// Every type read here is dispatched as a built-in resource.
		builder.type(DispatchableResourceType.BUILT_IN_RESOURCE);

		CORS cors = type.getAnnotation(CORS.class);
		if (cors != null) {
			builder.cors(cors.value());
			builder.allowedOrigins(cors.allowedOrigins());
			// An empty string in the annotation means unset, so the builder's default is left
			// alone.
			if (!cors.dynamicAllowedOriginsSource().isEmpty()) {
				builder.dynamicAllowedOriginsSource(cors.dynamicAllowedOriginsSource());
			}
		}
		RequiresPrivilege privilege = type.getAnnotation(RequiresPrivilege.class);
		if (privilege != null) {
			builder.requiresPrivilege(privilege.value());
		}
		PageSize pageSize = type.getAnnotation(PageSize.class);
		if (pageSize != null) {
			builder.pageSize(pageSize.value());
		}
		Accepts accepts = type.getAnnotation(Accepts.class);
		if (accepts != null) {
			builder.accepts(accepts.value());
		}
		EnabledBy enabledBy = type.getAnnotation(EnabledBy.class);
		if (enabledBy != null) {
			builder.enabledBy(new ArrayList<>(Arrays.asList(enabledBy.value())));
			// The condition is stored by its string form.
			builder.enabledByCondition(enabledBy.condition().toString());
		}
		DisabledBy disabledBy = type.getAnnotation(DisabledBy.class);
		if (disabledBy != null) {
			builder.disabledBy(new ArrayList<>(Arrays.asList(disabledBy.value())));
		}

		BelongsTo belongsTo = type.getAnnotation(BelongsTo.class);
		// Only a type with @BelongsTo gets an API description; without one, no routes are
		// registered below.
		APIDescription api = belongsTo == null ? null : apis.api(belongsTo.value());
		builder.apiDescription(api);

		Dispatches dispatches = type.getAnnotation(Dispatches.class);
		if (dispatches != null) {
			for (PathTemplate template : dispatches.value()) {
				// One template can yield several paths, each of which gets its own
				// PathTemplateMetaData.
				for (String path : apis.paths(type, template.value())) {
					builder.pathTemplate(pathTemplate(type, template, path));
				}
			}
		}
		DispatchMetaData metadata = builder.build();
		if (api != null) {
			// Registration happens after build, because the routes are read from the finished
			// metadata.
			api.addRoutes(metadata.routes());
		}
		return metadata;
	}

	private PathTemplateMetaData pathTemplate(Class<?> type, PathTemplate template, String path) {
		// Every template starts at PathTemplate.DEFAULT_PRIORITY; the scores later add the
		// caller's priority on top.
		PathTemplateMetaData.Builder builder = PathTemplateMetaData.builder(routes.routePattern(path))
				.name(template.name())
				.overlaps(template.overlaps())
				.priority(PathTemplate.DEFAULT_PRIORITY);
		for (HTTPAuthenticationScheme scheme : template.authSchemes()) {
			builder.authScheme(scheme);
		}
		builder.accepts(template.accepts());
		builder.cors(template.cors());
		builder.allowedOrigins(template.allowedOrigins());
		// As at class level, an empty source means none is set.
		if (!template.dynamicAllowedOriginsSource().isEmpty()) {
			builder.dynamicAllowedOriginsSource(template.dynamicAllowedOriginsSource());
		}
		builder.documentation(template.documentation());
		builder.frameOptions(template.frameOptions());
		// -1 in the annotation means no page size, so the value merged in from the resource
		// applies.
		if (template.pageSize() != -1) {
			builder.pageSize(template.pageSize());
		}
		builder.pagination(template.pagination());
		// An empty privilege means the template adds none of its own.
		if (!template.requiresPrivilege().isEmpty()) {
			builder.requiresPrivilege(template.requiresPrivilege());
		}
		builder.transport(template.transport());

		List<String> methods = new ArrayList<>();
		for (String method : template.methods()) {
			// Upper-cased before the handler lookup; a listed method with no HANDLERS entry gets
			// no handler and is served by the type itself.
			methods.add(method.toUpperCase());
		}
		// With no methods listed, they are inferred from the doXxx methods the servlet declares.
		if (methods.isEmpty()) {
			for (String method : HANDLERS.keySet()) {
				if (handler(type, method) != null) {
					methods.add(method);
				}
			}
		}
		// A servlet with neither listed nor inferred methods still serves GET, handled by the type
		// itself.
		if (methods.isEmpty()) {
			methods.add(HttpMethod.GET.method());
		}
		for (String method : methods) {
			Method handler = handler(type, method);
			// The handle is the reflected doXxx method when one is found, otherwise the servlet
			// class.
			MethodMetaData.Builder handled = MethodMetaData.builder(method).handle(handler == null ? type : handler);
			// A privilege on the doXxx method applies to this method only; a class-level one
			// applies to the whole resource.
			RequiresPrivilege privilege = handler == null ? null : handler.getAnnotation(RequiresPrivilege.class);
			if (privilege != null) {
				handled.requiresPrivilege(privilege.value());
			}
			builder.add(handled.build());
		}
		return builder.build();
	}

	/**
	 * The {@code doXxx} method serving the HTTP method that the type or one of its superclasses
	 * below HttpServlet declares, or null.
	 */
	private static Method handler(Class<?> type, String method) {
		String name = HANDLERS.get(method);
		if (name == null) {
			return null;
		}
		// Walks up from the type and stops before HttpServlet, so its built-in doXxx methods never
		// count as handlers. getDeclaredMethod finds methods of any visibility in each class.
		for (Class<?> c = type; c != null && c != HttpServlet.class && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, HttpServletRequest.class, HttpServletResponse.class);
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		return null;
	}
}
