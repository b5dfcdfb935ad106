/*
 * Holds static and per-instance maps with a design and a target part ID, all as public fields.
 */
package oracle.dbtools.crest.model.design.compare;

import java.util.Map;

import oracle.dbtools.crest.model.design.Design;

public class AbstractMerging {

	public static Map physComparatorsMap;

	public static Map objectsMap;

	public Map comparatorsMap;
	public Design design;
	public String targetDesPartID;

	/**
	 * The design argument is not stored, so the design field stays null until assigned directly.
	 */
	public AbstractMerging(Design design) {
	}
}
