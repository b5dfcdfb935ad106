package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.SensitiveTypeSet;
import oracle.dbtools.crest.model.TSDPSubPolicySet;

/**
 * A design: the root that owns the model's objects and their sets.
 */
public class Design {

	private final TSDPSubPolicySet tsdpSubPolicySet = new TSDPSubPolicySet();

	private final SensitiveTypeSet sensitiveTypeSet = new SensitiveTypeSet();

	public TSDPSubPolicySet getTSDPSubPolicySet() {
		return tsdpSubPolicySet;
	}

	public SensitiveTypeSet getSensitiveTypeSet() {
		return sensitiveTypeSet;
	}
}
