/*
 * Adds OAuth tokens to outgoing requests, fetching them on an executor and keeping the latest one.
 * configure reads the status and task as one atomic pair and uses a valid cached token directly.
 * When the token is missing, near expiry, expired or failed, the single thread that wins the swap
 * to REFRESHING starts a fetch, and callers without a usable token block on the current task.
 * Failures reach callers as IOException. The nested enums parse configuration text for
 * client-credential mode, grant type and payload format.
 */
package oracle.dbtools.web.client;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicStampedReference;

import oracle.dbtools.common.functions.ExceptionHolder;
import oracle.dbtools.common.functions.Exceptions;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.MaybeValidSupplier;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.web.client.WebRequest.Builder;

public class OAuthCredential implements WebClientCredential {
	
    private final transient Executor executor;
    // The current token task and its status (as the stamp) are read and swapped together
    // as a single atomic pair, so only one thread wins a state transition.
    private final transient AtomicStampedReference<CompletableFuture<IssuedToken>> state;
    /**
     * Wraps the token request together with the clock and refresh window. It is the only field
     * that equals and hashCode use, so two credentials for the same request and window are equal
     * whatever their token state.
     */
    private final IssuedTokenSupplier tokenRequest;
    
    
    @Override
    public Builder configure(final Builder request) throws IOException {
    	try {
    	boolean needsRefresh = false;
    	boolean blockForRefresh = true;
        // One snapshot is taken, and every later swap compares against it. If another thread
        // changes the state in between, this thread's swap fails instead of overwriting that
        // change.
        final State state = this.state();
    	
        final TokenStatus status = state.status();
        final CompletableFuture<IssuedToken> task = state.task();

        if (TokenStatus.ISSUED == status) {
        	// May block, because the status becomes ISSUED before the fetch finishes. If that
        	// fetch failed and the whenComplete handler has not yet marked the error, join throws
        	// and the catch below turns the failure into an IOException.
        	final IssuedToken issued = task.join();
            // Inside the refresh window a token that has not expired is still sent with this
            // request while a background fetch starts, so the caller does not wait.
            if (issued.shouldRefresh()) {
            	needsRefresh = true;
            }           
            if(issued.isInvalid()) {
            	needsRefresh = true;
            }
            else {            	
                issued.addTo(request);
                blockForRefresh = false;
            }
        }
        else {
        	// NOT_ISSUED and TOKEN_ENDPOINT_ERROR start a fetch. REFRESHING means another thread
        	// already started one, so this call only waits on it.
        	needsRefresh = TokenStatus.REFRESHING != status;
        }

        if (needsRefresh) {
            final CompletableFuture<IssuedToken> refreshTask = new CompletableFuture<IssuedToken>();
            // Only a thread whose snapshot still matches installs its new task. Threads that lose
            // skip the fetch and, if they need a token, wait on whichever task is current.
            if(tryChangeState(status, task, TokenStatus.REFRESHING, refreshTask)) {
            	refreshToken(refreshTask);
            	// The fetch runs on the executor, so this check only sees a failure if the task
            	// has already finished; a later failure is caught once the state is ISSUED.
            	if (refreshTask.isCompletedExceptionally()) {
                    tryChangeState(TokenStatus.REFRESHING, refreshTask, TokenStatus.TOKEN_ENDPOINT_ERROR, refreshTask);
                    refreshTask.join();
            	}
            	else {
                    // The status becomes ISSUED while the fetch may still be running, so later
                    // callers join the pending task instead of starting another.
                    tryChangeState(TokenStatus.REFRESHING, refreshTask, TokenStatus.ISSUED, refreshTask);
                    // If the fetch then fails, mark the endpoint error so the next request retries.
                    refreshTask.whenComplete((t, e) -> {
                    	if (e != null) {
                    		tryChangeState(TokenStatus.ISSUED, refreshTask, TokenStatus.TOKEN_ENDPOINT_ERROR, refreshTask);
                    	}
                    });
            	}
            }
        }        
        // Reads the task that is current at this moment, which may be one another thread installed
        // after this call's snapshot.
        if (blockForRefresh) {
            // we present a solid 'synchronous' interface drawing away asynchronous refresh behind
            this.state.getReference().join().addTo(request);
        }
		return request;
    	}
    	catch (CompletionException e) {
        	// Unwraps the failure raised by join. When the holder holds an IOException it is
        	// rethrown as is; any other cause is wrapped in a new IOException.
        	ExceptionHolder holder = Exceptions.from(e);
        	if (holder.holds(IOException.class))
        		throw holder.as(IOException.class);
        	throw new IOException(holder.cause());
    	}
    }
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Equality ignores the executor and the token state and rests only on the supplier's own
		// comparison.
		if (!(obj instanceof OAuthCredential other)) {
			return false;
		}
		return Objects.equals(tokenRequest, other.tokenRequest);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return Objects.hash(tokenRequest);
	}

	private OAuthCredential(Clock clock, Executor executor, Duration refreshWindow, OAuthTokenRequest tokenRequest) {
        this.executor = executor;
        this.tokenRequest = new IssuedTokenSupplier(refreshWindow, clock, tokenRequest);
        // Starts with no task and NOT_ISSUED, so a fetch is started on first use.
        this.state = new AtomicStampedReference<CompletableFuture<IssuedToken>>(null, TokenStatus.NOT_ISSUED.ordinal());
    }
	
    /**
     * Runs the token request on the executor and settles refreshTask with either the token or the
     * error, then returns the same future it was given. With an executor that runs tasks on the
     * calling thread, the future is already settled when this returns, and only then can
     * configure's isCompletedExceptionally check see a failure.
     */
    private CompletableFuture<IssuedToken> refreshToken(final CompletableFuture<IssuedToken> refreshTask) {
        executor.execute(() -> {
        	MaybeValid<IssuedToken> token = tokenRequest.get();
        	if (token.isValid()) {
        		refreshTask.complete(token.get());
        	}
        	else {
        		refreshTask.completeExceptionally(token.error());
        	}
        });
        return refreshTask;
    }

    /**
     * Reads reference and stamp in one atomic get. The one-element array receives the stamp, which
     * is decoded back into a TokenStatus.
     */
    private State state() {
    	int [] holder = new int[1];
    	CompletableFuture<IssuedToken> task = state.get(holder);
    	return new State(TokenStatus.valueOf(holder[0]), task);
    }

	private boolean tryChangeState(final TokenStatus expectedStatus, final CompletableFuture<IssuedToken> expectedTask, 
			final TokenStatus updatedStatus, final CompletableFuture<IssuedToken> updatedTask) {
		// Succeeds only if the task, compared by reference identity, and the status ordinal both
		// still match.
		final boolean succeeded = this.state.compareAndSet(expectedTask, updatedTask, expectedStatus.ordinal(), updatedStatus.ordinal());
		return succeeded;
	}	
		
    public static enum ClientCredentialsMode {
        BASIC,
        REQUEST_BODY;
        
        /**
         * Null selects BASIC. Other text is matched by upper-casing it, so "request_body" gives
         * REQUEST_BODY, and unknown text makes valueOf throw IllegalArgumentException.
         */
        public static ClientCredentialsMode from(final CharSequence text) {
            if(null==text) {
                return BASIC;
            }
            
            return ClientCredentialsMode.valueOf(text.toString().toUpperCase());
        }
    }

    public static enum GrantType {
        CLIENT_CREDENTIALS,
    	
        PASSWORD;
        
        /**
         * Lower-cased constant name: CLIENT_CREDENTIALS gives "client_credentials".
         */
        public String text() {
            return name().toLowerCase();
        }
        
        /**
         * Without text, the grant depends on hasPassword: true gives PASSWORD and false gives
         * CLIENT_CREDENTIALS. When text is given, it decides and hasPassword is ignored.
         */
        public static GrantType from(final CharSequence text, final boolean hasPassword) {
            if(null==text) {
                return hasPassword ? PASSWORD : CLIENT_CREDENTIALS;
            }
            
            return GrantType.valueOf(text.toString().toUpperCase());
        }        
    }    

    
    public static enum RequestPayloadFormat {
        FORM_DATA(ContentTypes.FORM_DATA),
        JSON(ContentTypes.JSON);
    	
        private final ContentType contentType;
        
        RequestPayloadFormat(final ContentType contentType) {
            this.contentType = contentType;
        }

        Builder addTo(final Builder request) {
            request.setHeader("Content-Type", this.contentType.mediaType());
            return request;
        }
        
        /**
         * Null gives FORM_DATA; otherwise the name is looked up upper-cased, so "json" gives JSON.
         */
        public static RequestPayloadFormat parse(final String value) {
        	final RequestPayloadFormat defaultFormat = FORM_DATA;
            if(null != value) {
                return RequestPayloadFormat.valueOf(value.toUpperCase());
            }
            return defaultFormat;
        }
    }        
    
	/**
	 * The ordinals serve as the stamp of the atomic state, so the stamp always holds one of these
	 * four positions.
	 */
	private static enum TokenStatus {
		ISSUED, NOT_ISSUED, REFRESHING, TOKEN_ENDPOINT_ERROR;
		/**
		 * Maps a stamp back to its constant. Any number outside 0 to 3 throws
		 * IllegalArgumentException.
		 */
		public static TokenStatus valueOf(int ordinal) {
			if (ISSUED.ordinal() == ordinal) {
				return ISSUED;
			}
			if (NOT_ISSUED.ordinal() == ordinal) {
				return NOT_ISSUED;
			}
			if (REFRESHING.ordinal() == ordinal) {
				return REFRESHING;
			}
			if (TOKEN_ENDPOINT_ERROR.ordinal() == ordinal) {
				return TOKEN_ENDPOINT_ERROR;
			}
			throw new IllegalArgumentException();
		}
	}
    
    private static class State {
        private final TokenStatus status;
        private final CompletableFuture<IssuedToken> task;
        
        State(final TokenStatus status, final CompletableFuture<IssuedToken> task) {
        	this.status = status;
            this.task = task;
        }
        
        TokenStatus status() {
            return this.status;
        }
        
        CompletableFuture<IssuedToken> task() {
            return this.task;
        }        
    }     

    /**
     * A fetched token, with issue, refresh and expiry instants read from the clock when it was
     * wrapped.
     */
    private static class IssuedToken {
        final OAuthToken token;
        private final transient Clock clock;
        private final Instant expiresAt;
        private final Instant issuedAt;
        private final Instant refreshAt;
        
        IssuedToken(final Clock clock, final OAuthToken token, final Duration refreshWindow) {
        	this.clock = clock;
        	Instant issued = clock.instant();
			this.issuedAt = issued;
            // Example: issued at t with expiresIn 3600 s and a 180 s window, expiresAt is t+3600 s
            // and refreshAt is t+3420 s. A null token makes both instants equal to t. An expiresIn
            // shorter than the window puts refreshAt before t, so every use asks for a refresh.
            this.expiresAt = token == null ? issued : issued.plus(token.expiresIn());
            this.refreshAt = token == null ? issued : this.expiresAt.minus(refreshWindow);
            this.token = token;
        }
		
        @Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("IssuedToken [token=");
			builder.append(token);
			builder.append(", issuedAt=");
			builder.append(issuedAt);
			builder.append(", refreshAt=");
			builder.append(refreshAt);
			builder.append(", expiresAt=");
			builder.append(expiresAt);
			builder.append("]");
			return builder.toString();
		}

		Builder addTo(final Builder request) {
        	token.addTo(request);
            return request;
        }

		/**
		 * isAfter is strict, so at exactly expiresAt the token still counts as valid.
		 */
		boolean isInvalid() {
			Instant now = clock.instant();
            return now.isAfter(expiresAt);
		}
		
        boolean shouldRefresh() {
        	Instant now = clock.instant();
            return now.isAfter(refreshAt);            
        }
        
    }  
    
	/**
	 * Turns each token response into an IssuedToken. The clock is left out of equals and hashCode.
	 */
	private static class IssuedTokenSupplier implements MaybeValidSupplier<IssuedToken> {
	    private final Duration refreshWindow;
	    private final transient Clock clock;
	    private final OAuthTokenRequest tokenRequest;
	    
	    IssuedTokenSupplier(Duration refreshWindow, Clock clock, OAuthTokenRequest tokenRequest) {
	        this.refreshWindow = refreshWindow;
	        this.clock = clock;
			this.tokenRequest = tokenRequest;
	    }
		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			IssuedTokenSupplier other = (IssuedTokenSupplier) obj;
			if (refreshWindow == null) {
				if (other.refreshWindow != null) {
					return false;
				}
			} else if (!refreshWindow.equals(other.refreshWindow)) {
				return false;
			}
			if (tokenRequest == null) {
				if (other.tokenRequest != null) {
					return false;
				}
			} else if (!tokenRequest.equals(other.tokenRequest)) {
				return false;
			}
			return true;
		}
	    
		@Override
		public MaybeValid<IssuedToken> get() {
			// Each call sends a new request through the wrapped token request. The issue instant
			// is read when the result is transformed, after get has returned.
			MaybeValid<OAuthToken> token = tokenRequest.get();
			return token.transform((t) -> new IssuedToken(clock, t, refreshWindow));
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((refreshWindow == null) ? 0 : refreshWindow.hashCode());
			result = prime * result + ((tokenRequest == null) ? 0 : tokenRequest.hashCode());
			return result;
		}
	    
	}

	/**
	 * Each call builds a credential with its own empty state, so equal credentials still do not
	 * share tokens.
	 */
	static OAuthCredential from(Clock clock, Executor executor, Duration refreshWindow, OAuthTokenRequest tokenRequest) {
		return new OAuthCredential(clock, executor, refreshWindow, tokenRequest);
	}
}
