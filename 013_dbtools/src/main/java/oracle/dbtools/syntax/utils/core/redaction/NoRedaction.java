package oracle.dbtools.syntax.utils.core.redaction;

/**
 * Leaves a field value unchanged.
 */
public final class NoRedaction implements Redactor {

   /**
    * The value passes through unchanged, null included.
    */
   @Override
   public Object redact(Object value) {
      return value;
   }
   
}
