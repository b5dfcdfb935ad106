/*
 * Two shared constants, one for an added table check constraint and one for a removed one, each of
 * which can carry the affected constraint.
 */
package oracle.dbtools.crest.model.design.constraint;

/**
 * A change of a table level constraint, handed to its listeners.
 */
public class TableLevelConstraintEvent {

	public static final TableLevelConstraintEvent TABLE_CHECK_CONSTRAINT_ADDED = new TableLevelConstraintEvent();

	public static final TableLevelConstraintEvent TABLE_CHECK_CONSTRAINT_REMOVED = new TableLevelConstraintEvent();

	/**
	 * The constants are single shared instances, so a value set on one of them is what every later
	 * reader of that constant sees.
	 */
	private TableLevelConstraint affected;

	public void setAffected(TableLevelConstraint affected) {
		this.affected = affected;
	}

	public Object getAffected() {
		return affected;
	}
}
