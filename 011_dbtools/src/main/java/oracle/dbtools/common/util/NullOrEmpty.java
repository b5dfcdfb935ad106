package oracle.dbtools.common.util;

import java.io.StringWriter;
import java.net.URI;
import java.util.Collection;
import java.util.Map;

import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.plugin.api.collections.MultiMap;

public class NullOrEmpty
{

  /**
   * Return true if CharSequence is null, or empty.
   *
   * @param s
   *          Input CharSequence
   * @return true, if null or empty
   */
  public static boolean nullOrEmpty(final CharSequence s)
  {
    return (s == null) || (s.length() == 0);
  }

  /**
   * Return true if Collection is null, or empty.
   *
   * @param items
   *          The input Collection to test
   * @return true, if null or empty
   */
  public static boolean nullOrEmpty(final Collection<?> items)
  {
    return (items == null) || items.isEmpty();
  }

  /**
   * Return true if MultiMap is null, or empty.
   *
   * @param items
   *          The input MultiMap to test
   * @return true, if null or empty
   */
  public static boolean nullOrEmpty(final MultiMap<?, ?> items)
  {
    return (items == null) || items.isEmpty();
  }

  /**
   * Return true if AssociativeArray is null, or empty.
   *
   * @param items
   *          The input AssociativeArray to test
   * @return true, if null or empty
   */
  public static boolean nullOrEmpty(final AssociativeArray<?, ?> items)
  {
    return (items == null) || items.isEmpty();
  }

  /**
   * Return true if TailedIterable is null, or empty.
   *
   * @param items
   *          The input TailedIterable to test
   * @return true, if null or empty
   */
  public static boolean nullOrEmpty(final TailedIterable<?> items)
  {
    return (items == null) || items.isEmpty();
  }

  /**
   * Return true if Iterable is null, or empty.
   *
   * @param items
   *          The input Iterable to test
   * @return true, if null or empty
   */
  @SuppressWarnings("unchecked")
  public static boolean nullOrEmpty(final Iterable<?> items)
  {
    // Collections are checked with isEmpty, and no iterator is made for them.
    if (items instanceof Collection<?>)
    {
      return nullOrEmpty((Collection<Object>) items);
    }
    // This pulls one iterator from the Iterable, which may start a lazy sequence that can be read
    // only once.
    return (items == null) || !items.iterator().hasNext();
  }

  /**
   * Return true if Map is null, or empty.
   *
   * @param items
   *          The input Map to test
   * @return true, if null or empty
   */
  public static boolean nullOrEmpty(final Map<?, ?> items)
  {
    return (items == null) || items.isEmpty();
  }

  /**
   * Return true if MaybeEmpty is null, or empty.
   *
   * @param e
   *          The input MaybeEmpty to test
   * @return true, if null or empty
   */
  public static boolean nullOrEmpty(final MaybeEmpty e)
  {
    return (e == null) || e.isEmpty();
  }

  public static boolean nullOrEmpty(final StringWriter s)
  {
    // This checks the writer's buffer without building a String from it.
    return (s == null) || (s.getBuffer().length() == 0);
  }

  public static <T> boolean nullOrEmpty(final T[] items)
  {
    return (items == null) || (items.length == 0);
  }

  /** @return true if the uri is null or empty */
  public static boolean nullOrEmpty(final URI uri)
  {
    // An empty URI reference such as new URI("") counts as empty. A URI made only of a fragment or
    // query does not.
    return (uri == null) || uri.toASCIIString().isEmpty();
  }

  public static boolean nullOrEmpty(TextOrTextSecret textOrTextSecret)
  {
    if (textOrTextSecret != null)
    {
      // A secret is empty when no secret value is present. Plain text is empty when its text is
      // empty, and getText is not checked for null.
      if (textOrTextSecret.isSecret())
      {
        return !textOrTextSecret.getSecret().isPresent();
      }
      else
      {
        return textOrTextSecret.getText().isEmpty();
      }
    }
    // A null TextOrTextSecret counts as empty.
    return true;
  }

  private NullOrEmpty()
  {}

}
