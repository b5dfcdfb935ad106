/*
 * Direction of a bind, with tests for whether a value goes in, comes out, or both.
 */
package oracle.dbtools.raptor.datatypes;

/**
 * The direction of a bind.
 */
public enum BindingMode {
	IN, OUT, IN_OUT,
	/** The return value of a function, bound as an out parameter. */
	RETURN;

	/**
	 * The mode the bind is made with: a return value is an out parameter.
	 */
	public BindingMode getEffectiveMode() {
		return this == RETURN ? OUT : this;
	}

	public boolean isInbound() {
		return this == IN || this == IN_OUT;
	}

	public boolean isOutbound() {
		// Everything except IN is outbound, RETURN included, whereas RETURN is not inbound.
		return this != IN;
	}
}
