/*
 * Holds one service definition as plain final fields that are set once in the constructor. These
 * cover the module, template and handler ids, the name, alias and method, the pagination, the
 * source type and head, the object type, and the loaded service.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;

class ServiceRow {
	final Number moduleId;
	final Number templateId;
	final Number handlerId;
	final String name;
	final String alias;
	final String method;
	
	final PaginationMetadata pagination;
	final String sourceType;
	final String sourceHead;

	final String objectType;
	final MetadataLoader.Service service;

	/**
	 * In this parameter list, sourceType comes before pagination, which is the reverse of the
	 * field order, so positional callers must follow this signature.
	 */
	ServiceRow(
			final Number moduleId, final Number templateId, final Number handlerId,
			final String name, final String alias, final String method,
			final String sourceType, PaginationMetadata pagination, final String sourceHead,
			final String objectType, final MetadataLoader.Service service
	) {
		this.moduleId = moduleId;
		this.templateId = templateId;
		this.handlerId = handlerId;
		this.name = name;
		this.alias = alias;
		this.method = method;
		this.pagination = pagination;
		this.sourceType = sourceType;
		this.sourceHead = sourceHead;
		this.objectType = objectType;
		this.service = service;
	}

}
