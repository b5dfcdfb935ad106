/*
 * Keeps the state that every element held in a container shares: its owning container, an optional
 * parent for nesting, uniqueness, nullability, a check and a list of allowed value ranges. Nesting
 * is recorded only through the parent reference, which isNested tests, and belongsTo compares
 * containers by identity.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.logical.Attribute;
import oracle.dbtools.crest.model.design.relational.Column;

/**
 * An object held in a container: a column of a table, an attribute of an entity, a column of a
 * view. A nested one (an attribute of a structured type's column) has a parent object.
 */
public abstract class ContainedObject extends DesignObject {

	private ContainerObject container;
	private ContainedObject parentObject;
	private boolean unique;
	private Object check;
	/**
	 * Starts as true, so a new object allows nulls until setNullsAllowed(false) is called.
	 */
	private boolean nullsAllowed = true;
	private boolean useDomainConstraints;
	private String structAttributeID;
	private boolean oid;
	// the ranges of allowed values, each with its description
	private final List avts = new ArrayList();

	public ContainedObject(DesignPart designPart) {
		super(designPart);
	}

	public ContainerObject getContainer() {
		return container;
	}

	public void setContainer(ContainerObject container) {
		this.container = container;
	}

	public boolean belongsTo(ContainerObject containerObject) {
		// Compares by identity, not equals; passing null yields true only for an object that has
		// no container yet.
		return container == containerObject;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	/** The check constraint of the object, or null. */
	public Object getCheck() {
		return check;
	}

	public void setCheck(Object check) {
		this.check = check;
	}

	/**
	 * Returns the live list, not a copy, so callers that add to it change this object. addAVT
	 * accepts duplicates and null entries alike, and clearAVTs empties the same final list rather
	 * than replacing it.
	 */
	public List getAVTs() {
		return avts;
	}

	public void clearAVTs() {
		avts.clear();
	}

	public void addAVT(AVT avt) {
		avts.add(avt);
	}

	public ContainedObject getParentObject() {
		return parentObject;
	}

	/**
	 * The Column overload and the Attribute overload store into the same field; getParentObject
	 * hands it back typed as ContainedObject.
	 */
	public void setParentObject(Column parentObject) {
		this.parentObject = parentObject;
	}

	public void setParentObject(Attribute parentObject) {
		this.parentObject = parentObject;
	}

	/** Whether the object is nested in another one of its container. */
	public boolean isNested() {
		return parentObject != null;
	}

	public boolean getNullsAllowed() {
		return nullsAllowed;
	}

	public void setNullsAllowed(boolean nullsAllowed) {
		this.nullsAllowed = nullsAllowed;
	}

	public boolean getUseDomainConstraints() {
		return useDomainConstraints;
	}

	public void setUseDomainConstraints(boolean useDomainConstraints) {
		this.useDomainConstraints = useDomainConstraints;
	}

	public String getStructAttributeID() {
		return structAttributeID;
	}

	public void setStructAttributeID(String structAttributeID) {
		this.structAttributeID = structAttributeID;
	}

	/** Whether the object is the object identifier of a table of a structured type. */
	public boolean isOid() {
		return oid;
	}

	public void setOid(boolean oid) {
		this.oid = oid;
	}
}
