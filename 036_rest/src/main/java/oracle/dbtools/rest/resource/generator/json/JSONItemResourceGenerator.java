/*
 * Registers the JSON generator for single-item queries under the name json/item. It reuses
 * JSONResourceGeneratorBase with the resource type fixed to ITEM, so the base renders the result
 * through an item resource without starting pagination.
 */
package oracle.dbtools.rest.resource.generator.json;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorSQLDependencies;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.script.XMLDocumentProvider;

/**
 * Carries no pagination annotation, in line with the ITEM branch of the base, which takes no
 * pagination state. The example query binds :id in its where clause.
 */
@Provides
@Named("json/item")
@ResourceGeneratorDescription(
		label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_ITEM_LABEL"),
		description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_ITEM_DESCRIPTION"),
		example = "select e.empno \"$.id\", e.* from emp e where e.empno = :id")
public class JSONItemResourceGenerator extends JSONResourceGeneratorBase implements ResourceGenerator {

	/**
	 * Package-private, so only injection or code in this package can construct it.
	 */
	@Inject
	JSONItemResourceGenerator(JDBCResources jdbc, JDBCCollectionResources resources, Pagination pagination,
			ResourceGeneratorSQLDependencies sqlDeps, XMLDocumentProvider xmlDocumentProvider) {
		// ITEM routes the base service method to itemResource, which sets no page size or
		// describedBy.
		super(jdbc, resources, pagination, ResourceType.ITEM, sqlDeps, xmlDocumentProvider);
	}

	/**
	 * Label message under the JSON_ITEM_LABEL id, the same id that the class annotation
	 * references.
	 */
	private static final Translatable LABEL = new TranslatableMessage(ResourceGeneratorMessages.class,
			"JSON_ITEM_LABEL", "JSON Collection Item Query");

}
