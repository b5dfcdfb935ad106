/*
 * Registers the JSON generator for query-backed collections under the name json/collection. It
 * declares item-offset pagination and an example query with a "$.id" column alias. All request
 * handling is inherited from JSONResourceGeneratorBase. This class only fixes the resource type to
 * COLLECTION, which makes the base start pagination and build a collection resource with a page
 * size.
 */
package oracle.dbtools.rest.resource.generator.json;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorPagination;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorSQLDependencies;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.script.XMLDocumentProvider;

/**
 * Executes a JSON Collection Query SQL statement and generates a JSON Collection resource.
 */
@Provides
@Named("json/collection")
@ResourceGeneratorDescription(
		label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_COLLECTION_LABEL"),
		description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_COLLECTION_DESCRIPTION"),
		example = "select e.empno \"$.id\", e.ename from emp e")
@ResourceGeneratorPagination(PaginationStrategy.ITEM_OFFSET)
public class JSONCollectionResourceGenerator extends JSONResourceGeneratorBase implements ResourceGenerator {

	/**
	 * Public and injected, so the container supplies all five collaborators, which are handed
	 * unchanged to the base class.
	 */
	@Inject
	public JSONCollectionResourceGenerator(JDBCResources jdbc, JDBCCollectionResources resources, Pagination pagination,
			ResourceGeneratorSQLDependencies sqlDeps, XMLDocumentProvider xmlDocumentProvider) {
		// COLLECTION selects the paginated branch of the base service method; passing ITEM here
		// would render through the item builder without pagination state instead.
		super(jdbc, resources, pagination, ResourceType.COLLECTION, sqlDeps, xmlDocumentProvider);
	}

}
