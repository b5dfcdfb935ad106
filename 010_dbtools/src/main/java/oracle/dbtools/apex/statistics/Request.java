/*
 * Collects the figures of one gateway request for statistics. The time, the bytes written and the
 * procedure name are read live from the shared context, while errors, monitor text, database time
 * and file counts accumulate through calls made during the request.
 */
package oracle.dbtools.apex.statistics;

import java.util.Date;

import oracle.dbtools.apex.ModApexContext;

/**
 * The statistics of one PL/SQL gateway request: how long it took, how much it wrote, and its
 * error.
 */
public final class Request {

	private final ModApexContext ctx;
	/**
	 * Grows with each setMonitorInfo call and is never cleared.
	 */
	private final StringBuilder monitorInfo = new StringBuilder();
	private int errorCount;
	private ErrorMessage errorMessage;
	private long dbTime;
	private int files;

	public Request(ModApexContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * The value of a setting, or the default when it is not set.
	 */
	public String getConf(String key, String defaultValue) {
		// A context without a configuration yields the default instead of failing.
		String value = ctx.getConfiguration() == null ? null : ctx.getConfiguration().get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Records an error of the request; only the first is kept as its message.
	 */
	public void setError(boolean error, String message, Date time) {
		// A call with error false changes nothing. Every error is counted, but only the first
		// keeps its message, so a later message is dropped.
		if (error) {
			errorCount++;
			if (errorMessage == null) {
				errorMessage = new ErrorMessage(ctx.getProcedureName(), message, time);
			}
		}
	}

	public int getErrorCount() {
		return errorCount;
	}

	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	public void setMonitorInfo(String info) {
		// Pieces are joined by single spaces: "a" then "b" reads "a b".
		if (monitorInfo.length() > 0) {
			monitorInfo.append(' ');
		}
		monitorInfo.append(info);
	}

	public String getMonitorInfo() {
		return monitorInfo.toString();
	}

	/**
	 * Adds time spent in the database.
	 */
	public void addDBTime(long millis) {
		// Adds up across calls, so a request that calls the database several times reports the
		// sum.
		dbTime += millis;
	}

	public long getDBTime() {
		return dbTime;
	}

	/**
	 * Milliseconds since the request started.
	 */
	public long getElapsedTime() {
		// Assumes the context's start time is in epoch milliseconds; the value keeps growing while
		// the request runs.
		return System.currentTimeMillis() - ctx.getStartTime();
	}

	public double getBytesWritten() {
		return ctx.getBytesWritten();
	}

	/**
	 * Counts a file downloaded or uploaded by the request.
	 */
	public void addFile() {
		// Counted once per call; uploads and downloads are not told apart.
		files++;
	}

	public int getFile() {
		return files;
	}
}
