/*
 * Lists the response content types a handler can produce, for comparison with the request's Accept
 * header.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The content types the annotated HTTP handler can produce, as matched against the request's
 * {@code Accept} header.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Accepts {

	// There is no default, so each use must state the content types.
	String[] value();
}
