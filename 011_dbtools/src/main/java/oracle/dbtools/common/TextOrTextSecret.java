package oracle.dbtools.common;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * A setting value that is either plain text or a secret.
 */
public interface TextOrTextSecret {

	/**
	 * @return true if the value is a secret
	 */
	boolean isSecret();

	/**
	 * @return the value as text; for a secret this reveals its text
	 */
	String getText();

	/**
	 * @return the value as a secret
	 */
	TextSecret getSecret();
}
