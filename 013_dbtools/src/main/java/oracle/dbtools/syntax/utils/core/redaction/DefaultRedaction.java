package oracle.dbtools.syntax.utils.core.redaction;

/**
 * Redacts a field value by replacing it with the literal value: {@value #REDACTION}
 */
public final class DefaultRedaction implements Redactor {

   /**
    * If no redaction class is specified by the field annotation then
    * this value will be returned instead.
    */
   public static final String REDACTION = "******";
   
   /**
    * Returns the same constant for every input, null included, so the value's length is not
    * revealed.
    */
   @Override
   public Object redact(Object value) {
      return REDACTION;
   }
   
}
