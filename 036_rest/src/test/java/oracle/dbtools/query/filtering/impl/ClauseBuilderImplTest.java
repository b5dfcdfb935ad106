/*
 * Checks three things: a JSON filter becomes a wrapped query with numbered binds and an order by
 * clause, a document column filter reads its fields with json_value, and filters outside the
 * grammar throw FilterSyntaxException.
 */
package oracle.dbtools.query.filtering.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClauseBuilderImplTest {

	@Test
	void filterBecomesBoundConditionAndOrder() throws FilterSyntaxException {
		FilteredSQLQuery query = ClauseBuilderImpl.INSTANCE.filterQuery(
				"{\"deptno\":20,\"sal\":{\"$gt\":1000},\"$or\":[{\"job\":\"CLERK\"},{\"comm\":{\"$null\":null}}],\"$orderby\":{\"ename\":\"DESC\"}}");
		// The given query is wrapped as q_, and each value becomes a bind numbered in the order
		// the filter lists it. The null test takes no bind, which is why comm adds none and only
		// three binds appear.
		assertEquals("select * from (\nselect * from emp\n) q_\n"
				+ "where q_.deptno = :qbe_1 and q_.sal > :qbe_2 and ((q_.job = :qbe_3) or (q_.comm is null))\n"
				+ "order by q_.ename desc", query.filterQuery("select * from emp"));
		assertEquals(List.of("qbe_1", "qbe_2", "qbe_3"), List.copyOf(query.values().keySet()));
		// JSON numbers are expected as BigDecimal, so the value must equal 20 with the same scale.
		assertEquals(new BigDecimal("20"), query.values().get("qbe_1"));
		assertEquals("CLERK", query.values().get("qbe_3"));
	}

	@Test
	void jsonFilterReadsFieldsOfTheDocumentColumn() throws FilterSyntaxException {
		FilteredSQLQuery query = ClauseBuilderImpl.INSTANCE.jsonFilterQuery("{\"address.city\":{\"$in\":[\"Rome\",\"Oslo\"]}}", "DATA");
		assertEquals("select * from (\nq\n) q_\nwhere json_value(q_.\"DATA\", '$.address.city') in (:qbe_1, :qbe_2)",
				query.filterQuery("q"));
	}

	@Test
	void namesAndOperatorsOutsideTheGrammarAreRejected() {
		// A name carrying SQL text, an unknown operator, a top-level array and malformed JSON are
		// each refused instead of being written into the clause.
		assertThrows(FilterSyntaxException.class,
				() -> ClauseBuilderImpl.INSTANCE.filterQuery("{\"a=1 or 1\":1}"));
		assertThrows(FilterSyntaxException.class, () -> ClauseBuilderImpl.INSTANCE.filterQuery("{\"a\":{\"$drop\":1}}"));
		assertThrows(FilterSyntaxException.class, () -> ClauseBuilderImpl.INSTANCE.filterQuery("[1]"));
		assertThrows(FilterSyntaxException.class, () -> ClauseBuilderImpl.INSTANCE.filterQuery("{not json"));
	}
}
