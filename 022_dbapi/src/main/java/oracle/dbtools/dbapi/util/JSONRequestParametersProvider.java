package oracle.dbtools.dbapi.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Provides the JSON mapper the DB API reads the parameters of its requests with, from their JSON
 * bodies (a pluggable database, a snapshot, a Data Pump or a DBCA job request), and writes its
 * answers with.
 */
@Provides
public abstract class JSONRequestParametersProvider {

	private JSONRequestParametersProvider() {
	}

	@Provides(ObjectMapper.class)
	private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
}
