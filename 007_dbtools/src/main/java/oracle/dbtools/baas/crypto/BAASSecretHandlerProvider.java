/*
 * Defines how a sign in provider's secrets are fetched: getHandler returns them or throws
 * GetException, whose code carries the HTTP status the caller should send back.
 */
package oracle.dbtools.baas.crypto;

/**
 * Gets the stored secrets of a sign in provider.
 */
public interface BAASSecretHandlerProvider {

	/**
	 * @throws GetException when the secrets cannot be had
	 */
	BAASSecretHandler getHandler() throws GetException;

	/**
	 * The secrets cannot be had; the code is the HTTP status to answer.
	 */
	class GetException extends Exception {
		private static final long serialVersionUID = 1L;

		private final int code;

		public GetException(int code, String message) {
			super(message);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
