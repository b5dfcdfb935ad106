package oracle.dbtools.syntax.utils.core.redaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose value must be redacted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Redacted {

   /**
    * @return the implementation class used to redact the value.
    */
   Class<? extends Redactor> value() default DefaultRedaction.class;
}
