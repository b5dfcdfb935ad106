package oracle.dbtools.crest.model.design;


import oracle.dbtools.crest.model.design.logical.LogicalDesign;

/**
 * The notes of a design part.
 */
public class NoteSet extends DesignObjectSet {

	public NoteSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	public Note createNote(Object object) {
		return null;
	}

	public String getDefaultNamePrefix() {
		return "NOTE";
	}

	public Object[] getProtoTypeArray() {
		return new Note[0];
	}
}
