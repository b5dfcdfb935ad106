/*
 * Round-trip tests for duality view definitions. GQLProcessor parses a GraphQL-style definition,
 * SqlGenerator turns it into DDL, and SQLProcessor reads the DDL back into an element tree that
 * GqlGenerator writes again. Other cases give SQL straight to SQLProcessor and check how a table's
 * WHERE conditions are split between the join to its parent and the table's own filter.
 */
package oracle.dbtools.jdv.ddl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.jdv.model.JDVView;

/**
 * A duality view over DEPT and EMP (EMP's DEPTNO refers to DEPT): from GraphQL to SQL and back,
 * as the processors' mains convert it.
 */
class DualityViewTest {

	/**
	 * Builds a view that carries only its VIEW_NAME property; the generators print that name in
	 * the CREATE statement, as DEPT_DV in the expected text.
	 */
	private static JDVView view(String name) {
		JDVView view = new JDVView();
		view.setProperty("VIEW_NAME", name);
		view.propsToVars();
		return view;
	}

	@Test
	void aGraphQLViewBecomesItsSQLWithTheJoinAndBack() throws IOException {
		JDVView view = view("DEPT_DV");
		// Here _id : deptno maps a key to a column, and @link(to: [deptno]) becomes the join
		// e.deptno = d.deptno in the generated SQL. The root's @insert becomes WITH INSERT.
		view.setDefinition(GQLProcessor.getDVRootDefinition("dept @insert {\n  _id : deptno\n  dname\n  emp @link(to: [deptno]) {\n    empno\n  }\n}"));
		String sql = SqlGenerator.getViewDefinition(view, false, false, false, false);
		assertEquals("CREATE FORCE EDITIONABLE JSON RELATIONAL DUALITY VIEW DEPT_DV\n AS SELECT JSON {\n"
				+ "        '_id' : d.deptno,\n        'dname' : d.dname,\n        'emp' : \n"
				+ "            [ SELECT JSON {\n                'empno' : e.empno\n            }\n            FROM emp e\n"
				+ "             WHERE  e.deptno = d.deptno \n         ]\n    }\n    FROM dept d\n         WITH  INSERT\n;", sql);

		JDVView back = view("DEPT_DV");
		// Reading the SQL back lower-cases the view name and writes every field as name : column,
		// so the regenerated GraphQL differs in text from the input.
		back.setDefinition(SQLProcessor.getDVRootDefinition(sql, null, "DEPT_DV"));
		assertEquals("CREATE FORCE EDITIONABLE JSON RELATIONAL DUALITY VIEW dept_dv\n AS \ndept @insert {\n    _id : deptno\n"
				+ "    dname : dname\n    emp : emp\n             @link (to : [deptno]) {\n        empno : empno\n    }\n}\n;",
				GqlGenerator.getViewDefinition(back, false, false));
	}

	@Test
	void aJoinInsideParenthesesKeepsTheConditionsBeforeIt() throws IOException {
		String sql = "CREATE JSON RELATIONAL DUALITY VIEW DEPT_DV AS SELECT JSON {'_id' : d.deptno, 'emp' : [ SELECT JSON {'empno' : e.empno}"
				+ " FROM emp e WHERE e.sal > 10 AND (e.deptno = d.deptno AND e.job = 'X') ] } FROM dept d WITH INSERT";
		JDVElement root = SQLProcessor.getDVRootDefinition(sql, null, "DEPT_DV");
		// Element 1 is the nested emp, after the _id field. The join condition is taken out of the
		// parenthesized group, and the remaining conditions are joined with AND.
		assertEquals("e.sal > 10 AND e.job = 'X'", root.getElements().get(1).getTableFilter());
	}

	@Test
	void aRootFilterBeginningWithAndLosesTheAnd() throws IOException {
		JDVView view = view("DEPT_DV");
		// The leading and of the filter is dropped, so the root reads WHERE deptno > 10 with CHECK
		// OPTION; without @insert there is no WITH INSERT.
		view.setDefinition(GQLProcessor.getDVRootDefinition("dept @where(sql: \"and deptno > 10\") {\n  _id : deptno\n}"));
		assertEquals("CREATE FORCE EDITIONABLE JSON RELATIONAL DUALITY VIEW DEPT_DV\n AS SELECT JSON {\n        '_id' : d.deptno\n    }\n"
				+ "    FROM dept d\n     WHERE  deptno > 10 WITH CHECK OPTION\n;", SqlGenerator.getViewDefinition(view, false, false, false, false));
	}

	@Test
	void parenthesisedConditionsKeepTheirOperatorsWhenSQLIsReadBack() throws IOException {
		String sql = "CREATE JSON RELATIONAL DUALITY VIEW DEPT_DV AS SELECT JSON {'_id' : d.deptno, 'emp' : [ SELECT JSON {'empno' : e.empno}"
				+ " FROM emp e WHERE e.deptno = d.deptno AND (e.sal > 10 OR e.comm > 5) AND e.job = 'X' ] }"
				+ " FROM dept d WHERE (d.deptno = 10 OR d.deptno = 20) AND d.dname = 'X' WITH INSERT";
		JDVElement root = SQLProcessor.getDVRootDefinition(sql, null, "DEPT_DV");
		// Conditions that involve no join keep their parentheses and their OR as written.
		assertEquals("(d.deptno = 10 OR d.deptno = 20) AND d.dname = 'X'", root.getTableFilter());
		assertEquals("(e.sal > 10 OR e.comm > 5) AND e.job = 'X'", root.getElements().get(1).getTableFilter());
	}
}
