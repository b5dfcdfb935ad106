/*
 * An unchecked SecurityException that carries the missing privilege's name both in its message and
 * as a field.
 */
package oracle.dbtools.plugin.api.security;

/**
 * The current principal does not hold a privilege it needs.
 */
public class NotAuthorizedException extends SecurityException {

	private static final long serialVersionUID = 1L;

	private final String privilege;

	/**
	 * @param privilege the name of the privilege not held
	 */
	public NotAuthorizedException(String privilege) {
		// A null name puts the text null into the message.
		super("Not authorized for privilege: " + privilege);
		this.privilege = privilege;
	}

	/**
	 * The name of the privilege not held.
	 */
	public String privilege() {
		return privilege;
	}
}
