/*
 * Receives a table level constraint together with the event that describes its change.
 */
package oracle.dbtools.crest.model.design.constraint;

public class TableCheckConstraintListener {

	public void changed(TableLevelConstraint tableLevelConstraint, TableLevelConstraintEvent tableLevelConstraintEvent) {
	}
}
