/*
 * Singleton entry point that forwards to the package-private factories of TextSecret and
 * BinarySecret, so code outside the package can create secrets.
 */
package oracle.dbtools.core.secrets;

/**
 * Creates {@link TextSecret} and {@link BinarySecret} values.
 */
public final class Secrets {
	private static final Secrets INSTANCE = new Secrets();

	private Secrets() {
	}

	public static Secrets instance() {
		return INSTANCE;
	}

	/**
	 * @param value the characters of the secret
	 * @param erase whether to erase <code>value</code> once it is held
	 */
	public TextSecret of(char[] value, boolean erase) {
		// A null value gives the absent secret, not null, for both overloads.
		return TextSecret.of(value, erase);
	}

	/**
	 * @param value the bytes of the secret
	 * @param erase whether to erase <code>value</code> once it is held
	 */
	public BinarySecret of(byte[] value, boolean erase) {
		return BinarySecret.of(value, erase);
	}
}
