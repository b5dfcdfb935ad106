package oracle.dbtools.common.logging;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.timing.TimingPoint;
import oracle.dbtools.common.util.Text;

/**
 * A minimal formatter for {@link java.util.logging} messages.
 */
public class JDKLogFormatter extends LogMessage.Serializer {

    /**
     * Represents a field that can be displayed in a formatted
     * log message.
     */
    public enum Field {

        /** option to display the {@link ECID} */
        ECID,

        /** option to display HTTP response status, method, host name, and request path */
        HTTP,

        /** option to display the log level */
        LEVEL,

        /** option to display the {@link TenantIdentifier} */
        TENANT,

        /** option to display the time of the originating log event */
        TIMESTAMP,

        /** option to display the name and duration of a timing event  */
        TIMING
    }

    /**
     * A builder of {@link JDKLogFormatter} instances.
     * The only way to construct a {@link JDKLogFormatter} is to start with {@link JDKLogFormatter#builder()}
     * or {@link JDKLogFormatter#modify()}.
     */
    public static class Builder {

        private Builder() {

        }

        /**
         * Creates a new {@link JDKLogFormatter} instance from this builder.
         * @return
         *      a new {@code JDKLogFormatter}; never {@code null}
         */
        public JDKLogFormatter build() {
            return new JDKLogFormatter(fields);
        }

        /**
         * Hide the specified field from log messages.
         * @param field
         *      a field to omit from displayed messages; must not be {@code null}
         *
         * @return
         *      this {@code Builder}; never {@code null}
         */
        public Builder hide(Field field) {
            fields.remove(field);
            return this;
        }

        /**
         * Hide all available fields from each formatted log message.
         *
         * @return
         *      this {@code Builder}; never {@code null}
         */
        public Builder hideAll() {
            fields.clear();
            return this;
        }

        /**
         * Displays the specified field in formatted log messages.
         *
         * @param field
         *      a field to display in log messages; must not be {@code null}
         * @return
         *      this {@code Builder}; never {@code null}
         */
        public Builder show(Field field) {
            fields.add(field);
            return this;
        }

        /**
         * Displays each of the specified fields in formatted log messages.
         *
         * @param fields
         *      each field to include in the formatted log message;
         *      the {@code fields} array must not be {@code null};
         *      each field within the array must not be {@code null}
         *
         * @return
         *      this {@code Builder}; never {@code null}
         */
        public Builder show(Field ... fields) {
            return show(Arrays.asList(fields));
        }

        /**
         * Displays each of the specified fields in formatted log messages.
         * @param fields
         *      each field to include in the formatted log message;
         *      the list of {@code fields} must not be {@code null}
         *      and each field in the list must not be {@code null}
         * @return
         *      this {@code Builder}; never {@code null}
         */
        public Builder show(Iterable<Field> fields) {
            for (Field field : fields) {
                this.fields.add(field);
            }
            return this;
        }

        /**
         * New builders start with every field shown, so hide or hideAll is needed to drop fields.
         */
        private final Set<Field> fields = new LinkedHashSet<>(ALL);
    }

    @Override
    public String format(LogMessage message) {
        // A larger initial buffer is used when a stack trace will be appended.
        StringBuilder output = new StringBuilder(message.thrown().isPresent() ? EXCEPTION_BUFFER_SIZE : LOG_BUFFER_SIZE);

        if (fields.contains(Field.TIMESTAMP)) {
            output.append(format(message.instant()));
            output.append(' ');
        }

        if (fields.contains(Field.LEVEL)) {
            output.append(format(message.level()));
            output.append(' ');
        }

        if (fields.contains(Field.ECID)) {
            String ecid = ecid(message);
            if (ecid != null) {
                output.append('<');
                output.append(ecid);
                output.append("> ");
            }
        }

        if (fields.contains(Field.TENANT)) {
            String tenant = tenant(message);
            if (tenant != null) {
                output.append('[');
                output.append(tenant);
                output.append("] ");
            }
        }

        if (fields.contains(Field.HTTP) && message.http().isPresent()) {
            LogMessage.HttpContext http = message.http().get();
            String host = http.host();
            output.append(method(http));
            output.append(' ');
            output.append(host);
            output.append(' ');
            String path = http.requestTarget();
            output.append(path);
            int statusCode = http.statusCode();
            output.append(' ');
            output.append(statusCode);
            output.append(' ');
        } else if (fields.contains(Field.TIMING) && message.timing().isPresent()) {
        	LogMessage.TimingContext timing = message.timing().get();
        	output.append("[TE] ");
        	output.append(timing.name());
        	output.append(" start: ");
        	output.append(timing.start());
        	output.append(" duration: ");
        	output.append(timing.duration().toMillis());
        	output.append("ms");
        }

        // The message always follows the enabled prefixes, and every record ends with a newline.
        String msg = message(message);
        output.append(msg);


        Optional<Throwable> thrown = message.thrown();
        if (thrown.isPresent()) {
            output.append('\n');
            stackTrace(output, thrown.get());
        }

        output.append('\n');

        return output.toString();
    }

    public Builder modify() {
        // The builder starts with every field shown, so all are hidden first and only the
        // ones this formatter shows are shown again.
        return builder().hideAll().show(fields);
    }

    static String ecid(LogMessage message) {
        if (message.ecid().isPresent()) {
            return message.ecid().get().toString();
        }
        // When the message has no ECID, the value is taken from the request log context and may be
        // null. A null value leaves the field out.
        return RequestLogContext.getAttribute("ecid");
    }

    static String tenant(LogMessage message) {
        if (message.tenant().isPresent()) {
            return message.tenant().get().toString();
        }
        return RequestLogContext.getAttribute("tenant");
    }

    static String message(LogMessage message) {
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

        // An empty string is returned instead of null when there is neither a message nor a
        // throwable.
        if (msg == null) {
            msg = "";
        }
        return msg;
    }

    static String method(LogMessage.HttpContext http) {
        String method = http.method();
        if (method == null) {
            method = "";
        } else {
            // The method is cut to at most eight characters, e.g. "PROPFINDX" becomes "PROPFIND".
            method = method.substring(0, Math.min(method.length(), 8));
        }
        return method;
    }

    /**
     * A builder of {@link JDKLogFormatter} instances.
     * The only way to construct a {@link JDKLogFormatter} is to start with {@link JDKLogFormatter#builder()}
     * or {@link JDKLogFormatter#modify()}.
     *
     * @return
     *      a {@code Builder} of {@link JDKLogFormatter} instances; never {@code null}
     */
    public static Builder builder() {
        return new Builder();
    }


    /**
     * Returns a text representation of the given throwable
     * appended to the given string {@code builder}.
     *
     * @param s
     *      the buffer to add the formatted output to; must not be {@code null}
     * @param t
     *      an optional throwable to include in the stack trace
     *      (may be {@code null})
     */
    public static void stackTrace(Appendable s, Throwable t) {
        if (t == null) {
            return;
        }

        try {
            s.append(t.toString());
            s.append('\n');
            StackTraceElement[] trace = t.getStackTrace();
            stackTrace(s, trace);

            Throwable cause = t.getCause();
            if (cause != null) {
                stackTraceAsCause(s, cause, trace);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String format(Instant instant) {
        // Truncating to milliseconds matches appendInstant(3), which prints exactly three
        // fractional digits.
        return INSTANT_FORMATTER.format(instant.truncatedTo(ChronoUnit.MILLIS));
    }

    static String format(Level level) {
        StringBuilder padded = new StringBuilder(EMPTY_LEVEL);
        String name = level.getName();
        // The level name overwrites the start of a blank buffer as wide as the longest timing
        // level name, so levels line up. A longer name makes the text grow beyond that width.
        padded.replace(0, name.length(), name);
        return padded.toString();
    }

    private static void stackTrace(Appendable s, StackTraceElement[] trace) {
        stackTrace(s, trace, 0, trace.length);
    }

    private static void stackTrace(Appendable s, StackTraceElement[] trace, int offset, int length) {
        for (int i = offset; i < length; i++) {
            try {
                s.append("\tat ");
                s.append(trace[i].toString());
                s.append('\n');
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void stackTraceAsCause(Appendable s, Throwable t, StackTraceElement[] causedTrace) {
        // Compute number of frames in common between this and caused
        StackTraceElement[] trace = t.getStackTrace();
        // This walks both traces from their outermost frames while the frames match. Only the
        // frames that differ are printed, and the shared ones are summarised as "... n more".
        int m = trace.length - 1;
        int n = causedTrace.length - 1;
        while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
            m--;
            n--;
        }
        // For example, traces of 10 and 12 frames that share their last 7 frames give m = 2, so 3
        // frames are printed followed by "... 7 more".
        int framesInCommon = trace.length - 1 - m;

        try {
            s.append("Caused by: ");
            s.append(t.toString());
            s.append('\n');
            stackTrace(s, trace, 0, m + 1);
            if (framesInCommon != 0) {
                s.append("\t... " + framesInCommon + " more\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Recurse if we have a cause
        Throwable cause = t.getCause();
        if (cause != null) {
            stackTraceAsCause(s, cause, trace);
        }
    }

    /**
     * Creates a new {@link JDKLogFormatter}.
     */
    public JDKLogFormatter() {
        this(new LinkedHashSet<>(ALL));
    }

    private JDKLogFormatter(Set<Field> fields) {
        this.fields = fields;
    }

    private final Set<Field> fields;

    private static final int _LONGEST_LEVEL =
            TimingPoint.FINE_TIMING.getName().length();

    private static final Set<Field> ALL
            = new LinkedHashSet<>(Arrays.asList(Field.values()));

    private static final String EMPTY_LEVEL
            = Text.of(' ', _LONGEST_LEVEL);

    static final int EXCEPTION_BUFFER_SIZE = 8192;

    private static final DateTimeFormatter INSTANT_FORMATTER
            = new DateTimeFormatterBuilder().appendInstant(3).toFormatter();

    private static final int LOG_BUFFER_SIZE = 1024;
}
