/*
 * Reports JSON schemas of database objects that no OpenAPI document can be made from, as internal
 * server errors. The private constructor wraps a message id of ResourceGeneratorMessages in a
 * translatable message under the reason json-schema. Each static factory names one fault, so
 * callers throw a factory's result rather than build an exception themselves.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;

/**
 * A JSON schema of a database object that an OpenAPI document cannot be made from.
 */
public class OpenAPIException extends InternalServerException {

	/**
	 * Only the three factories below call this, so the set of message ids stays fixed to the ones
	 * they pass.
	 */
	private OpenAPIException(String messageId) {
		super(Reason.reason("json-schema", new TranslatableMessage(ResourceGeneratorMessages.class, messageId, "")));
	}

	/**
	 * The schema has an extended type that is neither a type name nor a list of them.
	 */
	public static OpenAPIException invalidJSONSchemaExtendedType() {
		return new OpenAPIException("InvalidJSONSchemaExtendedType");
	}

	/**
	 * The schema has no properties object.
	 */
	public static OpenAPIException invalidJSONSchemaPropertiesProperty() {
		return new OpenAPIException("InvalidJSONSchemaPropertiesProperty");
	}

	/**
	 * The schema does not name its SQL object.
	 */
	public static OpenAPIException invalidJSONSchemaSQLObjectName() {
		return new OpenAPIException("InvalidJSONSchemaSQLObjectName");
	}

	private static final long serialVersionUID = 1L;
}
