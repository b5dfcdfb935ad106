/*
 * A model object that keeps a list of view place holders for a design part and searches it by view
 * ID or name. The list keeps insertion order until sort reorders it by name, and iterator hands
 * out a copy. getMainViewAndSubViews asks the design part, not this list.
 */
package oracle.dbtools.crest.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.placeholder.DesignPartViewPlaceHolder;
import oracle.dbtools.crest.swingui.DesignPartView;

/**
 * The subviews (further diagrams) of a design part, each held by its place holder.
 */
public class SubViewObjectSet extends ModelObject {

	private final List<DesignPartViewPlaceHolder> placeHolders = new ArrayList<DesignPartViewPlaceHolder>();

	private final DesignPart designPart;

	public SubViewObjectSet(DesignPart designPart, String name) {
		this.designPart = designPart;
		setName(name);
	}

	/** The kind of element the browsing tree shows the set's elements as; not kept here. */
	public void setElementDescriptor(String elementDescriptor) {
	}

	public void add(DesignPartViewPlaceHolder placeHolder) {
		// No duplicate check: the same place holder can be added twice.
		placeHolders.add(placeHolder);
	}

	public Iterator iterator() {
		return new ArrayList(placeHolders).iterator();
	}

	/** Orders the subviews by name. */
	public void sort() {
		// Comparator.comparing has no null handling, so a place holder whose name is null makes
		// the sort throw NullPointerException.
		placeHolders.sort(Comparator.comparing(DesignPartViewPlaceHolder::getName));
	}

	/** The subview the view of the ID generated; subviews record no generating view, so none. */
	public DesignPartView getSubViewGeneratedByDPV(String id) {
		return null;
	}

	public DesignPartView getSubViewByID(String id) {
		for (DesignPartViewPlaceHolder ph : placeHolders) {
			// A null id never matches; the loop still visits each holder and then returns null.
			if (id != null && id.equals(ph.getDesignPartView().getDPVId())) {
				return ph.getDesignPartView();
			}
		}
		return null;
	}

	public DesignPartView getSubViewByName(String name) {
		for (DesignPartViewPlaceHolder ph : placeHolders) {
			// Case-insensitive; a null name matches nothing, and the first match in list order
			// wins.
			if (ph.getDesignPartView().getName().equalsIgnoreCase(name)) {
				return ph.getDesignPartView();
			}
		}
		return null;
	}

	/** The part's main view (when it has one) and then its subviews: the part's diagrams. */
	public DesignPartView[] getMainViewAndSubViews() {
		return designPart.getAllDiagrams().toArray(new DesignPartView[0]);
	}
}
