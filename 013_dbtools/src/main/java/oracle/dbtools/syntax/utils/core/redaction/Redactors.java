package oracle.dbtools.syntax.utils.core.redaction;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationTargetException;

/**
 * Redaction table.
 *  
 */
class Redactors {

   /**
    * Singleton instance of redactors.
    */
   private static final Redactors INSTANCE = new Redactors();
   
   /**
    * Type specific cache of redactors.
    */
   private final ClassValue<Redactor> redactors;

   /**
    * Default redaction which can be used to redact the value of any field.
    */
   private final Redactor defaultRedactor;

   /**
    * Singleton {@link NoRedaction} instance
    */
   private final NoRedaction noRedaction;
   
   private Redactors() {
      // ClassValue creates one redactor per class lazily and keeps it for as long as that class
      // lives.
      redactors = new ClassValue<>() {
         
         @Override
         protected Redactor computeValue(Class<?> type) {
            try {
               // Each Redactor needs an accessible no-argument constructor. A reflection failure
               // becomes IllegalStateException, raised from get().
               return (Redactor) type.getDeclaredConstructor().newInstance();
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
               throw new IllegalStateException(e);
            }
         }};
      // Built through the cache, so fields annotated with the default class share this same
      // instance.
      defaultRedactor = redactors.get(DefaultRedaction.class);
      noRedaction = new NoRedaction();
   }
   
   static Redactors instance() {
      return INSTANCE;
   }
   
   /**
    * Singleton no redaction (ie no process of redaction)
    * @return the singleton {@link NoRedaction} instance
    */
   NoRedaction noRedaction() {
      return noRedaction;
   }
   
   /**
    * @param field the field for which a redaction is required.
    * @return an instance of the specific implementation of {@link Redactor}
    *         specified by the {@link Redacted} annotation.<br>
    *         If the field is not so annotated then a singleton {@link NoRedaction} is returned. 
    */
   Redactor of(AnnotatedElement field) {
      final Redacted redacted = field.getAnnotation(Redacted.class);
      // Unannotated elements get the shared NoRedaction field, which is separate from the cache
      // entry for NoRedaction.class.
      if (redacted == null)
         return noRedaction;
      final Class<? extends Redactor> redactorType = redacted.value();
      return redactors.get(redactorType);
   }
}
