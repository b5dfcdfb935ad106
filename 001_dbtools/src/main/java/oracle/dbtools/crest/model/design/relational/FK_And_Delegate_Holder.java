/*
 * Pairs a foreign key with a delegate column in two public fields, without checks.
 */
package oracle.dbtools.crest.model.design.relational;

public class FK_And_Delegate_Holder {

	public FKElement delegateColumn;
	public FKIndexAssociation fk;
}
