/*
 * Copy-on-write builder base. Subclasses call state() to read or change the state, and modified()
 * after each change. build() then makes a new value from that state and the version, and that
 * value becomes the starting point for any further changes.
 */
package oracle.dbtools.common.builder;

/**
 * Base of builders that change a copy of an existing immutable value. The state of the existing
 * value is copied on the first change; {@link #build()} returns the existing value itself while
 * nothing has changed.
 *
 * @param <T> the type built
 * @param <S> the mutable state of the builder
 */
public abstract class BuilderBase<T, S> implements CanBuild<T> {
	private T existing;
	private S state;
	private Version version = Version.INITIAL;
	private boolean modified;

	/**
	 * @param existing the value to start from
	 */
	protected BuilderBase(T existing) {
		this.existing = existing;
	}

	/**
	 * @return the value with the changes made, or the existing value when nothing changed
	 */
	@Override
	public T build() {
		// A builder started from null always builds through newInstance, even when unchanged,
		// using the state copied from existingState(null).
		if (!modified && existing != null) {
			return existing;
		}
		T built = newInstance(state(), version);
		// later changes start from a fresh copy of the state, so they do not reach the built value
		this.existing = built;
		this.state = null;
		this.modified = false;
		return built;
	}

	/**
	 * @return the version of the builder: the number of changes made
	 */
	protected Version version() {
		return version;
	}

	/**
	 * Records a change of the state.
	 */
	protected void modified() {
		modified = true;
		// Each change advances the version by one, and build never resets it. A value built after
		// three changes, then two more, carries version 5.
		version = version.next();
	}

	/**
	 * @return the mutable state, copied from the existing value on first use
	 */
	protected S state() {
		if (state == null) {
			state = newState(existingState(existing));
		}
		return state;
	}

	/**
	 * @return the state of an existing value, which may be shared with it
	 */
	protected abstract S existingState(T instance);

	/**
	 * @return a new value of the state
	 */
	protected abstract T newInstance(S state, Version version);

	/**
	 * @return a copy of the state that can be changed without changing the original
	 */
	protected abstract S newState(S existing);
}
