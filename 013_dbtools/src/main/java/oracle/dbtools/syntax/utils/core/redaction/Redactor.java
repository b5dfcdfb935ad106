package oracle.dbtools.syntax.utils.core.redaction;

import java.lang.reflect.AnnotatedElement;

/**
 * Redacts the values of fields marked with {@link Redacted}.
 */
public interface Redactor {
   
   /**
    * Return the appropriate {@link Redactor} for the given element
    * @param element for which a redaction is sought.
    * @return the redactor for the element.
    */
   static Redactor of(AnnotatedElement element) {
      // Delegates to the shared Redactors table. One instance per redactor class is cached and
      // reused across all fields, so it must hold no state.
      return Redactors.instance().of(element);
   }
   
   /**
    * Redactors redact single values only.
    * 
    * Redactors must be stateless instances.
    * 
    * @param value the value that will be redacted.
    * @return the redaction for the given value.
    */
   Object redact(Object value);
}
