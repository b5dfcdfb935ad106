/*
 * Builds SHA-256 digests: builder takes a fresh MessageDigest, the digest methods and the stream
 * wrapper feed bytes into it, and build returns the result. A stream from stream shares the
 * builder's digest, so its bytes mix with any added directly, in the order they arrive.
 */
package oracle.dbtools.common.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes SHA-256 digests of texts and streams.
 */
public final class Digests {
	/** The digest algorithm. */
	public static final String ALGORITHM = "SHA-256";

	private Digests() {
	}

	/**
	 * @return a builder of a new digest
	 */
	public static Builder builder() {
		try {
			return new Builder(MessageDigest.getInstance(ALGORITHM));
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has SHA-256
			throw new IllegalStateException(e);
		}
	}

	public static final class Builder {
		private final MessageDigest digest;

		private Builder(MessageDigest digest) {
			this.digest = digest;
		}

		/**
		 * Adds the UTF-8 bytes of the text to the digest; null adds nothing.
		 */
		public Builder digest(CharSequence text) {
			if (text != null) {
				digest.update(text.toString().getBytes(StandardCharsets.UTF_8));
			}
			return this;
		}

		public Builder digest(byte[] bytes) {
			digest.update(bytes);
			return this;
		}

		/**
		 * @return a stream of the bytes of the source, that adds them to the digest as they are
		 *         read
		 */
		public InputStream stream(InputStream source) {
			return new FilterInputStream(source) {
				@Override
				public int read() throws IOException {
					int b = super.read();
					// -1 marks the end of the stream and must not be digested.
					if (b >= 0) {
						digest.update((byte) b);
					}
					return b;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					int n = super.read(b, off, len);
					// Only the n bytes actually read are added; 0 or -1 adds nothing.
					if (n > 0) {
						digest.update(b, off, n);
					}
					return n;
				}

				@Override
				public boolean markSupported() {
					// Reporting no mark support keeps callers from marking and rereading, which
					// would add the reread bytes to the digest a second time.
					return false;
				}
			};
		}

		/**
		 * @return the digest of everything added
		 */
		public byte[] build() {
			// MessageDigest.digest resets the digest, so a second build without new input gives
			// the digest of nothing.
			return digest.digest();
		}
	}
}
