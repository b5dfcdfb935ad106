/*
 * An object with an ID for a sub-policy, linked to one TSDP policy, whose type name and ID prefix
 * are TYPE_NAME; it raises no change events.
 */
package oracle.dbtools.crest.model;

/**
 * A sub-policy of a TSDP policy.
 */
public class TSDPSubPolicy extends ModelIDObject {
	public static final String TYPE_NAME = "TSDPSubPolicy";//$NON-NLS-1$

	private TSDPPolicy tsdpPolicy;

	public TSDPSubPolicy() {
		createGlobalID();
	}

	public TSDPPolicy getTsdpPolicy() {
		return tsdpPolicy;
	}

	public void setTsdpPolicy(TSDPPolicy tsdpPolicy) {
		this.tsdpPolicy = tsdpPolicy;
	}

	public String getObjectTypeName() {
		return TYPE_NAME;
	}

	public String getIDPrefix() {
		return TYPE_NAME;
	}

	/**
	 * Leaves its policy and the design's set of sub-policies.
	 */
	public void remove() {
		// Unlinks from the policy first, then from the design's set. Each step is skipped when its
		// link is null, and the policy reference itself stays set.
		if (tsdpPolicy != null) {
			tsdpPolicy.removeTSDPSubPolicy(this);
		}
		if (getDesign() != null) {
			getDesign().getTSDPSubPolicySet().remove(this);
		}
	}

	/**
	 * No change events are raised for this object.
	 */
	protected void fireChange(ObjectChangeEvent event) {
	}
}
