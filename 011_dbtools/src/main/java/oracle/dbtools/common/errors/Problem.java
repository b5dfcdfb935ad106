/*
 * Models an error category and its individual occurrences. A Problem holds an error code, a log
 * level and an optional title and type URI. Its instance() builder records one occurrence with a
 * request id, message, product error message, URI, exception and reasons. When those values are
 * read, Instance fills in missing ones from the Problem, the error code or the request id. Default
 * URIs use the tag scheme, with an error path for types and an ecid path for instance URIs.
 */
package oracle.dbtools.common.errors;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.common.identifiers.RequestIdentifier;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class Problem implements LogLevelTrait {
    
    /**
     * Only the error code and log level are required. Title and type stay null unless set, which
     * lets Problem derive them when they are read.
     */
    public static class Builder {
        private final ErrorCode errorCode;
        private Level logLevel;
        private Translatable title;
        private URI type;
        
        private Builder(ErrorCode errorCode, Level logLevel) {
            this.errorCode = errorCode;
            this.logLevel = logLevel;
        }
        
        public Problem build() {
            return new Problem(errorCode, logLevel, type, title);
        }
        
        public Builder title(Translatable title) {
            this.title = title;
            return this;
        }
        
        public Builder logLevel(Level logLevel) {
            this.logLevel = logLevel;
            return this;
        }
        
        public Builder type(URI type) {
            this.type = type;
            return this;
        }
        
    }
    
    public static class Instance implements LogLevelTrait {
        
        private final Throwable exception;
        private final Translatable message;
        private final Problem problem;
        private final ProductErrorMessage productErrorMessage;
        private final List<Reason> reasons;
        private final RequestIdentifier requestId;
        private final URI uri;

        private Instance(
                Problem problem,
                RequestIdentifier requestId, 
                Translatable message,
                ProductErrorMessage productErrorMessage,
                URI uri,
                Throwable exception,
                List<Reason> reasons
        ) {
            this.problem = problem;
            this.requestId = requestId;
            this.message = message;
            this.productErrorMessage = productErrorMessage;
            this.uri = uri;
            this.exception = exception;
            // Stores an unmodifiable snapshot, so later reason() calls on the builder or changes
            // to a caller's list do not alter this instance.
            this.reasons = copy(reasons);
        }
        
        /**
         * Returns null when no product error message is attached; cause() and id() follow the same
         * rule.
         */
        public Translatable action() {
            return productErrorMessage == null ? null : productErrorMessage.action();
        }
        
        public Translatable cause() {
            return productErrorMessage == null ? null : productErrorMessage.cause();
        }
        
        public String code() {
            return problem().errorCode().code();
        }
        
        public Throwable exception() {
            return exception;
        }
        
        public ProductErrorMessage.Identifier id() {
            return productErrorMessage == null ? null : productErrorMessage.id();
        }
        
        @Override
        public Level logLevel() {
            return problem().logLevel();
        }
        
        /**
         * Takes the first available source: the product error message, then the explicit message,
         * then the first reason (sanitized or raw, as asked), then the error code's message. For
         * example, with no product message, no message and reasons r1 and r2, passing true returns
         * r1.sanitizedReason().
         */
        public Translatable message(boolean useSanitizedMessage) {
            if (productErrorMessage == null) {
                if (message == null) {
                    Reason reason = Iterables.first(reasons);
                    if (reason == null) {
                        return problem.errorCode().message();
                    }
                    return useSanitizedMessage ?  reason.sanitizedReason() : reason.reason();
                }
                return message;
            }
            return productErrorMessage.message();
        }
        
        /**
         * Uses the raw, unsanitized reason text when it falls back to a reason.
         */
        public Translatable message() {
            return message(false);
        }

        public Problem problem() {
            return problem;
        }
        
        public ProductErrorMessage productErrorMessage() {
            return productErrorMessage;
        }
        
        @Deprecated
        public List<Reason> reasons() {
            return reasons;
        }
        
        public RequestIdentifier requestId() {
            return requestId;
        }

        /**
         * Returns null when the title would only repeat the message. For example, a Problem with
         * no title and an instance with no message, product message or reasons both resolve to the
         * error code's message, so no separate title is given.
         */
        public Translatable title() {
            Translatable message = message();
            Translatable title = problem().title();
            return title.equals(message) ? null : title;
        }
        
        @Override
        public String toString() {
            StringBuilder builder2 = new StringBuilder();
            builder2.append("Instance [exception=");
            builder2.append(exception);
            builder2.append(", message=");
            builder2.append(message);
            builder2.append(", problem=");
            builder2.append(problem);
            builder2.append(", productErrorMessage=");
            builder2.append(productErrorMessage);
            builder2.append(", reasons=");
            builder2.append(reasons);
            builder2.append(", requestId=");
            builder2.append(requestId);
            builder2.append(", uri=");
            builder2.append(uri);
            builder2.append("]");
            return builder2.toString();
        }

        /**
         * Always delegates to the Problem's type, whether explicit or derived, because an instance
         * has no type of its own.
         */
        public URI type() {
            return problem().type();
        }

        /**
         * Falls back to a tag URI built from the request id; for example, id abc gives
         * tag:product.example,2020:ecid/abc.
         */
        public URI uri() {
            return uri == null ? instance(requestId()) : uri;
        }
        
        /**
         * Builds a new instance with only the request id replaced, leaving this one as it was.
         */
        public Instance with(RequestIdentifier requestId) {
            return new Instance(problem, requestId, message, productErrorMessage, uri, exception, reasons);
        }
        
        /**
         * The given reasons are copied into the new instance's own unmodifiable list.
         */
        public Instance with(List<Reason> reasons) {
            return new Instance(problem, requestId, message, productErrorMessage, uri, exception, reasons);
        }
        
        /**
         * Reasons accumulate in insertion order and are copied at build(), so the builder can keep
         * being used afterward.
         */
        public static class Builder {
            private Throwable exception;
            private Translatable message;
            private final Problem problem;
            private ProductErrorMessage productErrorMessage;
            private final List<Reason> reasons;
            private RequestIdentifier requestId;
            private URI uri;
            
            private Builder(Problem problem) {
                this.problem = problem;
                this.reasons = new ArrayList<>();
            }
            
            public Instance build() {
                return new Instance(problem, requestId, message, productErrorMessage, uri, exception, reasons);
            }
            
            public Builder exception(Throwable exception) {
                this.exception = exception;
                return this;
            }
            
            public Builder message(Translatable message) {
                this.message = message;
                return this;
            }
            
            @Deprecated
            public Builder reason(Reason reason) {
                this.reasons.add(reason);
                return this;
            }
            
            @Deprecated
            public Builder reasons(Iterable<Reason> reasons) {
                for (Reason reason : reasons) {
                    reason(reason);
                }
                return this;
            }
            
            @Deprecated
            public Builder reasons(Reason[] reasons) {
                return reasons(Arrays.asList(reasons));
            }
            
            public Builder requestId(RequestIdentifier requestId) {
                this.requestId = requestId;
                return this;
            }
            
            public Builder uri(URI uri) {
                this.uri = uri;
                return this;
            }
            
            /**
             * An attached product error message takes precedence in message() and supplies action,
             * cause and id.
             */
            public Builder using(ProductErrorMessage productErrorMessage) {
                this.productErrorMessage = productErrorMessage;
                return this;
            }
            
        }
        
    }

    /**
     * Log levels grouped by kind of problem; USER_ERROR and REDIRECT share FINER.
     */
    public static final Level AUDIT = Level.INFO;
    public static final Level REDIRECT = Level.FINER;
    public static final Level SERVER_ERROR = Level.SEVERE;
    public static final Level TRACE = Level.FINE;
    public static final Level USER_ERROR = Level.FINER;
    
    /**
     * Fixed tag authority for generated URIs; the prefixes below join it to a path with a colon.
     */
    private static final String TAG_AUTHORITY = "product.example,2020";
    private static final String TAG_ECID_PATH = "ecid/";
    private static final String TAG_ECID_PREFIX = TAG_AUTHORITY + ":" + TAG_ECID_PATH;
    private static final String TAG_ERROR_PATH = "error/";
    private static final String TAG_ERROR_PREFIX = TAG_AUTHORITY + ":" + TAG_ERROR_PATH;
    private static final String TAG_SCHEME = "tag";
    
    private final ErrorCode errorCode;
    private final Level logLevel;
    private final Translatable title;
    private final URI type;
    
    private Problem(ErrorCode errorCode,
                    Level logLevel,
                    URI type,
                    Translatable title) {
        this.errorCode = errorCode;
        this.logLevel = logLevel;
        this.type = type;
        this.title = title;
    }

    public ErrorCode errorCode() {
        return errorCode;
    }
    
    public Instance.Builder instance() {
        return new Instance.Builder(this);
    }

    @Override
    public Level logLevel() {
        return logLevel;
    }

    /**
     * Copies the stored title and type fields rather than the derived ones. A copy of a Problem
     * with no explicit type therefore still derives its type from the error code.
     */
    public Builder modify() {
        return builder(errorCode, logLevel).title(title).type(type);
    }
    
    /**
     * Falls back to the error code's message when no title was set.
     */
    public Translatable title() {
        return title == null ? errorCode.message() : title;
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Problem [errorCode=");
        b.append(errorCode);
        b.append(", logLevel=");
        b.append(logLevel);
        b.append(", title=");
        b.append(title);
        b.append(", type=");
        b.append(type);
        b.append("]");
        return b.toString();
    }

    /**
     * Derives the type when none was set; for example, error code X gives
     * tag:product.example,2020:error/X.
     */
    public URI type() {
        return type == null ? type(errorCode) : type;
    }

    public static Builder builder(ErrorCode errorCode, Level logLevel) {
        return new Builder(errorCode, logLevel);
    }

    /**
     * Returns an unmodifiable snapshot; later changes to the source collection are not seen.
     */
    private static final <T> List<T> copy(Collection<? extends T> items) {
        return Collections.unmodifiableList(new ArrayList<T>(items));
    }
    
    private static URI instance(RequestIdentifier requestId) {
        return tag(TAG_ECID_PREFIX, requestId);
    }
    
    /**
     * Combines the tag scheme with prefix plus suffix as the scheme-specific part. The
     * three-argument URI constructor quotes characters not allowed there instead of rejecting
     * them.
     */
    private static URI tag(String tagPrefix, CharSequence suffix) {
        try {
            StringBuilder ssp = new StringBuilder(tagPrefix);
            ssp.append(suffix);
            URI uri = new URI(TAG_SCHEME, ssp.toString(), null);
            return uri;
        } catch (URISyntaxException e) {
            // Shouldn't happen
            throw new IllegalStateException(e);
        }
    }
    
    private static URI type(ErrorCode errorCode) {
        return tag(TAG_ERROR_PREFIX, errorCode.code());
    }

}
