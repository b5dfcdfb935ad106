/*
 * Builds strings of key=value pairs joined by '&', with every key and value passed through
 * URLEncoding.encode. The overloads accept map entries, pairs from an iterator, a map of
 * plain-or-secret values, or a MultiMap, and the MultiMap overload hands its entries to one of the
 * others, so all four produce the same layout. Empty input yields an empty string.
 */
package oracle.dbtools.common.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.plugin.api.collections.MultiMap;

public abstract class Forms {
  private Forms() {
    // no-op
  }

  /**
   * The separator is written only when another entry follows, so entries a→1 and b→2 give
   * "a=1&b=2" with no trailing '&'. The iterable is read once per call.
   */
  public static String encode(final Iterable<Entry<String, String>> values) {
    final Iterator<Entry<String, String>> iter = values.iterator();
    final StringBuilder b = new StringBuilder();
    while (iter.hasNext()) {
      final Entry<String, String> value = iter.next();
      final String key = URLEncoding.encode(value.getKey());
      final String val = URLEncoding.encode(value.getValue());
      b.append(key);
      b.append('=');
      b.append(val);
      if (iter.hasNext()) {
        b.append('&');
      }
    }
    return b.toString();
  }

  /**
   * Uses the same layout as the entry overload, but it consumes the given iterator, so the same
   * pairs can be encoded only once.
   */
  public static String encode(final Iterator<Pair<String, String>> values) {
    final StringBuilder b = new StringBuilder();
    while (values.hasNext()) {
      final Pair<String, String> value = values.next();
      final String key = URLEncoding.encode(value.first());
      final String val = URLEncoding.encode(value.second());
      b.append(key);
      b.append('=');
      b.append(val);
      if (values.hasNext()) {
        b.append('&');
      }
    }
    return b.toString();
  }

  /**
   * Secret values are decrypted before output, and keys and values of this overload are
   * URL-encoded the same way the other overloads do.
   */
  public static String encode(final Map<String, TextOrTextSecret> values) {
    final Iterator<Entry<String, TextOrTextSecret>> iter = values.entrySet().iterator();
    final StringBuilder b = new StringBuilder();
    while (iter.hasNext()) {
      final Entry<String, TextOrTextSecret> value = iter.next();
      final String key = URLEncoding.encode(value.getKey());
      final TextOrTextSecret textOrTextSecret = value.getValue();
      // An entry whose value is null is left out entirely: neither its key nor '=' is written.
      if (textOrTextSecret != null) {
        final String val;
        if (textOrTextSecret.isSecret()) {
          val = SecretsUtil.decryptSecret(textOrTextSecret.getSecret());
        } else {
          val = textOrTextSecret.getText();
        }
        b.append(key);
        b.append('=');
        b.append(URLEncoding.encode(val));
        if (iter.hasNext()) {
          b.append('&');
        }
      }
    }
    return b.toString();
  }

  /**
   * Passes the multimap's entries to another overload, so each entry it yields becomes its own
   * key=value pair.
   */
  public static String encode(final MultiMap<String, String> values) {
    return encode(values.entries());
  }
}
