package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A type or package level annotation specifying the cross origin resource sharing policy for an HttpLink.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.PACKAGE})
@Documented
public @interface CORS {

    /**
     * Specifies the cross origin sharing policy of an HTTPProvider.
     * @see CrossOriginSharingPolicy
     */
    CrossOriginSharingPolicy value() default CrossOriginSharingPolicy.ALLOW;
    
    
    /**
     * The origins allowed to access the HttpLink.
     */
    String[] allowedOrigins() default {};
    
    /**
     * A reference to a source of origins allowed to access the HttpLink.
     */
    String dynamicAllowedOriginsSource() default "";

}
