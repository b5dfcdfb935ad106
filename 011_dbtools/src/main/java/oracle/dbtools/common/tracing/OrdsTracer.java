/*
 * Static access point to tracing. Each call looks up the tracer by the fixed scope name, and an
 * error is recorded by attaching the exception to the span and setting ERROR status.
 */
package oracle.dbtools.common.tracing;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.api.trace.Tracer;

/**
 * The OpenTelemetry tracer of the server. Spans go to whatever OpenTelemetry implementation is
 * registered globally; with none they are not recorded.
 */
public final class OrdsTracer {
	/** The instrumentation scope name of the spans. */
	public static final String SCOPE = "oracle.dbtools";

	private OrdsTracer() {
	}

	/**
	 * @return the tracer to start spans with
	 */
	public static Tracer tracer() {
		return GlobalOpenTelemetry.getTracer(SCOPE);
	}

	/**
	 * Records the error on the span and marks the span as failed.
	 */
	public static void recordSpanError(Span span, Throwable t) {
		span.recordException(t);
		// The description falls back to the class name when there is no message; a bare new
		// NullPointerException() gives "java.lang.NullPointerException".
		span.setStatus(StatusCode.ERROR, t.getMessage() == null ? t.getClass().getName() : t.getMessage());
	}
}
