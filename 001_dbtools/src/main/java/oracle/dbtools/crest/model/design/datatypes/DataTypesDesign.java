package oracle.dbtools.crest.model.design.datatypes;

import java.util.Collection;
import java.util.List;

import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.StorableObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.Note;
import oracle.dbtools.crest.swingui.DesignPartView;

public class DataTypesDesign extends DesignPart {

	public TypeElementSet getTypeElementSet() {
		return null;
	}

	public MethodSet getMethodSet() {
		return null;
	}

	public StructuredTypeSet getStructuredTypeSet() {
		return null;
	}

	public CollectionTypeSet getCollectionTypeSet() {
		return null;
	}

	public DesignPartView createDesignPartSubView(String name) {
		return null;
	}

	public DTReference createDTReference() {
		return null;
	}

	public Object getDistinctTypeSet() {
		return null;
	}

	public Collection getAllTopLevelObjects() {
		return null;
	}

	public List getStructuredTypesOrderedByParent() {
		return null;
	}

	public DTInheritance createDTInheritance() {
		return null;
	}

	public StorableObject createObject(String name, String value, String text) {
		return null;
	}

	public Note createNote() {
		return null;
	}

	public DesignPartView getMainView() {
		return null;
	}

	public List getStorableSets() {
		return null;
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return null;
	}

	public void changed(DesignObjectSet designObjectSet, SetEvent setEvent) {
	}
}
