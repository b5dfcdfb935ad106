/*
 * Converts between JSON and PoolConfigs through OrdsConfig, keeping only its pools list in either
 * direction.
 */
package oracle.dbtools.url.mapping.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.ocs.configuration.OrdsConfig;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Reads and writes pool configurations as the JSON of an instance configuration, whose
 * {@code pools} member lists them.
 */
@Provides
public class PoolConfigsSerializer {

	/**
	 * JSON members that OrdsConfig does not know are skipped instead of failing the read.
	 */
	private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public PoolConfigs read(InputStream in) throws IOException {
		OrdsConfig config = mapper.readValue(in, OrdsConfig.class);
		return new PoolConfigs(config.getPools());
	}

	public void write(PoolConfigs pools, OutputStream out) throws IOException {
		OrdsConfig config = new OrdsConfig();
		// Only the pools are set; the rest of the written configuration is whatever a new
		// OrdsConfig holds.
		config.setPools(pools.pools());
		mapper.writeValue(out, config);
	}
}
