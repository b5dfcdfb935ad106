/*
 * A table level constraint holds its rule text, its table, notes, comments, and flags for naming
 * and DDL generation. Its ID is a GUID made when the object is built, and an imported ID is kept
 * apart from it. Every value starts unset, except that merging starts on.
 */
package oracle.dbtools.crest.model.design.constraint;

import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.util.GUID;

public class TableLevelConstraint extends ModelObject {

	private String rule;
	private Table table;
	/**
	 * Merging is on by default. Only setShouldMerge(false) turns it off, and shouldBeMerge reports
	 * the flag.
	 */
	private boolean shouldMerge = true;
	private Object notes;
	private Object comment;
	private Object commentInRDBMS;
	private Object generateInDDL;
	private boolean nameFixed;
	private Object nameHasQuotes;
	private String importedId;
	/**
	 * Made once per object and final, and no setter touches it, so copying values between
	 * constraints with the setters keeps each constraint's own ID.
	 */
	private final String id = new GUID().toString();

	public TableLevelConstraint(DesignPart designPart) {
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public String getID() {
		return id;
	}

	/**
	 * Stored apart from id, so setting it never changes what getID or getObjectID return.
	 */
	public Object getImportedId() {
		return importedId;
	}

	public String getRule() {
		return rule;
	}

	public Object getNotes() {
		return notes;
	}

	public Object getComment() {
		return comment;
	}

	public Object getCommentInRDBMS() {
		return commentInRDBMS;
	}

	public Object getGenerateInDDL() {
		return generateInDDL;
	}

	public boolean isNameFixed() {
		return nameFixed;
	}

	/**
	 * Returns the same value as getID; both names lead to the one GUID.
	 */
	public String getObjectID() {
		return id;
	}

	public boolean shouldBeMerge() {
		return shouldMerge;
	}

	public Object getNameHasQuotes() {
		return nameHasQuotes;
	}

	public void setShouldMerge(boolean shouldMerge) {
		this.shouldMerge = shouldMerge;
	}

	public void setNotes(Object notes) {
		this.notes = notes;
	}

	public void setComment(Object comment) {
		this.comment = comment;
	}

	public void setCommentInRDBMS(Object commentInRDBMS) {
		this.commentInRDBMS = commentInRDBMS;
	}

	public void setGenerateInDDL(Object generateInDDL) {
		this.generateInDDL = generateInDDL;
	}

	public void setNameFixed(boolean nameFixed) {
		this.nameFixed = nameFixed;
	}

	public void setNameHasQuotes(Object nameHasQuotes) {
		this.nameHasQuotes = nameHasQuotes;
	}

	public void setImportedId(String importedId) {
		this.importedId = importedId;
	}
}
