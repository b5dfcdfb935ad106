/*
 * Releases resources without letting a failure escape: close hands each item to release, which
 * picks close or free by the item's type, and logs any exception at the finest level before moving
 * on. The alsoClose wrappers tie extra resources to a stream or reader so that closing it closes
 * them too. ignoreClose keeps a stream open when code that reads it closes it.
 */
package oracle.dbtools.common.util;

import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLXML;

import oracle.dbtools.common.di.FallbackLog;

/**
 * Closes resources quietly: a failure to close is logged, not thrown.
 */
public final class Closeables {
	private Closeables() {
	}

	/**
	 * Closes or frees each item: {@link AutoCloseable}s are closed, LOBs, XML values and arrays are
	 * freed, <code>null</code>s and anything else are left alone.
	 */
	public static void close(final Object... items) {
		if (items == null) {
			return;
		}
		// Each item is released on its own, so one that fails to close does not stop the items
		// after it.
		for (final Object item : items) {
			try {
				release(item);
			} catch (Exception e) {
				FallbackLog.log().finest(e);
			}
		}
	}

	/**
	 * @return a stream reading <code>in</code> whose close also closes the other resources
	 */
	public static InputStream alsoClose(final InputStream in, final Object... others) {
		return new FilterInputStream(in) {
			@Override
			public void close() throws IOException {
				// The finally closes the others even when closing the stream itself throws; that
				// exception still reaches the caller afterwards.
				try {
					super.close();
				} finally {
					Closeables.close(others);
				}
			}
		};
	}

	/**
	 * @return a reader reading <code>in</code> whose close also closes the other resources
	 */
	public static Reader alsoClose(final Reader in, final Object... others) {
		return new FilterReader(in) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					Closeables.close(others);
				}
			}
		};
	}

	/**
	 * @return a stream reading <code>in</code> that leaves <code>in</code> open when closed
	 */
	public static InputStream ignoreClose(final InputStream in) {
		return new FilterInputStream(in) {
			@Override
			public void close() {
				// the underlying stream stays open
			}
		};
	}

	/**
	 * AutoCloseable is tested first, so an item that is both closeable and a LOB is closed, not
	 * freed.
	 */
	private static void release(final Object item) throws Exception {
		if (item instanceof AutoCloseable) {
			((AutoCloseable) item).close();
		} else if (item instanceof Clob) {
			((Clob) item).free();
		} else if (item instanceof Blob) {
			((Blob) item).free();
		} else if (item instanceof SQLXML) {
			((SQLXML) item).free();
		} else if (item instanceof Array) {
			((Array) item).free();
		}
	}
}
