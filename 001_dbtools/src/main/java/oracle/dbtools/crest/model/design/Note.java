package oracle.dbtools.crest.model.design;

public class Note extends DesignObject {

	public Note(DesignPart designPart) {
		super(designPart);
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return null;
	}
}
