package oracle.dbtools.common.install;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import oracle.dbtools.common.util.CharSequenceMixin;
import oracle.dbtools.common.util.HasSize;

public class VersionNumber extends CharSequenceMixin implements Comparable<CharSequence>, HasSize {
  private final List<VersionElement> version;

  private VersionNumber(Deque<VersionElement> version) {
    // The superclass text is rebuilt from element forms joined by dots, so "1.2-03" is held as
    // "1.2.3".
    super(toString(version.descendingIterator()));
    this.version = new ArrayList<>(version.size());
    // Descending iteration undoes the reversal caused by Builder pushing each element onto the
    // deque head.
    Iterator<VersionElement> iter = version.descendingIterator();
    while (iter.hasNext()) 
      this.version.add(iter.next());
  }
  
  public int compareTo(CharSequence o) {
    // A VersionNumber argument is used as is; other text is parsed. A null argument ranks this
    // version after it.
    VersionNumber other = VersionNumber.valueOf(o);
    if (other == null)
      return 1;
    
    // canonical throws IllegalArgumentException unless both versions have four to six elements.
    List<VersionElement> selfCanonical = canonical(this.version);
    List<VersionElement> otherCanonical = canonical(other.version);
    
    int len1 = selfCanonical.size();
    int len2 = otherCanonical.size();
    int lim = Math.min(len1, len2);

    Iterator<VersionElement> v1 = selfCanonical.iterator();
    Iterator<VersionElement> v2 = otherCanonical.iterator();
    
    for (int k = 0; k < lim; k++) {
      VersionElement c1 = v1.next(); 
      VersionElement c2 = v2.next();
      // Two numeric elements compare by value (9 before 10); any other pair compares by string.
      int diff = c1.compareTo(c2);
      if (diff != 0) return diff;
    }

    // canonical returns four elements for every input it accepts, so this difference is zero
    // whenever it is reached.
    return len1 - len2;
  }
  
  public boolean equals(CharSequence text) {
    VersionNumber other = VersionNumber.valueOf(text);
    return this.equals(other);
  }
  
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    VersionNumber other = (VersionNumber)obj;
    // The static type of other selects equals(VersionNumber), which compares canonical lists.
    return this.equals(other);
  }

  public boolean equals(VersionNumber other) {
    if (this.version == null) {
      if (other.version != null)
        return false;
    } else if (!canonical(this.version).equals(canonical(other.version)))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Hashing the canonical list keeps this consistent with equals(VersionNumber) on differently
    // spelled but equal builds.
    result = prime * result + ((this.version == null) ? 0 : canonical(this.version).hashCode());
    return result;
  }

  public boolean isEarlierThan(CharSequence text) {
    return compareTo(text) < 0;
  }

  @Override
  public boolean isEmpty() {
    return size() == 0;
  }

  public Builder modify() {
    // Elements are pushed in order, so the last one sits at the deque head, where pop removes it:
    // 1.2.3 with modify().pop().build() gives 1.2.
    return new Builder().push(this.version);
  }

  @Override
  public int size() {
    return this.version.size();
  }
  
  /**
   * Normalises a version of four to six elements into four elements, the last
   * being a qualifier of the form {@code r<day><hhmm>}.
   */
  private List<VersionElement> canonical(List<VersionElement> version) {
    if (version == null) 
      return null;
    
    // Already canonical: the fourth element starts with a letter, so it is returned unchanged.
    if (version.size() == 4 && version.get(3).isQualifier()) 
      return version;
    
    List<VersionElement> canonical = new ArrayList<>(4);
    if (version.size() == 4) {
      canonical.addAll(version);
      // A fourth element that is neither a qualifier nor numeric fails this cast with
      // ClassCastException.
      NumericVersionElement julianDay = (NumericVersionElement)version.get(3);
      StringBuilder b = new StringBuilder(8);
      b.append('r');
      b.append(String.format("%03d", julianDay.value));
      b.append("0000");
      canonical.set(3, new VersionElement(b.toString()));
      return canonical;
      
    } else if (version.size() == 5) {
      canonical.add(version.get(0));
      canonical.add(version.get(1));
      canonical.add(version.get(2));
      NumericVersionElement julianDay = (NumericVersionElement)version.get(3);
      VersionElement hoursAndMinutes = version.get(4);
      StringBuilder b = new StringBuilder(8);
      b.append('r');
      b.append(String.format("%03d", julianDay.value));
      // The fifth element's text is used as is: 20.4.1.353.1408 becomes r3531408.
      b.append(hoursAndMinutes.toString());
      canonical.add(new VersionElement(b.toString()));
      return canonical;
      
    } else if (version.size() == 6) {
      canonical.add(version.get(0));
      canonical.add(version.get(1));
      canonical.add(version.get(2));
      NumericVersionElement julianDay = (NumericVersionElement)version.get(3);
      NumericVersionElement hours = (NumericVersionElement)version.get(4);
      NumericVersionElement minutes = (NumericVersionElement)version.get(5);
      StringBuilder b = new StringBuilder(8);
      b.append('r');
      b.append(String.format("%03d", julianDay.value));
      // 20.4.1.353.14.8 becomes r3531408, the same qualifier as the five-element form.
      b.append(String.format("%02d", hours.value));
      b.append(String.format("%02d", minutes.value));
      canonical.add(new VersionElement(b.toString()));
      return canonical;
    } else {
      throw new IllegalArgumentException(toString(version.iterator()));
    }
  }

  public static VersionNumber valueOf(CharSequence text) {
    if (text == null)
      return null;
    if (text instanceof VersionNumber)
      return (VersionNumber)text;
    Builder b = new Builder();
    // Dots and hyphens are both separators, so "1.2-3" yields the sections 1, 2 and 3.
    String[] sections = text.toString().split("[\\.-]");
    for (String section : sections) {
      b.push(section);
    }
    return b.build();
  }

  private static boolean isPositiveDigits(String section) {
    return POSITIVE_DIGITS.matcher(section).matches();
  }

  private static String toString(Iterator<VersionElement> iter) {
    StringBuilder b = new StringBuilder();
    while (iter.hasNext()) {
      VersionElement element = iter.next();
      b.append(element.canonicalForm);
      if (iter.hasNext())
        b.append('.');
    }
    return b.toString();
    
  }

  private static final Pattern POSITIVE_DIGITS = Pattern.compile("\\d+");
  private static final long serialVersionUID = -6164388553867972087L;

  
  public static class Builder {
    /**
     * The head holds the most recently pushed element, which is the last element of the version
     * being built.
     */
    private final Deque<VersionElement> elements = new ArrayDeque<>();
    
    private Builder() {
      
    }
    
    public VersionNumber build() {
      return new VersionNumber(this.elements);
    }
    
    public Builder pop() {
      // Removes the last element of the version; on an empty builder ArrayDeque.pop throws
      // NoSuchElementException.
      this.elements.pop();
      return this;
    }

    Builder push(Iterable<VersionElement> elements) {
      for (VersionElement element : elements) {
        push(element);
      }
      return this;
    }

    Builder push(String section) {
      if (isPositiveDigits(section)) {
        // A section of digits only becomes numeric, so its text loses leading zeros ("007" is held
        // as 7).
        int value = Integer.valueOf(section);
        this.elements.push(new NumericVersionElement(value));
      } else {
        this.elements.push(new VersionElement(section));
      }
      return this;
    }
    
    Builder push(VersionElement element) {
      this.elements.push(element);
      return this;
    }
  }

  
  /**
   * Holds the parsed integer so that numeric pairs compare by value rather than by text.
   */
  private static class NumericVersionElement extends VersionElement {
    final int value;
    
    NumericVersionElement(int value) {
      super(Integer.toString(value));
      this.value = value;
    }
    
    @Override
    public int compareTo(VersionElement o) {
      if (o instanceof NumericVersionElement) {
        NumericVersionElement otherNumber = (NumericVersionElement)o;
        return Integer.compare(this.value, otherNumber.value);
      } else {
        return super.compareTo(o);
      }
    }
  }
  
  
  private static class VersionElement implements Comparable<VersionElement> {
    private final String canonicalForm;
    
    VersionElement(String canonicalForm) {
      this.canonicalForm = canonicalForm;
    }
    
    public int compareTo(VersionElement o) {
      return this.canonicalForm.compareTo(o.canonicalForm);
    }
    
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      VersionElement other = (VersionElement)obj;
      if (this.canonicalForm == null) {
        if (other.canonicalForm != null)
          return false;
      } else if (!this.canonicalForm.equals(other.canonicalForm))
        return false;
      return true;
    }


    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((this.canonicalForm == null) ? 0 : this.canonicalForm.hashCode());
      return result;
    }

    public boolean isQualifier() {
      // A qualifier such as r3530000 is recognised only by a letter as its first character.
      return Character.isAlphabetic(this.canonicalForm.charAt(0));
    }
    
    public String toString() {
      return this.canonicalForm;
    }
  }
}
