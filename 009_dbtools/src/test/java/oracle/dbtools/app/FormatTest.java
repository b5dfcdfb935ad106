/*
 * Checks that Format, with identifiers upper-cased, puts each clause of a query on its own line
 * with indented items, leaves string literals as written, and upper-cases the PL/SQL block without
 * laying it out.
 */
package oracle.dbtools.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FormatTest {

	@Test
	void queriesAreLaidOutAndPlsqlOnlyRecased() {
		Format formatter = new Format();
		formatter.setOptions(Map.of("idCase", Format.Case.UPPER));
		assertEquals(String.join("\n",
				"SELECT",
				"    E.ENAME,",
				"    COUNT(*) N",
				"FROM",
				"    EMP E",
				"    LEFT OUTER JOIN DEPT D ON D.ID = E.DEPT",
				"WHERE",
				"    E.SAL BETWEEN 1 AND 2",
				"    AND E.JOB IN ('clerk', 'Boss')",
				"GROUP BY",
				"    E.ENAME;",
				"",
				"BEGIN P(1); END;",
				"/"),
				formatter.format("select e.ename, count(*) n from emp e left outer join dept d on d.id=e.dept"
						+ " where e.sal between 1 and 2 and e.job in ('clerk','Boss') group by e.ename;\nbegin p(1); end;\n/"));
	}
}
