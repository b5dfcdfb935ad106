/*
 * Holds a design part's notes and creates new ones through the design.
 */
package oracle.dbtools.crest.model.design;


/**
 * The notes of a design part.
 */
public class NoteSet extends DesignObjectSet {

	public NoteSet(DesignPart designPart) {
		super(designPart);
	}

	/** A new note with the ID (a new one when null). */
	public Note createNote(String id) {
		// With a null ID the design assigns a new one; otherwise the given ID is used.
		return (Note) getDesign().addNewObject(this, new Note(getDesignPart()), id);
	}

	public String getDefaultNamePrefix() {
		return "NOTE";
	}

	public Object[] getProtoTypeArray() {
		return new Note[0];
	}
}
