/*
 * Common contract of the builders: build() returns the finished value.
 */
package oracle.dbtools.common.builder;

/**
 * Something that builds a value.
 */
public interface CanBuild<T> {
	T build();
}
