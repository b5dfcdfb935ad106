package oracle.dbtools.crest.model.design;

import java.util.List;

import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Table;

public abstract class ContainerWithKeyObject extends ContainerObject {

	private KeyObject pk;
	private String typeID;
	private boolean shouldMerge;
	private boolean loadedCompletely;

	public ContainerWithKeyObject(DesignPart designPart) {
		super(designPart);
	}

	public KeyObjectSet getKeySet() {
		return null;
	}

	public void setPK(KeyObject pk) {
		this.pk = pk;
	}

	public KeyObject getPK() {
		return pk;
	}

	public boolean hasKey(KeyObject keyObject) {
		return false;
	}

	public boolean shouldBeDroppedIndirectly() {
		return false;
	}

	public Object getExactRefToStructurtedType(StructuredType structuredType, ContainerObject containerObject) {
		return null;
	}

	public Object getRefToStructurtedType(StructuredType structuredType, ContainerObject containerObject) {
		return null;
	}

	public boolean isLoadedCompletely() {
		return loadedCompletely;
	}

	public KeyObject getKeyObject(String name) {
		return null;
	}

	public KeyObject[] getKeys() {
		return null;
	}

	public String getProperty(String name) {
		return null;
	}

	public DesignObject getDesignObject() {
		return null;
	}

	public void removeAllKeys() {
	}

	public String getTypeID() {
		return typeID;
	}

	public KeyObject getOidKey() {
		return null;
	}

	public KeyObject createKeyObject() {
		return null;
	}

	public List getAdditionalClassificationTypes() {
		return null;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public void setShouldMerge(boolean shouldMerge) {
		this.shouldMerge = shouldMerge;
	}

	public void copyAllRemoteObjectIDsAndPath(Table table) {
	}

	public void copyDynamicProperties(Table table) {
	}

	public void setLoadedCompletely(boolean loadedCompletely) {
		this.loadedCompletely = loadedCompletely;
	}

	public boolean hasPK() {
		return false;
	}

	public boolean hasUnique() {
		return false;
	}

	public KeyObject getFirstFK() {
		return null;
	}

	public void add(KeyObject keyObject) {
	}

	public void remove(KeyObject keyObject) {
	}
}
