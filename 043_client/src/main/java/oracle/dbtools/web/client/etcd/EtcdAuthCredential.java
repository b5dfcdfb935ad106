/*
 * Attaches an etcd access token to outgoing web requests, fetching it on an executor and caching
 * it between calls. The token's status and the future that yields it are held together in one
 * AtomicStampedReference, with the status ordinal as the stamp. Every change is a compare-and-set,
 * so when several threads find no usable token only one starts a fetch and the rest wait on that
 * same future. Failures from the fetch leave configure as IOException. Two credentials are equal
 * when their token requests are equal.
 */
package oracle.dbtools.web.client.etcd;

import java.io.IOException;
import java.time.Clock;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicStampedReference;

import oracle.dbtools.common.functions.ExceptionHolder;
import oracle.dbtools.common.functions.Exceptions;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.MaybeValidSupplier;
import oracle.dbtools.web.client.WebClientCredential;
import oracle.dbtools.web.client.WebRequest;

public class EtcdAuthCredential implements WebClientCredential {

	private final transient Executor executor;
	/**
	 * Starts as NOT_ISSUED with a null future; the reference and stamp must always be changed
	 * together through tryChangeState.
	 */
	private final transient AtomicStampedReference<CompletableFuture<IssuedToken>> state;
	private final IssuedTokenSupplier tokenRequest;

	private EtcdAuthCredential(Clock clock, Executor executor, EtcdAuthTokenRequest tokenRequest) {
		this.executor = executor;
		this.tokenRequest = new IssuedTokenSupplier(clock, tokenRequest);
		this.state = new AtomicStampedReference<>(null, TokenStatus.NOT_ISSUED.ordinal());
	}

	@Override
	public WebRequest.Builder configure(WebRequest.Builder request) throws IOException {
		try {
			boolean needsRefresh = request.shouldRefresh();
			boolean blockForRefresh = true;
			State state = state();
			TokenStatus status = state.status();
			CompletableFuture<IssuedToken> task = state.task();
			if (TokenStatus.ISSUED == status) {
				IssuedToken issued = task.join();
				issued.addTo(request);
				blockForRefresh = false;
			} else {
				// NOT_ISSUED or TOKEN_ENDPOINT_ERROR starts a new fetch, which is how an earlier
				// endpoint failure gets retried on the next request.
				needsRefresh = TokenStatus.REFRESHING != status;
			}
			if (needsRefresh) {
				CompletableFuture<IssuedToken> refreshTask = new CompletableFuture<>();
				// The swap expects the status and future read above; if another thread changed
				// either one first, this thread starts nothing and only waits below.
				if (tryChangeState(status, task, TokenStatus.REFRESHING, refreshTask)) {
					refreshToken(refreshTask);
					// The fetch runs on the executor, so this check sees failure only if it has
					// already finished; otherwise the state is updated once the fetch completes.
					if (refreshTask.isCompletedExceptionally()) {
						tryChangeState(TokenStatus.REFRESHING, refreshTask, TokenStatus.TOKEN_ENDPOINT_ERROR, refreshTask);
						// Records the error status, then join rethrows the failure as a
						// CompletionException, which the catch below converts.
						refreshTask.join();
					} else {
						// The status moves only if this future is still the current one, so a
						// later refresh is never overwritten.
						refreshTask.whenComplete((issued, error) -> tryChangeState(TokenStatus.REFRESHING, refreshTask,
								error == null ? TokenStatus.ISSUED : TokenStatus.TOKEN_ENDPOINT_ERROR, refreshTask));
					}
				}
			}
			if (blockForRefresh) {
				// Reads the reference afresh, so a thread that lost the swap waits on the winning
				// thread's future instead of its own.
				this.state.getReference().join().addTo(request);
			}
			return request;
		} catch (CompletionException e) {
			// IOExceptions raised by the fetch are rethrown unchanged; any other cause is wrapped
			// in a new IOException.
			ExceptionHolder holder = Exceptions.from(e);
			if (holder.holds(IOException.class)) {
				throw holder.as(IOException.class);
			}
			throw new IOException(holder.cause());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj != null && obj instanceof EtcdAuthCredential other) {
			return Objects.equals(tokenRequest, other.tokenRequest);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.tokenRequest);
	}

	/**
	 * Runs the token supplier on the executor and settles the given future from the MaybeValid
	 * result, either with the token or with its error.
	 */
	private CompletableFuture<IssuedToken> refreshToken(CompletableFuture<IssuedToken> refreshTask) {
		executor.execute(() -> {
			MaybeValid<IssuedToken> issuedToken = tokenRequest.get();
			if (issuedToken.isValid()) {
				refreshTask.complete(issuedToken.get());
			} else {
				refreshTask.completeExceptionally(issuedToken.error());
			}
		});
		return refreshTask;
	}

	private State state() {
		// get(int[]) returns the future and fills the stamp in one atomic read, so the status and
		// future in the snapshot always belong together.
		int[] holder = new int[1];
		CompletableFuture<IssuedToken> task = state.get(holder);
		return new State(TokenStatus.valueOf(holder[0]), task);
	}

	private boolean tryChangeState(TokenStatus expectedStatus, CompletableFuture<IssuedToken> expectedTask,
			TokenStatus updatedStatus, CompletableFuture<IssuedToken> updatedTask) {
		// compareAndSet compares the futures by identity and the stamps by value, so both must
		// still match for the swap to happen.
		boolean succeeded = this.state.compareAndSet(expectedTask, updatedTask, expectedStatus.ordinal(),
				updatedStatus.ordinal());
		return succeeded;
	}

	private enum TokenStatus {
		ISSUED, NOT_ISSUED, REFRESHING, TOKEN_ENDPOINT_ERROR;

		/**
		 * Turns a stored stamp back into its constant; an ordinal outside the four constants
		 * throws IllegalArgumentException.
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

	public static EtcdAuthCredential from(Clock clock, Executor executor, EtcdAuthTokenRequest request) {
		return new EtcdAuthCredential(clock, executor, request);
	}

	private static class IssuedToken {
		final EtcdAuthToken token;

		IssuedToken(Clock clock, EtcdAuthToken token) {
			this.token = token;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("IssuedToken [token=");
			builder.append(token);
			builder.append("]");
			return builder.toString();
		}

		WebRequest.Builder addTo(WebRequest.Builder request) {
			this.token.addTo(request);
			return request;
		}

	}

	/**
	 * Adapts the token request so that each get produces a fresh IssuedToken. Equality and hash
	 * use only the request and ignore the clock.
	 */
	private static class IssuedTokenSupplier implements MaybeValidSupplier<IssuedToken> {

		private final transient Clock clock;
		private final EtcdAuthTokenRequest tokenRequest;

		IssuedTokenSupplier(Clock clock, EtcdAuthTokenRequest tokenRequest) {
			this.tokenRequest = tokenRequest;
			this.clock = clock;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj != null && this.getClass() == obj.getClass()) {
				IssuedTokenSupplier other = (IssuedTokenSupplier) obj;
				if (this.tokenRequest == null) {
					if (other.tokenRequest != null) {
						return false;
					}
				} else if (!this.tokenRequest.equals(other.tokenRequest)) {
					return false;
				}
				return true;
			}
			return false;
		}

		@Override
		public MaybeValid<IssuedToken> get() {
			MaybeValid<EtcdAuthToken> token = tokenRequest.get();
			return token.transform(t -> new IssuedToken(clock, t));
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (this.tokenRequest == null ? 0 : this.tokenRequest.hashCode());
			return result;
		}

	}

	/**
	 * An immutable snapshot of one status and future pair, taken by state().
	 */
	private static class State {
		private final TokenStatus status;
		private final CompletableFuture<IssuedToken> task;

		State(TokenStatus status, CompletableFuture<IssuedToken> task) {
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

}
