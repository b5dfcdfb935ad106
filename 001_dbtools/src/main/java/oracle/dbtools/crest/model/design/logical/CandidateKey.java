package oracle.dbtools.crest.model.design.logical;

import java.util.List;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.undo.relational.memento.Memento;

public class CandidateKey extends KeyObject {

	private Object keyState;

	public CandidateKey(DesignPart designPart) {
		super(designPart);
	}

	public Object getKeyState() {
		return keyState;
	}

	public List getNewElementsCollection() {
		return null;
	}

	public void setColumnSortOrder(Object object, String name) {
	}

	public void updateContainedObjects() {
	}

	public void updateElementsCollection() {
	}

	public void setKeyState(Object keyState) {
		this.keyState = keyState;
	}

	public String getIndexState() {
		return null;
	}

	public String getColumnSortOrder(Object object) {
		return null;
	}

	public void synchronizeMarkedGenerate(boolean flag) {
	}

	public Memento getIndexMemento() {
		return null;
	}

	public ContainedObject[] getColumns() {
		return null;
	}

	public boolean isSurrogateKey() {
		return false;
	}

	public void clearStructure() {
	}

	public DesignObjectSet getContainedSet() {
		return null;
	}

	public void updateStructure() {
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return "CandidateKey"; //$NON-NLS-1$
	}
}
