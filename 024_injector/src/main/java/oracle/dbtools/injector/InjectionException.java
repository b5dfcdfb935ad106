/*
 * Reports that an Injector could not create an instance. It carries an InjectorLocalizable message
 * and an optional cause.
 */
package oracle.dbtools.injector;

/**
 * Raised when an {@link Injector} cannot create an instance.
 */
public class InjectionException extends __TranslatableExceptionBase
{
    private static final long serialVersionUID = -3185069447196310472L;

    /**
     * @param message the message
     * @param cause the cause, may be null
     */
    public InjectionException(InjectorLocalizable message, Throwable cause)
    {
        super(message, cause);
    }
}
