/*
 * Defines an immutable log event, the mutable builder used to assemble it, and the sink contract
 * that filters and enriches events before recording them. A Builder is itself a LogMessage, so
 * sinks and formatters can read a message before it is built. build() snapshots the builder into
 * an Impl, running the message supplier once and turning the nested HTTP and timing builders into
 * values. Optional HTTP and timing details use shared marker instances that the of() helpers map
 * to empty Optionals. A sink checks the level against its SinkContext, lets prepare() fill a
 * missing instant, ECID and tenant from that context, checks the level again, and then hands the
 * builder to record().
 */
package oracle.dbtools.common.logging;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.errors.LogLevelTrait;
import oracle.dbtools.common.http.RequestLine;
import oracle.dbtools.common.http.StatusLine;
import oracle.dbtools.common.identifiers.TenantIdentifier;

public interface LogMessage {

    Optional<ECID> ecid();
    Optional<HttpContext> http();
    Instant instant();
    Level level();
    String message();
    /**
     * Derived from the level on every call; Impl overrides it with the same computation on its
     * stored level.
     */
    default LogNamespace namespace() {
        return LogNamespace.valueOf(this.level());
    }
    Optional<TenantIdentifier> tenant();
    Optional<Throwable> thrown();
    Optional<TimingContext> timing();

    /**
     * Each call starts a fresh builder at FINEST with an empty message; the level shortcuts below
     * only preset the level.
     */
    static LogMessage.Builder builder() {
        return new LogMessage.Builder();
    }

    static Builder fine() {
        return builder().level(Level.FINE);
    }
    static Builder finer() {
        return builder().level(Level.FINER);
    }
    static Builder finest() {
        return builder().level(Level.FINEST);
    }

    /**
     * A record created as an OrdsLogRecord hands back the builder it carries, so fields set before
     * logging survive the JDK logging path. Other records are adapted: the message supplier reads
     * the record's raw message each time it is asked. thrown() runs last, so a LogLevelTrait
     * exception overrides the record's level.
     */
    static Builder from(LogRecord lr) {
        if (lr instanceof OrdsLogRecord) {
            return ((OrdsLogRecord)lr).getLogMessage();
        }
        return builder()
            .level(lr.getLevel())
            .message(lr::getMessage)
            .instant(Instant.ofEpochMilli(lr.getMillis()))
            .thrown(lr.getThrown());
    }
    /**
     * Request lines are logged at FINE, and the request fills the HTTP context so http() becomes
     * present.
     */
    static Builder from(RequestLine request) {
        return builder().level(Level.FINE).request(request);
    }
    static Builder info() {
        return builder().level(Level.INFO);
    }
    static Builder severe() {
        return builder().level(Level.SEVERE);
    }

    /**
     * Returns the unbuilt context builder so callers can add an ECID, a tenant or an error handler
     * before build().
     */
    static SinkContext.Builder sinkContext(Level level) {
        return new SinkContext.Builder().level(level);
    }
    static SinkContext sinkContext(Level level, Clock clock) {
        return sinkContext(level).clock(clock).build();
    }

    static Builder warning() {
        return builder().level(Level.WARNING);
    }

    /**
     * Adapts the JDK Formatter contract to LogMessage: subclasses implement only
     * format(LogMessage), and every LogRecord is converted through LogMessage.from first.
     */
    public abstract class Serializer extends Formatter {

        public abstract String format(LogMessage message);

        @Override
        public final String format(LogRecord lr) {
            Objects.requireNonNull(lr);
            // The builder is passed without build(), which works because Builder implements
            // LogMessage; for an OrdsLogRecord this is the caller's own builder.
            LogMessage.Builder message = LogMessage.from(lr);
            return format(message);
        }

    }

    /**
     * Mutable accumulator that also answers LogMessage queries from its current state, so sinks
     * can inspect and enrich it before build() snapshots it into an Impl.
     */
    class Builder implements LogMessage {

        private ECID ecid;
        private final HttpContext.Builder http = new HttpContext.Builder();
        private Instant instant;
        private Level level = Level.FINEST;
        /**
         * Starts as the shared EMPTY_MESSAGE sentinel; thrown() compares against it by identity to
         * tell whether a message was ever supplied.
         */
        private Supplier<CharSequence> message = EMPTY_MESSAGE;
        private TenantIdentifier tenant;
        private Throwable thrown;
        private final TimingContext.Builder timing = new TimingContext.Builder();

        private Builder() {
        }

        public LogMessage build() {
            return new Impl(this);
        }

        @Override
        public Optional<ECID> ecid() {
            return Optional.ofNullable(ecid);
        }

        public Builder ecid(ECID ecid) {
            Objects.requireNonNull(ecid);
            this.ecid = ecid;
            return this;
        }

        @Override
        public Optional<HttpContext> http() {
            // Builds a new HttpContext on each call; it stays empty until a request sets the
            // method, even if a response status has been recorded.
            return HttpContext.of(http.build());
        }

        @Override
        public Instant instant() {
            return instant;
        }

        public Builder instant(Instant instant) {
            Objects.requireNonNull(instant);
            this.instant = instant;
            return this;
        }

        @Override
        public Level level() {
            return level;
        }

        /**
         * Level must be non-null.
         * Default is FINEST.
         *
         * @param level
         * @return Builder
         */
        public Builder level(Level level) {
            Objects.requireNonNull(level);
            this.level = level;
            return this;
        }

        @Override
        public String message() {
            // The supplier runs on every call, so the text is produced afresh each time; a null
            // result is passed through as null, whereas Impl turns it into an empty string.
            CharSequence msg = message.get();
            return msg == null ? null : msg.toString();
        }

        /**
         * message cannot be null.
         * Default is the empty string.
         *
         * @param message to be logged.
         * @return Builder.
         */
        public Builder message(Supplier<CharSequence> message) {
            Objects.requireNonNull(message);
            this.message = message;
            return this;
        }

        /**
         * Delegate to the HttpContext.Builder
         *
         * @param request
         * @return Builder
         */
        public Builder request(RequestLine request) {
            Objects.requireNonNull(request);
            http.request(request);
            return this;
        }

        /**
         * Only the status code is copied; the reason phrase of the StatusLine is not taken over.
         */
        public Builder response(StatusLine status) {
            Objects.requireNonNull(status);
            this.http.status(status.statusCode());
            return this;
        }

        @Override
        public Optional<TenantIdentifier> tenant() {
            return Optional.ofNullable(tenant);
        }

        public Builder tenant(TenantIdentifier tenant) {
            Objects.requireNonNull(tenant);
            this.tenant = tenant;
            return this;
        }

        @Override
        public Optional<Throwable> thrown() {
            return Optional.ofNullable(thrown);
        }

        /**
         * Set level to the thrown level.
         *
         * @param thrown
         * @return Builder
         */
        public Builder thrown(Throwable thrown) {
            // Order matters: this overwrites any level set earlier, and a later level() call
            // overwrites the exception's level.
            this.thrown = thrown;
            if (thrown instanceof LogLevelTrait) {
                level(((LogLevelTrait) thrown).logLevel());
            }
            if (thrown instanceof StatusLine) {
                response((StatusLine) thrown);
            }

            // Only the default sentinel is replaced, so an explicit message, even one returning an
            // empty string, wins. The exception text is read now, not when the message is
            // evaluated, and a null text becomes an empty string.
            if (message == null || message == EMPTY_MESSAGE) {
                String errMsg = thrown.getMessage();
                message(() -> errMsg == null ? "" : errMsg);
            }
            return this;
        }

        @Override
        public Optional<TimingContext> timing() {
            // Present only once a duration has been set through timingEvent.
            return TimingContext.of(timing.build());
        }

        /**
         * Delegate to TimingContext.Builder.
         *
         * @param name
         * @param start
         * @param duration
         * @return Builder
         */
        public Builder timingEvent(CharSequence name, Instant start, Duration duration) {
            Objects.requireNonNull(name);
            Objects.requireNonNull(start);
            Objects.requireNonNull(duration);
            // Each call overwrites the single timing slot, so only the last event is kept.
            timing.name(name).start(start).duration(duration);
            return this;
        }

        @Override
        public String toString() {
            // Formats the current builder state through the same shared formatter that Impl uses.
            return Impl.asString(this);
        }

        private static final Supplier<CharSequence> EMPTY_MESSAGE = ()->"";

    }

    /**
     * Immutable snapshot of request and response details. Text fields are converted to String, so
     * later changes to a mutable CharSequence cannot leak in.
     */
    class HttpContext implements RequestLine, StatusLine {

        private final String host;
        private final String method;
        private final String reasonPhrase;
        private final String requestTarget;
        private final int statusCode;
        private final String version;

        /**
         * Fields not set on the builder stay null, and the status stays 0.
         */
        public HttpContext(Builder b) {
            super();
            host = Impl.asString(b.host);
            method = Impl.asString(b.method);
            version = Impl.asString(b.version);
            requestTarget = Impl.asString(b.requestTarget);
            statusCode = b.status;
            reasonPhrase = Impl.asString(b.reasonPhrase);
        }

        @Override
        public String host() {
            return host;
        }

        @Override
        public String method() {
            return method;
        }

        public String reasonPhrase() {
            return reasonPhrase;
        }

        @Override
        public String requestTarget() {
            return requestTarget;
        }

        @Override
        public int statusCode() {
            return statusCode;
        }

        @Override
        public String version() {
            return version;
        }

        /**
         * Maps both null and the shared no-request marker to empty; the marker check is by
         * identity.
         */
        static Optional<HttpContext> of(HttpContext http) {
            if (http == null || Builder.NO_HTTP_CONTEXT == http) {
                return Optional.empty();
            } else {
                return Optional.of(http);
            }
        }

        public static class Builder {

            private CharSequence host;
            private CharSequence method;
            private CharSequence reasonPhrase;
            private CharSequence requestTarget;
            private int status;
            private CharSequence version;

            private Builder() {
                super();
            }

            /**
             * Presence is decided by the method alone: without a request, the shared marker is
             * returned even when a status was set.
             */
            public HttpContext build() {
                if (method == null) {
                    return NO_HTTP_CONTEXT;
                } else {
                    return new HttpContext(this);
                }
            }

            /**
             * Every part of the request line must be non-null, because each setter below rejects
             * null.
             */
            public Builder request(RequestLine request) {
                Objects.requireNonNull(request);
                return host(request.host())
                    .method(request.method())
                    .requestTarget(request.requestTarget())
                    .version(request.version());
            }

            Builder host(CharSequence host) {
                Objects.requireNonNull(host);
                this.host = host;
                return this;
            }

            Builder method(CharSequence method) {
                Objects.requireNonNull(method);
                this.method = method;
                return this;
            }

            Builder reasonPhrase(CharSequence reasonPhrase) {
                Objects.requireNonNull(reasonPhrase);
                this.reasonPhrase = reasonPhrase;
                return this;
            }

            Builder requestTarget(CharSequence requestTarget) {
                Objects.requireNonNull(requestTarget);
                this.requestTarget = requestTarget;
                return this;
            }

            Builder response(StatusLine response) {
                Objects.requireNonNull(response);
                return status(response.statusCode());
            }

            Builder status(int status) {
                this.status = status;
                return this;
            }

            Builder version(CharSequence version) {
                Objects.requireNonNull(version);
                // Version is converted to String here, while the other fields are converted when
                // the HttpContext is built.
                this.version = version.toString();
                return this;
            }

            // Marker for "no request set"; of() maps it to an empty Optional.
            private static final HttpContext NO_HTTP_CONTEXT = new HttpContext(new Builder());

        }

    }

    /**
     * Immutable snapshot built from a Builder, so later changes to the builder do not affect it.
     * The exception, ECID and tenant objects are referenced, not copied.
     */
    class Impl implements LogMessage {

        private final ECID ecid;
        private final HttpContext http;
        private final Instant instant;
        private final Level level;
        private final String message;
        private final TenantIdentifier tenant;
        private final Throwable thrown;
        private final TimingContext timing;

        private Impl(Builder b) {
            super();
            instant = b.instant;
            level = b.level;
            thrown = b.thrown;
            // The message supplier runs exactly once here, which fixes the text at build time.
            message = message(b);
            ecid = b.ecid;
            tenant = b.tenant;
            // Each nested builder is built once; an unset part yields its marker, which http() and
            // timing() report as empty.
            http = b.http.build();
            timing = b.timing.build();
        }

        @Override
        public Optional<ECID> ecid() {
            return Optional.ofNullable(ecid);
        }

        @Override
        public Optional<HttpContext> http() {
            return HttpContext.of(http);
        }

        @Override
        public Instant instant() {
            return instant;
        }

        @Override
        public Level level() {
            return level;
        }

        @Override
        public String message() {
            return message;
        }

        @Override
        public LogNamespace namespace() {
            return LogNamespace.valueOf(level);
        }

        @Override
        public Optional<TenantIdentifier> tenant() {
            return Optional.ofNullable(tenant);
        }

        @Override
        public Optional<Throwable> thrown() {
            return Optional.ofNullable(thrown);
        }

        @Override
        public Optional<TimingContext> timing() {
            return TimingContext.of(timing);
        }

        @Override
        public String toString() {
            return asString(this);
        }

        /**
         * Returns an empty string for a null supplier or null text, so message() on a built
         * message is never null.
         */
        private String message(Builder b) {
            if (b.message != null) {
                Supplier<CharSequence> message = b.message;
                CharSequence text = message.get();
                if (text != null) {
                    return text.toString();
                }
            }
            return "";
        }

        static String asString(CharSequence text) {
            return text == null ? null : text.toString();
        }

        /**
         * Used by both toString methods; the formatter is built once and shared.
         */
        static String asString(LogMessage message) {
            return FORMATTER.format(message);
        }

        private static final JDKLogFormatter FORMATTER = JDKLogFormatter.builder().build();

    }

    /**
     * Destination for messages. log takes a Builder rather than a built message, so the sink can
     * still enrich it.
     */
    interface Sink {

        SinkContext context();

        default boolean isLoggable(Level level) {
            return this.context().isLoggable(level);
        }

        Sink log(Builder message);

    }

    /**
     * T is the concrete sink type, so log() can return it for chaining; subclasses supply record()
     * and may override prepare().
     */
    abstract class SinkBase<T extends SinkBase<T>> implements Sink {

        protected final SinkContext context;

        protected SinkBase(SinkContext context) {
            super();
            Objects.requireNonNull(context);
            this.context = context;
        }

        @Override
        public SinkContext context() {
            return context;
        }

        /**
         * The level is checked before prepare so filtered messages skip enrichment, and again
         * afterwards because an overriding prepare may change the level. A rejected message
         * returns this without calling record.
         */
        @Override
        public final T log(Builder message) {
            Objects.requireNonNull(message);
            if (this.isLoggable(message.level)) {
                Builder prepared = this.prepare(message);
                if (this.isLoggable(prepared.level)) {
                    return this.record(prepared);
                }
            }
            return (T)this;
        }

        /**
         * Fills only fields that are still unset, so values chosen by the caller win. The
         * context's ECID and tenant suppliers are called here, once per logged message, and a null
         * supplier result leaves the field unset. The builder is changed in place and returned.
         */
        protected Builder prepare(Builder message) {
            Objects.requireNonNull(message);

            Instant existingInstant = message.instant;
            if (existingInstant == null) {
                Clock clock = context.clock();
                if (clock != null) {
                    message.instant(clock.instant());
                }
            }
            ECID existingECID = message.ecid;
            if (existingECID == null) {
                ECID ecid = context.ecid();
                if (ecid != null) {
                    message.ecid(ecid);
                }
            }
            TenantIdentifier existingTenant = message.tenant;
            if (existingTenant == null) {
                TenantIdentifier tenant = context.tenant();
                if (tenant != null) {
                    message.tenant(tenant);
                }
            }
            return message;
        }

        protected abstract T record(Builder message);

    }

    /**
     * Settings shared by a sink: threshold level, clock, ECID and tenant suppliers, and the
     * handler for errors raised while logging.
     */
    final class SinkContext {

        /**
         * Default handler discards every error.
         */
        private static final Consumer<Throwable> DEFAULT_ERROR_HANDLER = t->{};

        public static class Builder {

            private Clock clock;
            private Supplier<ECID> ecid;
            private Consumer<Throwable> errorHandler;
            private Level level;
            private Supplier<TenantIdentifier> tenant;

            /**
             * Defaults: log every level, stamp messages with the system UTC clock, add no ECID or
             * tenant, and discard errors.
             */
            private Builder() {
                this.level = Level.ALL;
                this.clock = Clock.systemUTC();
                this.ecid = null;
                this.tenant = null;
                this.errorHandler = DEFAULT_ERROR_HANDLER;
            }

            public SinkContext build() {
                return new SinkContext(level, clock, ecid, tenant, errorHandler);
            }

            public Builder clock(Clock clock) {
                Objects.requireNonNull(clock);
                this.clock = clock;
                return this;
            }

            public Builder ecid(ECID ecid) {
                Objects.requireNonNull(ecid);
                // A fixed ECID is wrapped in a constant supplier, so both overloads share one
                // field.
                return ecid(()->ecid);
            }

            public Builder ecid(Supplier<ECID> ecid) {
                Objects.requireNonNull(ecid);
                this.ecid = ecid;
                return this;
            }

            public Builder errorHandler(Consumer<Throwable> errorHandler) {
                Objects.requireNonNull(errorHandler);
                this.errorHandler = errorHandler;
                return this;
            }

            public Builder level(Level level) {
                Objects.requireNonNull(level);
                this.level = level;
                return this;
            }

            public Builder tenant(Supplier<TenantIdentifier> tenant) {
                Objects.requireNonNull(tenant);
                this.tenant = tenant;
                return this;
            }

            public Builder tenant(TenantIdentifier tenant) {
                Objects.requireNonNull(tenant);
                return tenant(()->tenant);
            }

        }

        private final Clock clock;
        private final Supplier<ECID> ecid;
        private final Consumer<Throwable> errorHandler;
        private final Level level;
        private final Supplier<TenantIdentifier> tenant;

        private SinkContext(Level level, Clock clock, Supplier<ECID> ecid, Supplier<TenantIdentifier> tenant, Consumer<Throwable> errorHandler) {
            super();
            this.level = level;
            this.clock = clock;
            this.ecid = ecid;
            this.tenant = tenant;
            this.errorHandler = errorHandler;
        }

        public Clock clock() {
            return clock;
        }

        /**
         * The supplier is consulted on each call, so it can return a different ECID per message;
         * null when none was configured.
         */
        public ECID ecid() {
            return ecid == null ? null : ecid.get();
        }

        public boolean isLoggable(Level level) {
            Objects.requireNonNull(level);
            int levelValue = this.level.intValue();
            // A level passes when its value is at least the threshold's, and nothing passes when
            // the threshold is OFF. With threshold INFO (800), FINE (500) is rejected and WARNING
            // (900) accepted; with the default ALL every level passes.
            return level.intValue() < levelValue || levelValue == Level.OFF.intValue() ? false : true;
        }

        public Level level() {
            return level;
        }

        /**
         * The returned builder is seeded with this context's settings. The ECID and tenant keep
         * their suppliers.
         */
        public Builder modify() {
            Builder b =  new Builder()
                .level(level)
                .clock(clock)
                .errorHandler(errorHandler);
            if (ecid != null) {
                b.ecid(ecid);
            }
            if (tenant != null) {
                b.tenant(tenant);
            }
            return b;
        }

        /**
         * Hands the throwable to the configured handler, which by default ignores it.
         */
        public void onError(Throwable t) {
            errorHandler.accept(t);
        }

        public TenantIdentifier tenant() {
            return tenant == null ? null : tenant.get();
        }

    }

    /**
     * Optional timing detail: a named event with its start and duration.
     */
    class TimingContext {

        public static class Builder {

            private Duration duration;
            private CharSequence name;
            private Instant start;

            private Builder() {
                super();
                this.name = null;
                this.duration = null;
            }

            public TimingContext build() {
                // Presence depends only on the duration; a name or start without a duration yields
                // the marker.
                if (duration == null) {
                    return NO_TIMING_CONTEXT;
                } else {
                    return new TimingContext(this);
                }
            }

            public Builder duration(Duration duration) {
                Objects.requireNonNull(duration);
                this.duration = duration;
                return this;
            }

            public Builder name(CharSequence name) {
                Objects.requireNonNull(name);
                this.name = name;
                return this;
            }

            public Builder start(Instant start) {
                Objects.requireNonNull(start);
                this.start = start;
                return this;
            }

        }

        private final Duration duration;
        private final String name;
        private final Instant start;

        /**
         * The name is converted to String; fields that were never set stay null.
         */
        public TimingContext(Builder b) {
            super();
            name = Impl.asString(b.name);
            start = b.start;
            duration = b.duration;
        }

        public Duration duration() {
            return duration;
        }

        public String name() {
            return name;
        }

        public Instant start() {
            return start;
        }

        /**
         * Null and the marker, compared by identity, both mean no timing.
         */
        static Optional<TimingContext> of(TimingContext timing) {
            if (null == timing || timing == NO_TIMING_CONTEXT) {
                return Optional.empty();
            } else {
                return Optional.of(timing);
            }
        }

        // Marker for "no timing event set"; of() maps it to an empty Optional.
        private static final TimingContext NO_TIMING_CONTEXT = new TimingContext(new Builder());

    }

}
