/*
 * Finds an annotation on a class or on its nearest superclass that bears it.
 */
package oracle.dbtools.common.service;

import java.lang.annotation.Annotation;

/**
 * Reflection helpers of the service locator.
 */
final class __Reflections {
	private __Reflections() {
	}

	/**
	 * @return the annotation on the class or, failing that, the nearest super class bearing it
	 */
	static <A extends Annotation> A getAnnotation(Class<?> clazz, Class<A> annotation) {
		// Only the superclass chain is walked, not interfaces, and the search ends with null after
		// Object.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			A found = c.getAnnotation(annotation);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
