/*
 * Holds the description of one view column: the query expression behind it, the table or view it
 * reads, that source's alias in the query, and the alias and heading the column is displayed
 * under. The displayed name falls back from heading to alias to the element's own name. A column
 * built for a foreign key records the referenced column and keeps the IDs of that column and of
 * the key association as plain strings.
 */
package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.logical.EntityView;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;

/**
 * A column of a view: an expression of its query, mostly a column of a table (or view) that the
 * query reads under an alias, and the name (alias) and heading the view shows it under.
 */
public abstract class AbstractViewElement extends FKElement {

	private String alias;
	private String headerAlias;
	private String expression;
	private String tableAlias;
	private Table table;
	private AbstractView view;
	private FKElement referencedColumnView;
	private TypeElement typeElement;
	/**
	 * Kept as ID strings, not object references; both are filled by the foreign key constructor
	 * and may be replaced through their setters.
	 */
	private String fkAssociationID;
	private String fkColumnID;

	public AbstractViewElement(DesignPart designPart) {
		super(designPart);
	}

	/** A view column that a foreign key made for the referenced column. */
	public AbstractViewElement(DesignPart designPart, FKElement refColumn, FKIndexAssociation fkAssociation) {
		super(designPart);
		setReferencedColumn(refColumn);
		fkColumnID = refColumn.getObjectID();
		// refColumn must not be null, since its object ID is read on the line above. A null
		// association is allowed and leaves the association ID null.
		fkAssociationID = fkAssociation == null ? null : fkAssociation.getObjectID();
	}

	/** The name the view shows the column under: its alias, else its name. */
	public String getPresentationName() {
		// Only a null or zero-length alias counts as missing. An alias of blanks such as " " is
		// returned as it is, because no trim is applied here, unlike the heading check.
		return alias != null && !alias.isEmpty() ? alias : getName();
	}

	/** With header, the heading of the column when it has one; else the presentation name. */
	public String getPresentationName(boolean header) {
		// trim() makes a heading of only spaces, say "  ", count as absent, so the call falls
		// through to the alias and then to the name.
		if (header && headerAlias != null && !headerAlias.trim().isEmpty()) {
			return headerAlias;
		}
		return getPresentationName();
	}

	/** The type text the column shows, as it was set; "" when none is. */
	public String getDataTypeString() {
		// Reads the protected type text inherited from ContainedObjectWithDomain; unlike
		// getDataType(int), it never falls back to the resolved data type.
		return dataType == null ? "" : dataType; //$NON-NLS-1$
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getHeaderAlias() {
		return headerAlias;
	}

	public void setHeaderAlias(String headerAlias) {
		this.headerAlias = headerAlias;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	/** The table the column is taken from, or null. */
	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	/** The view the column is taken from, or null. */
	public AbstractView getView() {
		return view;
	}

	/**
	 * This overload and the EntityView one below both write the single view field, so whichever
	 * runs last decides what getView returns.
	 */
	public void setView(TableView view) {
		this.view = view;
	}

	public void setView(EntityView view) {
		this.view = view;
	}

	public FKElement getReferencedColumnView() {
		return referencedColumnView;
	}

	public void setReferencedColumnView(FKElement referencedColumnView) {
		this.referencedColumnView = referencedColumnView;
	}

	public void setTypeElement(TypeElement typeElement) {
		this.typeElement = typeElement;
	}

	public String getFKAssociationID() {
		return fkAssociationID;
	}

	public void setFKAssociationID(String fkAssociationID) {
		this.fkAssociationID = fkAssociationID;
	}

	public String getFKColumnID() {
		return fkColumnID;
	}

	public void setFKColumnID(String fkColumnID) {
		this.fkColumnID = fkColumnID;
	}
}
