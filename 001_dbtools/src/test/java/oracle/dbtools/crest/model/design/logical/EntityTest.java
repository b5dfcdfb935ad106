package oracle.dbtools.crest.model.design.logical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import oracle.dbtools.crest.model.design.Design;

class EntityTest {

	@Test
	void aRefusedHierarchicalParentLeavesNoParentID() {
		LogicalDesign ld = new Design().getLogicalDesign();
		Entity person = ld.createEntity("PERSON");
		Entity employee = ld.createEntity("EMPLOYEE");
		employee.setHierarchicalParent(person);

		// the child as its parent's parent would close a cycle, so it is refused
		person.setHierarchicalParent(employee);
		assertNull(person.getHierarchicalParent());
		assertEquals("", person.getHierarchicalParentID());
	}
}
