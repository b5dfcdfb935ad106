/*
 * Execution context identifiers whose static factories delegate to ECIDImpl: one makes a random
 * identifier, the other reads one from text.
 */
package oracle.dbtools.common.ecid;

import oracle.dbtools.common.identifiers.RequestIdentifier;

/**
 * The Execution Context Identifier: the identifier of a request carried across the processes that
 * serve it.
 */
public interface ECID extends RequestIdentifier {

	/**
	 * @return a new random ECID
	 */
	static ECID random() {
		return ECIDImpl.random();
	}

	/**
	 * @param text the ECID text
	 * @return the text as an ECID
	 */
	static ECID from(CharSequence text) {
		return ECIDImpl.from(text);
	}
}
