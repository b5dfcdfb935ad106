/*
 * Stores a design and a design object through its setters; the design part given to the
 * constructor is not kept.
 */
package oracle.dbtools.crest.model.design;

public class Measurement {

	private Design design;
	private DesignObject object;

	public Measurement(DesignPart designPart) {
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public void setObject(DesignObject object) {
		this.object = object;
	}
}
