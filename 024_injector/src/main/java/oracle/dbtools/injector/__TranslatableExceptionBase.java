/*
 * Base for unchecked exceptions that carry an InjectorLocalizable: its toString() becomes the
 * standard exception message, the object itself stays retrievable, and no stack trace is captured.
 */
package oracle.dbtools.injector;

abstract class __TranslatableExceptionBase extends RuntimeException
{
    private static final long serialVersionUID = 8239838619439960181L;

    /**
     *
     * @param message the message
     * @param cause the Exception
     */
    protected __TranslatableExceptionBase(InjectorLocalizable message, Throwable cause)
    {
        // message.toString() runs before the field is set, so a null message fails here with a
        // NullPointerException.
        super(message.toString(),cause);
        this.message = message;
    }

    /**
     * @return Exception message
     */
    public InjectorLocalizable getTranslatableMessage()
    {
        return message;
    }

    /**
     * Returning this without calling super skips recording the stack trace, so construction is
     * cheaper and the trace stays empty.
     */
    @Override
    public Throwable fillInStackTrace()
    {
        return this;
    }

    private final InjectorLocalizable message;
}
