/*
 * Publishes one shared Jackson ObjectMapper through the @Provides field; the private constructor
 * keeps the class itself from being instantiated elsewhere.
 */
package oracle.dbtools.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The JSON data binding given to the request filters and servlets that read or write JSON as
 * objects.
 */
@Provides
public abstract class ObjectMappers {

	private ObjectMappers() {
	}

	@Provides
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
}
