package oracle.dbtools.crest.model.design.constraint;

public class AVT {

	public AVT(Object object, Object object2, Object object3) {
	}

	public Object getDescription() {
		return null;
	}

	public Object getEndValue() {
		return null;
	}

	public Object getBeginValue() {
		return null;
	}
}
