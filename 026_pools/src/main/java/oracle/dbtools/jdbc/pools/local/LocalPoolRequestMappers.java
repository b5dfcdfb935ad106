/*
 * Turns a pool folder into the mapper that picks its requests. The hostnames read from the folder
 * decide between mapping by host and mapping by path prefix.
 */
package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;
import java.util.Set;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;

/**
 * Makes the request mapper of a local pool: requests whose path starts with the pool folder's
 * name, or, for a pool with host names, any request to one of those hosts.
 */
public class LocalPoolRequestMappers {
	private final Log log;
	private final RequestMappers mappers;

	public LocalPoolRequestMappers(Log log, RequestMappers mappers) {
		this.log = log;
		this.mappers = mappers;
	}

	public RequestMapper mapper(Path poolFolder) {
		Set<String> hosts = Hostnames.read(poolFolder, log);
		// With no hostnames the folder name, lowercased, becomes the base path, so a folder named
		// HR maps the requests under /hr.
		if (hosts.isEmpty()) {
			return mappers.basePath("/" + poolFolder.getFileName().toString().toLowerCase());
		}
		// Starts from a mapper for any path and adds every listed host, so a pool with hosts takes
		// every path on those hosts.
		RequestMapper.Builder b = mappers.anyPath().modify();
		for (String host : hosts) {
			b.host(host);
		}
		return b.build();
	}
}
