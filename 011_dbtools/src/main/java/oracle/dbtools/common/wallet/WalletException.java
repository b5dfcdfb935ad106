/*
 * Wallet read and write failures, typed as an IOException so code that already handles I/O errors
 * catches them too.
 */
package oracle.dbtools.common.wallet;

import java.io.IOException;

/**
 * A wallet, or an entry of it, cannot be read or written.
 */
public class WalletException extends IOException {
	private static final long serialVersionUID = 1L;

	public WalletException(String message) {
		super(message);
	}

	public WalletException(String message, Throwable cause) {
		super(message, cause);
	}

	public WalletException(Throwable cause) {
		super(cause);
	}
}
