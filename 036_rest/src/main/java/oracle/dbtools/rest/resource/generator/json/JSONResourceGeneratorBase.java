/*
 * Shared request handling for the JSON query generators: service resolves the effective metadata,
 * opens a bound query for the request, executes it and hands the result set to a JDBC collection
 * or item resource that writes the response. The resource type fixed at construction decides which
 * of the two builders is used and whether pagination starts. All six dependencies are final and
 * set once, and no field changes per request.
 */
package oracle.dbtools.rest.resource.generator.json;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.XMLResourceUtility;
import oracle.dbtools.rest.resource.generator.error.AutoRestGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCItemResource;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCDualityViewGeneratorMetadata;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.XMLDocumentProvider;

public abstract class JSONResourceGeneratorBase implements ResourceGenerator {

	private final JDBCResources jdbc;
	private final Pagination pagination;
	private final JDBCCollectionResources resources;
	/**
	 * Fixed by each subclass; service switches on it, and only COLLECTION and ITEM execute the
	 * query.
	 */
	private final ResourceType resourceType;
	/**
	 * Together with xmlDocumentProvider, used only when the handler content is script XML, to
	 * rebuild the metadata before querying.
	 */
	private final SQLDependencies sqlDeps;
	private final XMLDocumentProvider xmlDocumentProvider;

	protected JSONResourceGeneratorBase(JDBCResources jdbc, JDBCCollectionResources resources, Pagination pagination,
			ResourceType resourceType, SQLDependencies sqlDeps, XMLDocumentProvider xmlDocumentProvider) {
		this.jdbc = jdbc;
		this.resources = resources;
		this.pagination = pagination;
		this.resourceType = resourceType;
		this.sqlDeps = sqlDeps;
		this.xmlDocumentProvider = xmlDocumentProvider;
	}

	@Override
	public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Starts as the handler's own metadata and is replaced only for XML content; every later
		// step must read specificMetadata, not metadata.
		ResourceGeneratorMetadata specificMetadata = metadata;
		if (specificMetadata.content().contentKind() == ResourceHandlerContent.ContentKind.XML) {
			// when the source for the query is a script XML, we need to replace the metadata
			// with one generated using the script XML metadata objects
			specificMetadata = XMLResourceUtility.createMetadataFromScriptXML(specificMetadata, sqlDeps, request,
					xmlDocumentProvider);
		}
		// The statement is opened before the switch and closed after the result set inside each
		// branch, because try-with-resources closes in reverse order. Failures while rebuilding
		// XML metadata happen before this try and so bypass the error translation below.
		try (BindableQuery stmt = jdbc.query(specificMetadata, request)) {
			switch (resourceType) {
			case COLLECTION: {
				// Pagination state is taken from the request and the metadata's pagination
				// settings before the query runs, and is passed to the collection's generate call.
				PaginationState state = pagination.startPagination(request, specificMetadata.pagination());
				try (java.sql.ResultSet rs = stmt.executeQuery()) {
					collectionResource(specificMetadata).generate(request, response, rs, state);
				}
				break;
			}
			case ITEM:
				try (java.sql.ResultSet rs = stmt.executeQuery()) {
					itemResource(specificMetadata).generate(request, response, rs);
				}
				break;
			// Any other resource type executes no query and writes nothing.
			default:
				break;

			}
		}
		catch (Throwable t) {
			// Every Throwable, including errors raised while writing the response, goes through
			// AutoRestGeneratorErrors, and the value its handle method returns is what gets
			// thrown.
			throw AutoRestGeneratorErrors.getInstance().handle(t);
		}
	}

	/**
	 * Builds a new collection resource per call; the page size comes from
	 * metadata.pagination().limit(), the same settings service uses to start pagination.
	 */
	protected JDBCCollectionResource collectionResource(ResourceGeneratorMetadata metadata) {
		JDBCCollectionResource.Builder collection = resources.collection();
		collection.editable(metadata.editable()).pageSize(metadata.pagination().limit()).describedBy(metadata.describedBy())
				.resourceBundle(metadata.resourceBundle());
		// Key, ignored-field and metadata options exist only on JDBC generator metadata; any other
		// metadata leaves those builder settings untouched.
		if (metadata instanceof JDBCResourceGeneratorMetadata) {
			JDBCResourceGeneratorMetadata jdbcMetadata = (JDBCResourceGeneratorMetadata) metadata;
			collection.hasMetadata(jdbcMetadata.hasMetadata());
			collection.ignoreFields(jdbcMetadata.ignoredFields());
			collection.includeKeyFields(jdbcMetadata.includeKeyFields());
			collection.keyFields(jdbcMetadata.keyFields());
		}
		// Duality view metadata turns on mapping each item to the root object; this check runs
		// independently of the one above.
		if(metadata instanceof JDBCDualityViewGeneratorMetadata) {
			collection.mapItemToRootObject(true);
		}
		return collection.build();
	}

	/**
	 * Mirrors collectionResource but sets no page size or describedBy, matching the ITEM branch,
	 * which passes no pagination state.
	 */
	protected JDBCItemResource itemResource(ResourceGeneratorMetadata metadata) {
		JDBCItemResource.Builder item = resources.item();
		item.editable(metadata.editable());
		item.resourceBundle(metadata.resourceBundle());
		if (metadata instanceof JDBCResourceGeneratorMetadata) {
			JDBCResourceGeneratorMetadata jdbcMetadata = (JDBCResourceGeneratorMetadata) metadata;
			item.hasMetadata(jdbcMetadata.hasMetadata());
			item.ignoreFields(jdbcMetadata.ignoredFields());
			item.includeKeyFields(jdbcMetadata.includeKeyFields());
			item.keyFields(jdbcMetadata.keyFields());
		}
		if(metadata instanceof JDBCDualityViewGeneratorMetadata) {
			item.mapItemToRootObject(true);
		}
		return item.build();
	}

}
