/*
 * Builds the dispatch metadata for the database-defined REST modules that match a request path.
 * candidates reads the service rows for the path from a MetadataLoader. Consecutive rows with the
 * same module id form one module, and consecutive rows with the same template id form one path
 * template. Each row becomes one handler. addTemplate moves the collected handlers into the
 * current module builder whenever the template or module changes, and once more after the last
 * row. Each finished module is wrapped in a JDBCDispatchMetaData.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.DispatchMetaData;
import oracle.dbtools.http.dispatch.MethodMetaData;
import oracle.dbtools.http.dispatch.PathTemplateMetaData;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.http.annotations.HTTPAuthenticationScheme;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.BuiltInResourceGenerators;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ResourceModuleLoader;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

public class JDBCModuleMetadataLoader implements ResourceModuleLoader {

  private final JDBCDispatchHooks hooks;
  private final ServletRequests requests;
  private final ResourceGenerators resourceGenerators;
  private final ResourceModulePatterns routes;

  /**
   * The loader is resolved once here with metadataLoader.get(), so every candidates call on this
   * instance queries the same MetadataLoader.
   */
  JDBCModuleMetadataLoader(OrdsMetadataLoader metadataLoader,
      ResourceModulePatterns routes, ServletRequests requests, JDBCDispatchHooks hooks, ResourceGenerators resourceGenerators)
  {
    this.routes = routes;
    this.requests = requests;
    this.hooks = hooks;
    this.resourceGenerators = resourceGenerators;
    loader = metadataLoader.get();
  }

  @Override
  public Iterable<Dispatchable<ServletRequest>> candidates(ServletRequest request)
  {
    String path = path(request);
    DispatchableResourceType resourceType = DispatchableResourceType.USER_DEFINED_RESOURCE;
    List<Dispatchable<ServletRequest>> modules = new ArrayList<Dispatchable<ServletRequest>>();

    // all ids are unsigned
    BigDecimal currentModuleId  = BigDecimal.valueOf(-1L);
    // Starting both ids at -1 makes the first row differ from both, so that row always opens a new
    // module and a new template.
    BigDecimal currentTemplateId = BigDecimal.valueOf(-1L);;

    // Stays null until the first row is read; the flush steps skip null builders, so an empty
    // service list yields an empty result.
    DispatchMetaData.Builder moduleMetadata = null;

    PathTemplateMetaData.Builder templateMetadata = null;
    // One list is reused for every template and cleared when a new template starts, so addTemplate
    // must consume it before that clear.
    List<ServiceRow> handlerMetadata = new ArrayList<>();

    List<MetadataLoader.Service> services = loader.getServices(path);
    for (MetadataLoader.Service service : services) {
      // object/execute services whose pattern matches OVERLOADED_METHOD are skipped
      if (null != service.sourceType() && "object/execute".equals(service.sourceType())) {
        if (null != service.pattern()) {
          // Matches one slash-free segment, a slash and a positive integer with no leading zero:
          // "pkg.proc/1" matches, while "pkg.proc/0" and "a/b/1" do not.
          Matcher m = OVERLOADED_METHOD.matcher(service.pattern());
          if (m.matches()) { continue; }
        }
      }
      // compareTo is used because BigDecimal.equals also compares scale, while compareTo treats 1
      // and 1.0 as the same id.
      boolean nextModule = service.moduleId().compareTo(currentModuleId) != 0;
      // A new module always starts a new template, even if its first template id equals the
      // previous one.
      boolean nextTemplate = nextModule || service.templateId().compareTo(currentTemplateId) != 0;

      if (nextTemplate) {
        // Flushes the previous template while moduleMetadata still refers to the previous module;
        // doing it after the module block would attach that template to the new module.
        addTemplate(moduleMetadata, templateMetadata, handlerMetadata);
        currentTemplateId = service.templateId();

        RoutePattern route = routes.servicePattern(service.basePath(), service.pattern());
        templateMetadata = PathTemplateMetaData.builder(route);

        handlerMetadata.clear();
      }

      if (nextModule) {
        if (moduleMetadata != null) {
          // resourceType still describes the previous module's rows, because the current row has
          // not yet reached the generator check below.
          moduleMetadata.type(resourceType);
          modules.add(new JDBCDispatchMetaData(requests, moduleMetadata.build()));
        }

        currentModuleId = service.moduleId();
        // Reset so that an object-generator row in the previous module does not mark this module.
        resourceType = DispatchableResourceType.USER_DEFINED_RESOURCE;

        moduleMetadata = DispatchMetaData.builder();
        // The handle, privilege and pre-hook come from the module's first row only; later rows of
        // the same module do not change them.
        moduleMetadata.handle(service.moduleId());
        // only the first privilege is applied
        if (service.privileges() != null && !service.privileges().isEmpty()) {
          moduleMetadata.requiresPrivilege(service.privileges().get(0).name());
        }
        if (service.preHook() != null) {
          DispatchHook hook = hooks.dispatchHook(service.preHook());
          moduleMetadata.hook(hook);
        }
      }

      String resourceName = null;
      String alias = null;
      // One object-generator row marks the whole module USER_ENABLED_RESOURCE, because
      // resourceType is not reset until the next module.
      if (BuiltInResourceGenerators.isObjectGenerator(service.sourceType())) {
        resourceType = DispatchableResourceType.USER_ENABLED_RESOURCE;
        resourceName = service.source();
        alias = service.alias();
      }

      // The pagination strategy is looked up by source type; itemPerPage becomes the limit.
      PaginationMetadata pagination = pagination(service.sourceType(), service.itemPerPage());
      handlerMetadata.add(
        new ServiceRow(service.moduleId(),
          service.templateId(),
          service.handlerId(),
          resourceName,
          alias,
          service.method().name(),
          service.sourceType(),
          pagination,
          service.source(),
          service.objectType() == null ? null : service.objectType().name(),
          service));
    }

    // No later row triggers the flush for the last template and module, so they are flushed here.
    addTemplate(moduleMetadata, templateMetadata, handlerMetadata);
    if (moduleMetadata != null) {
      moduleMetadata.type(resourceType);
      modules.add(new JDBCDispatchMetaData(requests, moduleMetadata.build()));
    }

    return modules;
  }

  private void addTemplate(DispatchMetaData.Builder moduleMetadata, PathTemplateMetaData.Builder templateMetadata, List<ServiceRow> handlerMetadata)
  {
    // Does nothing unless there is a module, a template and at least one handler.
    if (moduleMetadata != null && templateMetadata != null && !NullOrEmpty.nullOrEmpty(handlerMetadata)) {

      RoutePattern pattern = templateMetadata.build().pattern();
      // One flag covers the whole template: with GET and POST handlers, the GET handler is also
      // built with editable true.
      boolean editable = Boolean.FALSE;
      for (ServiceRow handler : handlerMetadata) {
        if (!HttpMethod.isRead(handler.method)) {
          editable = Boolean.TRUE;
        }
      }
      for (ServiceRow handler : handlerMetadata) {
        JDBCChosenResource handle = new JDBCChosenResourceImpl(handler, pattern, editable);
        // The pagination limit is narrowed to int for the page size.
        MethodMetaData method = MethodMetaData.builder(handler.method)
            .pageSize((int)handler.pagination.limit())
            .handle(handle)
            .pagination(handler.pagination.type())
            .build();
        templateMetadata.add(method);
      }

      // Every template built here accepts any authentication scheme.
      templateMetadata.authScheme(HTTPAuthenticationScheme.ANY);
      moduleMetadata.pathTemplate(templateMetadata.build());
    }
  }

  private PaginationMetadata pagination(String generatorType, int limit)
  {
    PaginationStrategy type = resourceGenerators.paginationStrategy(generatorType);
    return new PaginationMetadataImpl(limit, type);
  }

  private String path(ServletRequest request)
  {
    // The cast means this loader only accepts HTTP servlet requests; the path info is the key for
    // the service lookup.
    UriRequest uri = UriRequest.uriRequest((HttpServletRequest)request);
    return uri.getPathInfo();
  }

  public static final Pattern OVERLOADED_METHOD = Pattern.compile("^[^/]+/[1-9][0-9]*$");
  
  private final MetadataLoader loader;
}
