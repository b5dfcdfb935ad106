package oracle.dbtools.crest.model.design.datatypes;

import java.io.IOException;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

public class AbstractDTObject extends DesignObject {

	public AbstractDTObject(DesignPart designPart) {
		super(designPart);
	}

	public boolean shouldBeMerge() {
		return false;
	}

	public void addObjectListener(ContainerObject containerObject) {
	}

	public void removeObjectListener(ContainerObject containerObject) {
	}

	public String getObjectID() {
		return null;
	}

	public String getName() {
		return null;
	}

	public DesignPart getDesignPart() {
		return null;
	}

	public Design getDesign() {
		return null;
	}

	public boolean isReadOnly() {
		return false;
	}

	public void fireChange(ObjectChangeEvent objectChangeEvent) {
	}

	public boolean isWriteable() {
		return false;
	}

	public DesignObjectSet getDesignObjectSet() {
		return null;
	}

	public int getByteSize() {
		return 0;
	}

	public String getSize() {
		return null;
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return null;
	}

	public boolean isDesignLevelAccessibleObject() {
		return false;
	}

	public void showPropertyDialog() {
	}

	public void changed(DesignObjectSet designObjectSet, SetEvent setEvent) {
	}

	public void copy(Object object) throws IOException {
	}

	public boolean hasProxyToDelete() {
		return false;
	}

	public String getStorageName() {
		return null;
	}
}
