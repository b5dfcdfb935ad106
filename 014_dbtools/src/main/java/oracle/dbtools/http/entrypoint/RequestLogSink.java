/*
 * Collects the log messages of one request and forwards them to the application sink. Its own
 * context copies the application sink's context with the request's ECID and level. record keeps
 * each message at or above that level in a list, which trace formats with the error page
 * formatter. It separately passes on the messages the application sink accepts.
 */
package oracle.dbtools.http.entrypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.logging.LogMessage;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.http.errors.ErrorPageFilter;

/**
 * The log of one request. Every message of the request at or above the request's log level is
 * kept, so that it can be shown as the trace of an error page, and the messages the application
 * log accepts are passed on to it as they come.
 */
public class RequestLogSink extends LogMessage.SinkBase<RequestLogSink> implements LogSink {

	private final LogSink sink;
	private final List<LogMessage> messages = new ArrayList<>();
	/**
	 * The method and URI, for example "GET /ords/x", used only by toString.
	 */
	private final String request;

	public RequestLogSink(HttpServletRequest request, ECID ecid, Level level, LogSink sink) {
		super(sink.context().modify().ecid(ecid).level(level).build());
		this.sink = sink;
		this.request = request.getMethod() + " " + request.getRequestURI();
	}

	@Override
	public boolean isLoggable(Level level) {
		// A level is loggable if either destination accepts it, so a message wanted by only one of
		// them is still built.
		return super.isLoggable(level) || sink.isLoggable(level);
	}

	@Override
	protected RequestLogSink record(LogMessage.Builder message) {
		if (super.isLoggable(message.level())) {
			// The list is locked both when adding and in trace, so trace can run while messages
			// are still arriving.
			synchronized (messages) {
				messages.add(message.build());
			}
		}
		if (sink.isLoggable(message.level())) {
			sink.log(message);
		}
		return this;
	}

	/**
	 * The messages logged for the request so far, one per line.
	 */
	public String trace() {
		StringBuilder b = new StringBuilder();
		synchronized (messages) {
			for (LogMessage message : messages) {
				b.append(ErrorPageFilter.LOG_FORMATTER.format(message));
				// Makes each message end its own line; the length check avoids calling charAt on
				// an empty builder when the first message formats to nothing.
				if (b.length() > 0 && b.charAt(b.length() - 1) != '\n') {
					b.append('\n');
				}
			}
		}
		return b.toString();
	}

	/**
	 * The trace of the request log, or null when there is none.
	 */
	public static String trace(RequestLogSink requestLog) {
		// A form of trace that accepts null, for callers that may have no request log.
		return requestLog == null ? null : requestLog.trace();
	}

	@Override
	public String toString() {
		return "RequestLogSink [" + request + "]";
	}
}
