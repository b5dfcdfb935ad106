/*
 * A TypeProvider that returns one fixed instance given at construction, along with its class token
 * and the qualifier set it provides. Nothing is built on demand, so dependenciesSatisfied is
 * unconditionally true and get returns the same reference each call, null included.
 */
package oracle.dbtools.plugin.api.types;

import java.util.Set;

class TypeConstantField<T> implements TypeProvider<T> {
	
	private final T instance;
	private final Set<TypeQualifier<?>> provides;
	private final Class<T> type;
	
	TypeConstantField(final Class<T> type, final T instance, final Set<TypeQualifier<?>> provides) {
		this.type = type;
		this.instance = instance;
		this.provides = provides;
	}

	@Override
	public boolean dependenciesSatisfied() {
		return true;
	}

	@Override
	public T get() {
		return instance;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TypeConstantField [type=");
		builder.append(type);
		builder.append(", instance=");
		builder.append(instance);
		builder.append(", provides=");
		builder.append(provides);
		builder.append("]");
		return builder.toString();
	}
	
	Set<TypeQualifier<?>> provides() {
		return provides;
	}

	Class<T> type() {
		return type;
	}
}
