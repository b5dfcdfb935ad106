package oracle.dbtools.common.logging;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.timing.TimingLevel;

/**
 * A {@code LogSink} implementation for the {@code java.util.logging} logging API.
 * It writes log messages to a product logger and a timing logger.
 */
public class JDKLogSink extends LogMessage.SinkBase<JDKLogSink> implements LogSink {

    /**
     * Configures the formatter of the handlers associated with the provided logger:
     * console handlers get the {@link JDKLogFormatter}, file handlers using the
     * legacy JSON formatter get a {@link JSONLogMessageFormatter}.
     * If the provided logger does not have a handler and uses its parent's handlers,
     * the parent's handlers are configured instead.
     * <p>
     * Errors while setting the formatter of a console handler are ignored.
     * @param logger a non-null logger
     */
    private static void configureLogFormatter(Logger logger) {
        for (Handler h : handlers(logger)) {
            // Only exact ConsoleHandler and FileHandler classes match, so subclasses keep their
            // own formatter.
            if (ConsoleHandler.class == h.getClass()) {
                Formatter existing = h.getFormatter();
                // A handler that already uses JDKLogFormatter keeps its existing instance.
                if (existing == null || JDKLogFormatter.class != existing.getClass()) {
                    try {
                        h.setFormatter(ORDS_FORMATTER);
                    } catch (Throwable t) {
                        logger.log(Level.FINEST, "Ignored error while attempting to configure ORDS Logging Formatter for: " + h.getClass(), t);
                    }
                }
            } else if (FileHandler.class == h.getClass() ) {
                // replace the legacy JSON formatter, recognised by its class name
                Formatter existing = h.getFormatter() ;
                if( existing != null && existing.getClass().getName().equals("oracle.dbtools.logging.JSONLogFormatter") ) {
                    h.setFormatter(new JSONLogMessageFormatter());
                }
            }

        }
    }

    private static Handler [] handlers( Logger logger ) {
        Handler [] handlers = logger.getHandlers();
        Logger parent = logger.getParent();
        // With no handlers of its own, a logger that passes records to its parent uses the
        // parent's handlers, searched up the chain until a logger with handlers is found.
        if (handlers == null || (handlers.length == 0 && logger.getUseParentHandlers() && parent != null)) {
            return handlers( parent );
        }
        return handlers ;
    }

    /**
     * Creates a new {@code JDKLogSink} using the two given loggers.
     * The product logger receives log messages from non-timing namespaces. The timing logger
     * receives only log messages from the timing namespace. If the timing logger is {@code null},
     * the product logger is used instead; specifying {@code null} for the timing logger
     * is equivalent to specifying the product logger for the timing logger.
     *
     * @param context
     *      a context to which all log messages are sent; must not be {@code null}
     * @param product
     *      a {@code Logger} for product log messages; the product logger must not be {@code null}
     * @param timing
     *      a {@code Logger} for timing log messages or {@code null}
     *
     * @return
     *      a sink for the given context and logger; never {@code null}
     */
    public static JDKLogSink using(LogMessage.SinkContext context, Logger product, Logger timing) {
        return new JDKLogSink(context, product, timing);
    }

    @Override
    public boolean isLoggable(Level level) {
        // Timing levels are checked against the timing logger, which is the product logger when
        // none was given.
        if (TimingLevel.isTimingLevel(level)){
            return timing.isLoggable(level);
        }
        return product.isLoggable(level);
    }

    @Override
    protected JDKLogSink record(LogMessage.Builder prepared) {
        if (isLoggable(prepared.level())) {
            LogRecord record = toLogRecord(prepared);
            LogNamespace namespace = prepared.namespace();

            // Only the TIMING namespace goes to the timing logger. Every other namespace goes to
            // the product logger.
            switch (namespace) {
            case TIMING :
                timing.log(record);
                break;
            default:
                product.log(record);
            }
        }

        return this;
    }

    private String message(LogMessage message) {
        String msg = message.message();

        if (msg == null) {
            Optional<Throwable> thrown = message.thrown();
            if (thrown.isPresent()) {
                Throwable t = thrown.get();
                msg = t.getMessage();
                if (msg == null) {
                    msg = t.getClass().getName();
                }
            }
        }

        if (msg == null) {
            msg = "";
        }
        return msg;
    }

    private LogRecord toLogRecord(LogMessage.Builder message) {
        StringBuilder output = new StringBuilder(1024);

        if (message.ecid().isPresent()) {
            ECID ecid = message.ecid().get();
            output.append('<');
            output.append(ecid.toString());
            output.append("> ");
        }

        if (message.tenant().isPresent()) {
            TenantIdentifier tenant = message.tenant().get();
            output.append('[');
            output.append(tenant.toString());
            output.append("] ");
        }

        if (message.http().isPresent()) {
            LogMessage.HttpContext http = message.http().get();
            String host = http.host() ;
            String method = http.method() ;
            // The method is cut to eight characters here as well, matching JDKLogFormatter.method.
            output.append(method == null ? "" : method.substring(0, Math.min(method.length(), 8)));
            output.append(' ');
            output.append(host);
            output.append(' ');
            String path = http.requestTarget();
            output.append(path);
            int statusCode = http.statusCode();
            output.append(' ');
            output.append(statusCode);
            output.append(' ');
        } else if (message.timing().isPresent()) {
        	LogMessage.TimingContext timing = message.timing().get();
        	output.append("[TE] ");
        	output.append(timing.name());
        	output.append(" start: ");
        	output.append(timing.start());
        	output.append(" duration: ");
        	output.append(timing.duration().toMillis());
        	output.append("ms");
        }

        String msg = message(message);
        output.append(msg);

        // The ECID, tenant and HTTP or timing prefixes are already part of the record text. The
        // builder is also passed to the record.
        LogRecord record = new OrdsLogRecord(message.level(), output.toString(), message);
        record.setLoggerName(message.namespace().namespace());
        // The record takes the message's own timestamp, not the time it was created.
        record.setMillis(message.instant().toEpochMilli());

        Optional<Throwable> thrown = message.thrown();
        if (thrown.isPresent()) {
            record.setThrown(thrown.get());
        }

        return record;
    }

    private JDKLogSink(LogMessage.SinkContext context, Logger product, Logger timing) {
        super(context);

        @SuppressWarnings("unused")
        Object ignored = Objects.requireNonNull(product);

        // Handlers are configured before the fields are set. A null timing logger is not
        // configured separately, because it falls back to the product logger.
        configureLogFormatter(product);

        if (timing != null) {
            configureLogFormatter(timing);
        }

        this.product = product;
        this.timing = timing == null ? product : timing;
    }

    private final Logger product;

    private final Logger timing;

    private static final JDKLogFormatter ORDS_FORMATTER = JDKLogFormatter.builder().build();
}
