/*
 * A type annotation kept at runtime that names a generator's pagination strategy.
 */
package oracle.dbtools.rest.resource.generator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * The pagination strategy a {@link ResourceGenerator} applies to its handlers. A generator without
 * this annotation does not paginate.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResourceGeneratorPagination {

	/**
	 * Has no default, so every use must name a strategy.
	 */
	PaginationStrategy value();
}
