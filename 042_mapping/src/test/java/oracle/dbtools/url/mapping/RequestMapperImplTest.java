/*
 * Builds a PDB mapping under base path /pdb1 from a provider given null, then checks that passing
 * it through plsql still gives a mapper the provider reports as a PDB mapping.
 */
package oracle.dbtools.url.mapping;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Request mappers rebuilt from existing ones keep what the existing ones map.
 */
class RequestMapperImplTest {

	@Test
	void thePLSQLMapperOfAPDBMapperIsAPDBMapper() {
		RequestMappers mappers = new RequestMappersProvider(null);
		RequestMapper pdb = mappers.basePath("/pdb1").modify().pdbMapping().build();
		assertTrue(mappers.isPDBMapping(mappers.plsql(pdb)));
	}
}
