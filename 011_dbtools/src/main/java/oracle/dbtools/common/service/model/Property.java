/*
 * An empty @Target lets this annotation appear only as a member value of another annotation, such
 * as Service.properties.
 */
package oracle.dbtools.common.service.model;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A property of a {@link Service}, which callers can select providers by.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Property {
	String name();

	String value();
}
