/*
 * The users of a 10g physical model; newElement is overridden to return a fresh UserOraclev10g on
 * every call.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.UserSetOracle;

/**
 * The users of an Oracle Database 10g physical model.
 */
public class UserSetOraclev10g extends UserSetOracle {

	protected StorageObject newElement() {
		return new UserOraclev10g();
	}
}
