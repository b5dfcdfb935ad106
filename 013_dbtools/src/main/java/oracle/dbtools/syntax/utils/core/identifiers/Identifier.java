package oracle.dbtools.syntax.utils.core.identifiers;

import java.util.Objects;

/**
 * Identifier is a non-blank {@link CharSequence character sequence}
 * in its own right.
 */
public interface Identifier extends CharSequence, Comparable<Identifier>  {

   /**
    * Promotes the {@link CharSequence text}
    * to an instance of {@link Identifier}
    *
    * @param text the non-blank text of the identifier
    * @return an instance of {@link Identifier}.
    */
   static Identifier of(CharSequence text) {
      // An existing Identifier is returned as-is, so subclasses keep their own type.
      if (text instanceof Identifier) { return (Identifier) text; }
      String id = text.toString();
      // Blank means empty or whitespace only, and the blank text becomes the message. Null text
      // fails with NullPointerException at toString.
      if (id.isBlank()) { throw new IllegalArgumentException(id); }
      return new Base(id);
   }

   @Override
   default int compareTo(Identifier other) {
      // Ordering is by the characters of id(), which matches Base equality.
      return CharSequence.compare(this.id(), other.id());
   }

   @Override
   int hashCode();

   @Override
   boolean equals(Object o);

   /**
    * @return the actual character sequence of the identifier.
    */
   String id();

   @Override
    default int length() {
        return id().length();
    }

   @Override
    default char charAt(int index) {
        return id().charAt(index);
    }

   @Override
    default CharSequence subSequence(int start, int end) {
        return id().subSequence(start, end);
    }

   String toString();

   class Base implements Identifier {

      final private String id;
      final transient private int hash;

      /**
       * Constructs a new instance of {@link Identifier}
       * The constructor of {@link Identifier} must be protected so that
       * subclasses may exist.
       *
       * @param text the actual character sequence.
       */
      protected Base(CharSequence text) {
         id = text.toString();
         // Computed once. For a single id, Objects.hash gives 31 + id.hashCode().
         hash = Objects.hash(id);
      }

      public int hashCode() {
         return hash;
      }

      public boolean equals(Object o) {
         if (this == o) { return true; }
         // Equal to any Identifier implementation with the same id, not only Base.
         if (!(o instanceof Identifier)) { return false; }
         Identifier base = (Identifier) o;
         return (this.id().equals(base.id()));
      }

      public String toString() {
         return id();
      }

      public String id() {
         return id;
      }
   }
}
