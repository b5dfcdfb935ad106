package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

/**
 * A path template path pattern matching strategy for HTTPLink dispatch.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
public @interface PathTemplate {
    
    /**
     * Specifies the content types that an HTTP handler claims to match.
     */
    String[] accepts() default {};


    /**
     * Specifies the CORS Policy for an HTTP handler.
     */
    CrossOriginSharingPolicy cors() default CrossOriginSharingPolicy.INHERIT;
    
    /**
     * Specifies the set of origins that CORS will be allowed from for an HTTP handler.
     */
    String[] allowedOrigins() default {};
    
    /**
     * Specifies a source of origins that CORS will be allowed from for an HTTP handler.
     */
    String dynamicAllowedOriginsSource() default "";

    /**
     * Indicates the documentation policy of the handler.
     */
    DocumentationPolicy documentation() default DocumentationPolicy.AUTHORIZED;

    /**
     * Indicates whether or not the path's 'physical' path syntax is checked.
     */
    PathSyntaxPolicy pathValidation() default PathSyntaxPolicy.CHECK;

    /**
     * Indicates the HTTP &lsquo;X-Frame-Options&rsquo; header values.
     *
     */
    FramePolicy frameOptions() default FramePolicy.SAME_ORIGIN;
    
    /**
     * Specifies the list of methods that an HTTP handler matches for a URI template.
     */
    String[] methods() default {};

    /**
     * The HTTP authentication schemes accepted by the handler.
     */
    HTTPAuthenticationScheme[] authSchemes() default { HTTPAuthenticationScheme.ANY };

    /**
     * The name of the resource.
     */
    String name() default "";

    /**
     * The page size of the resource.
     */
    int pageSize() default -1;

    /**
     * Indicates the pagination strategy the endpoint uses.
     */
    PaginationStrategy pagination() default PaginationStrategy.NONE;

    /**
     * Indicates the name of a privilege required to access the HTTP handler.
     */
    String requiresPrivilege() default "";
    
    /**
     * Indicates the transport policy for the endpoint dispatch.
     */
    TransportPolicy transport() default TransportPolicy.ANY;
    
    /**
     * Specifies the template string used to map an HTTP request to an HTTP handler.
     */
    String value();
    
    /**
     * The service or application version this resource was introduced.
     */
    String introducedSince() default "";
    
    /**
     * The service or application version this resource was deprecated.
     */
    String deprecatedSince() default "";
    
    /**
     * The service or application version this resource becomes unavailable.
     */
    String removedSince() default "";
    
    /**
     * Indicates that the current path overlaps another path.
     */
    boolean overlaps() default false;
    
    // A constant of the annotation type, implicitly public static final. It is not an element, so
    // it cannot be set where @PathTemplate is applied and is read only as
    // PathTemplate.DEFAULT_PRIORITY. Because value() has no default, every use of the annotation
    // must supply the template string, while this field needs nothing.
    int DEFAULT_PRIORITY =  0;
}
