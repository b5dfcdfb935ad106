/*
 * Immutable description of one HTTP method of a path template: the upper-cased method name, the
 * object that serves it, and its own settings layered above the template's. Changes go through a
 * Builder. It copies the instance into a mutable MethodState, marks edits with modified, and
 * builds a new instance. The method name cannot be changed through the builder.
 */
package oracle.dbtools.http.dispatch;

import oracle.dbtools.common.builder.Version;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * The handler of one HTTP method of a path template, with its own common settings.
 */
public class MethodMetaData implements HasCommonMetaData {

	private final String method;
	private final Object handle;
	private final CommonMetaData common;

	private MethodMetaData(String method, Object handle, CommonMetaData common) {
		this.method = method;
		this.handle = handle;
		this.common = common;
	}

	/**
	 * The HTTP method, e.g. "GET".
	 */
	public String method() {
		return method;
	}

	/**
	 * What serves the method: for an annotated servlet the {@code java.lang.reflect.Method} that
	 * handles it, for other resources whatever they choose.
	 */
	public Object handle() {
		return handle;
	}

	@Override
	public CommonMetaData common() {
		return common;
	}

	/**
	 * True if this handler serves the method, ignoring case.
	 */
	public boolean matches(String method) {
		// Compares without regard to case, although builder always stores the name upper-cased.
		return this.method.equalsIgnoreCase(method);
	}

	public boolean matches(HttpMethod method) {
		// A null HttpMethod never matches.
		return method != null && matches(method.method());
	}

	public Builder modify() {
		return new Builder(this);
	}

	@Override
	public String toString() {
		return "MethodMetaData [method=" + method + ", handle=" + handle + "]";
	}

	public static Builder builder(String method) {
		// Starts with no handle and settings that inherit everything. The name is upper-cased
		// here, so every built instance holds an upper-case name.
		return new Builder(new MethodMetaData(method.toUpperCase(), null, CommonMetaData.INHERIT_DEFAULTS));
	}

	public static class Builder extends HasCommonBuilder<MethodMetaData, MethodState> {

		protected Builder(MethodMetaData existing) {
			super(existing);
		}

		public Builder handle(Object handle) {
			state().handle = handle;
			modified();
			return this;
		}

		@Override
		public Builder pageSize(int pageSize) {
			super.pageSize(pageSize);
			return this;
		}

		@Override
		public Builder pagination(PaginationStrategy pagination) {
			super.pagination(pagination);
			return this;
		}

		@Override
		protected MethodState existingState(MethodMetaData instance) {
			return new MethodState(instance.method, instance.handle, instance.common);
		}

		@Override
		protected MethodMetaData newInstance(MethodState state, Version version) {
			return new MethodMetaData(state.method, state.handle, state.common());
		}

		@Override
		protected MethodState newState(MethodState existing) {
			// Copies the method, handle and current common settings into a fresh state.
			return new MethodState(existing.method, existing.handle, existing.common());
		}
	}

	static class MethodState extends CommonState {
		final String method;
		Object handle;

		MethodState(String method, Object handle, CommonMetaData common) {
			super(common);
			this.method = method;
			this.handle = handle;
			// A NONE pagination is held as null in the working state; any other strategy is
			// carried over.
			this.pagination = common.pagination() == PaginationStrategy.NONE ? null : common.pagination();
		}
	}
}
