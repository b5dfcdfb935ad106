package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.logical.EntityView;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

public abstract class AbstractViewElement extends FKElement {

	private String alias;
	private TypeElement typeElement;
	private Table table;
	private String tableAlias;
	private FKElement referencedColumnView;
	private TableView view;
	private String expression;
	private String headerAlias;
	private boolean shouldMerge;
	private LogicalDatatype logicalDatatype;
	private String fkAssociationID;
	private String fkColumnID;

	public AbstractViewElement(DesignPart designPart) {
		super(designPart);
	}

	public AbstractViewElement(DesignPart designPart, FKElement fkElement, FKIndexAssociation fkIndexAssociation) {
		super(designPart);
	}

	public String getHeaderAlias() {
		return headerAlias;
	}

	public String getPresentationName(boolean flag) {
		return null;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setTypeElement(TypeElement typeElement) {
		this.typeElement = typeElement;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	public void setReferencedColumnView(FKElement referencedColumnView) {
		this.referencedColumnView = referencedColumnView;
	}

	public void setView(TableView view) {
		this.view = view;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setHeaderAlias(String headerAlias) {
		this.headerAlias = headerAlias;
	}

	public String getFKAssociationID() {
		return fkAssociationID;
	}

	public String getFKColumnID() {
		return fkColumnID;
	}

	public RDBMSType getSelectedRDBMSType() {
		return null;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public String getExpression() {
		return expression;
	}

	public Table getTable() {
		return table;
	}

	public LogicalDatatype getLogicalDatatype() {
		return logicalDatatype;
	}

	public Object getSize() {
		return null;
	}

	public Object getPrecision() {
		return null;
	}

	public Object getScale() {
		return null;
	}

	public CollectionType getCollectionType() {
		return null;
	}

	public String getPresentationName() {
		return null;
	}

	public void setShouldMerge(boolean shouldMerge) {
		this.shouldMerge = shouldMerge;
	}

	public AbstractView getView() {
		return null;
	}

	public String getDataTypeString() {
		return null;
	}

	public String getAlias() {
		return alias;
	}

	public FKElement getReferencedColumnView() {
		return referencedColumnView;
	}

	public void setLogicalDatatype(LogicalDatatype logicalDatatype) {
		this.logicalDatatype = logicalDatatype;
	}

	public void setView(EntityView view) {
	}

	public void setFKAssociationID(String fkAssociationID) {
		this.fkAssociationID = fkAssociationID;
	}

	public void setFKColumnID(String fkColumnID) {
		this.fkColumnID = fkColumnID;
	}
}
