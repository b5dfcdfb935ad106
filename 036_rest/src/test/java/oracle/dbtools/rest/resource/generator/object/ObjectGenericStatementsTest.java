/*
 * Checks the SQL the generic object statements produce for a two-column EMP table with or without
 * a key, and the bind access they declare. emp builds the metadata, and access collects each
 * parameter's access by name.
 */
package oracle.dbtools.rest.resource.generator.object;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectType;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

class ObjectGenericStatementsTest {

	private static JDBCTabularGeneratorMetadata emp(boolean withKey) {
		JDBCTabularGeneratorMetadata.Builder<?> builder = JDBCTabularGeneratorMetadata.builderForTabular();
		builder.objectName("EMP").objectType(JDBCObjectType.TABLE);
		// EMPNO is a generated identity column, so the insert leaves it out of the values and
		// returns it instead.
		builder.column(JDBCTabularGeneratorMetadata.columnBuilder().name("EMPNO").type(BigDecimal.class)
				.generatedIdentity(true).build());
		builder.column(JDBCTabularGeneratorMetadata.columnBuilder().name("ENAME").type(String.class).build());
		if (withKey) {
			// Without key fields, the statements fall back to ROWID, as the delete check shows.
			builder.keyFields(java.util.List.of("EMPNO"));
		}
		return builder.build();
	}

	private static Map<String, ParameterAccess> access(JDBCTabularGeneratorMetadata metadata) {
		// Map equality compares only entries, so the expected Map.of matches whatever order the
		// parameters come in.
		Map<String, ParameterAccess> access = new TreeMap<>();
		for (ResourceGeneratorParameter parameter : metadata.parameters()) {
			access.put(parameter.name(), parameter.access());
		}
		return access;
	}

	@Test
	void insertBindsUpdatableColumnsAndReturnsTheKey() {
		JDBCTabularGeneratorMetadata insert = ObjectGenericStatements.INSTANCE.insertItem(emp(true));
		assertEquals("begin\n insert into \"EMP\" (\n  \"ENAME\"\n ) values (\n  :ENAME\n )\n returning\n"
				+ "  \"EMPNO\"\n into\n  :EMPNO;\nend;", insert.content().text());
		// EMPNO comes back through the returning clause and is therefore OUT, while ENAME is bound
		// IN.
		assertEquals(Map.of("EMPNO", ParameterAccess.OUT, "ENAME", ParameterAccess.IN), access(insert));
	}

	@Test
	void itemIsSelectedByKeyOrByRowid() {
		assertEquals("select\n \"EMPNO\",\n \"ENAME\"\nfrom\n \"EMP\"\n where\n \"EMPNO\" = :EMPNO",
				ObjectGenericStatements.INSTANCE.itemQuery(emp(true)).content().text());
		JDBCTabularGeneratorMetadata delete = ObjectGenericStatements.INSTANCE.deleteItem(emp(false));
		// The table without a key is deleted by ROWID, whose single parameter has type
		// java.sql.RowId.
		assertEquals("delete from \"EMP\"\nwhere ROWID = :ROWID", delete.content().text());
		assertEquals(java.sql.RowId.class, delete.parameters().iterator().next().type());
	}

	@Test
	void columnNamesBecomeBindNames() {
		// A JSON path column name gets a p prefix, keeps the dollar and has its dots turned into
		// underscores: $.id.empno gives p$_id_empno.
		assertEquals("p$_id_empno", ObjectGenericStatements
				.pId(JDBCTabularGeneratorMetadata.columnBuilder().name("$.id.empno").build()));
	}
}
