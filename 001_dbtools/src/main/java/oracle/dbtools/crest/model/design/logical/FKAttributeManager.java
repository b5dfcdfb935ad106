/*
 * Holds one static CAN_SYNCHRONIZE flag shared program-wide, beside an instance reSync method.
 */
package oracle.dbtools.crest.model.design.logical;

public class FKAttributeManager {

	public static boolean CAN_SYNCHRONIZE;

	public void reSync() {
	}
}
