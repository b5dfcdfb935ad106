package oracle.dbtools.crest.model.design;

import java.util.List;

import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.logical.Attribute;
import oracle.dbtools.crest.model.design.relational.Column;

public abstract class ContainedObject extends DesignObject {

	private ContainerObject container;
	private boolean unique;
	private Object check;
	private Column parentObject;
	private boolean nullsAllowed;
	private boolean useDomainConstraints;
	private String structAttributeID;
	private boolean oid;

	public ContainedObject(DesignPart designPart) {
		super(designPart);
	}

	public void setContainer(ContainerObject container) {
		this.container = container;
	}

	public boolean belongsTo(ContainerObject containerObject) {
		return false;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public Object getCheck() {
		return check;
	}

	public void setCheck(Object check) {
		this.check = check;
	}

	public List getAVTs() {
		return null;
	}

	public void clearAVTs() {
	}

	public void setParentObject(Column parentObject) {
		this.parentObject = parentObject;
	}

	public void setNullsAllowed(boolean nullsAllowed) {
		this.nullsAllowed = nullsAllowed;
	}

	public ContainerObject getContainer() {
		return container;
	}

	public void setParentObject(Attribute parentObject) {
	}

	public boolean isOid() {
		return oid;
	}

	public ContainedObject getParentObject() {
		return null;
	}

	public boolean isNested() {
		return false;
	}

	public void setUseDomainConstraints(boolean useDomainConstraints) {
		this.useDomainConstraints = useDomainConstraints;
	}

	public boolean getUseDomainConstraints() {
		return useDomainConstraints;
	}

	public String getStructAttributeID() {
		return structAttributeID;
	}

	public void addAVT(AVT avt) {
	}

	public void setStructAttributeID(String structAttributeID) {
		this.structAttributeID = structAttributeID;
	}

	public boolean getNullsAllowed() {
		return nullsAllowed;
	}

	public void setOid(boolean oid) {
		this.oid = oid;
	}
}
