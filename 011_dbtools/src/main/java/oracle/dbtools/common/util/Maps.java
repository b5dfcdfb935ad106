package oracle.dbtools.common.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.ServletContext;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.builder.BuilderBase;
import oracle.dbtools.common.builder.Version;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;

/**
 * Utility methods that simplify common simple operations on {@link Map}
 * objects.
 */
public final class Maps
{
  private Maps()
  {}

  @SuppressWarnings("unchecked")
  public static <K, V> Lookup<V> asLookup(Map<K, V> map)
  {
    // The map is wrapped, not copied, so later changes to it show through the lookup.
    return new MapLookup<K, V>(map);
  }

  /**
   * Returns a Map representation of the given SecureConfiguration
   *
   * @param conf
   *          The config to convert
   * @return An ImmutableMap with the same keys/values
   */
  public static ImmutableMap<String, String> asMap(SecureConfiguration conf)
  {
    final ImmutableMap.Builder<String, String> b = Immutables.maps().builder();
    // Every property name is read back through conf.get, so the result holds one entry per name
    // the configuration reports.
    for (final String prop : conf.propertyNames())
    {
      final String value = conf.get(prop);
      b.add(prop, value);
    }
    return b.build();
  }

  /**
   * Returns a Properties representation of the given Map.
   *
   * @param map
   *          The map to convert
   * @return A Properties object with the same keys/values
   */
  public static Properties asProperties(Map<String, String> map)
  {
    final SortedProperties props = new SortedProperties(map);
    return props;
  }

  /**
   * Returns the keys/values from the given Properties object.
   *
   * @param properties
   *          The Properties object to read from
   * @return The hashed values keyed by property name
   */
  public static Map<String, String> asMap(Properties properties)
  {
    final Builder<String, String> map = builder();
    if (properties != null)
    {
      final Enumeration<?> names = properties.propertyNames();
      while (names.hasMoreElements())
      {
        final Object name = names.nextElement();
        // Property names are turned into strings, and getProperty also sees defaults chained into
        // the Properties object.
        final String key = name.toString();
        final String value = properties.getProperty(key);
        map.add(key, value);
      }
    }
    return map.build();
  }

  /**
   * Returns the keys/values from the given ServletContext object. If
   * containsKey() is false, get() will return <code>null</code>.
   *
   * @param ctx
   *          The ServletContext object to read from
   * @return The hashed values keyed by property name
   */
  public static Map<String, String> asMap(ServletContext ctx)
  {
    final Builder<String, String> map = builder();
    if (ctx != null)
    {
      final Enumeration<?> names = ctx.getInitParameterNames();
      while (names.hasMoreElements())
      {
        final Object name = names.nextElement();
        final String key = name.toString();
        final String value = ctx.getInitParameter(key);
        map.add(key, value);
      }
    }
    return map.build();
  }

  /**
   * Reads the bean's properties through their getters into a map, in
   * insertion order. Primitive values yield an empty map.
   */
  public static Map<String, Object> beanAsMap(Object bean)
  {
    // Insertion order keeps the properties in the order the introspector reports them, which a
    // plain hash map would lose.
    final Builder<String, Object> properties = Maps.<String, Object> builder().kind(Kind.INSERTION_ORDER);
    if (!PrimitiveTypes.isPrimitive(bean))
    {
      try
      {
        // Stopping introspection at Object leaves out getClass, so the class of the bean never
        // appears as a property.
        for (final PropertyDescriptor prop : Introspector.getBeanInfo(bean.getClass(), STOP_TYPE)
          .getPropertyDescriptors())
        {
          final String name = prop.getName();
          final Method method = prop.getReadMethod();
          // A property with no getter has a null read method and is skipped.
          if (method != null && !STOP_TYPE.equals(method.getDeclaringClass()))
          {
            final Object value = method.invoke(bean);
            properties.add(name, value);
          }
        }
      }
      catch (final Throwable e)
      {
        // Any failure, including a getter that throws, stops the whole conversion instead of
        // yielding a partial map.
        throw UnrecoverableException.unrecoverable(e);
      }
    }
    return properties.build();
  }

  public static <K, V> Builder<K, V> builder()
  {
    return builder(java.util.Collections.<K, V> emptyMap());
  }

  public static <K, V> Builder<K, V> builder(Map<K, V> existing)
  {
    // A null map is treated as an empty one, so builder(null) behaves like builder().
    return new Builder<K, V>(existing == null ? empty() : existing);
  }

  /** True if every key of subset maps to an equal, non-null value in items. */
  public static final <K, V> boolean contains(final Map<K, V> items, final Map<K, V> subset)
  {
    for (final K k : subset.keySet())
    {
      final V expected = items.get(k);
      final V actual = subset.get(k);
      // A key that is missing from items, or mapped to null there, fails the match even when
      // subset also maps it to null. An empty subset always matches.
      if ((expected == null) || !expected.equals(actual))
      {
        return false;
      }
    }
    return true;
  }

  public static <K, V> AssociativeArray<K, V> difference(AssociativeArray<K, V> parent,
          AssociativeArray<K, V> child)
  {
    final AssociativeArrays.Builder<K, V> diff = AssociativeArrays.builder();
    // Only keys of child are checked, so keys found only in parent never appear in the difference.
    // A null child value throws here.
    for (final K key : child)
    {
      final V value = child.get(key);
      final V parentValue = parent.get(key);
      if (!value.equals(parentValue))
      {
        diff.add(key, value);
      }
    }
    return diff.build();
  }

  public static <K, V> Map<K, V> difference(Map<K, V> parent, Map<K, V> child)
  {
    final ImmutableMap.Builder<K, V> diff = Immutables.maps().builder();
    for (final Map.Entry<K, V> entry : child.entrySet())
    {
      final K key = entry.getKey();
      final V value = entry.getValue();
      final V parentValue = parent.get(key);
      // A key whose parent value is absent or unequal is kept with the child's value. For example,
      // parent {a=1,b=2} and child {a=1,b=3,c=4} give {b=3,c=4}.
      if (!value.equals(parentValue))
      {
        diff.add(key, value);
      }
    }
    return diff.build();
  }

  @SuppressWarnings("unchecked")
  public static <K, V> Map<K, V> empty()
  {
    return java.util.Collections.emptyMap();
  }

  public static String join(Map<?, ?> items, String delimiter, String separator)
  {
    final StringBuilder b = new StringBuilder();
    // Iterating keys and then calling get costs one lookup per key. Keys and values go through
    // StringBuilder.append, so null prints as "null".
    final Iterator<?> iter = items.keySet().iterator();
    while (iter.hasNext())
    {
      final Object k = iter.next();
      final Object v = items.get(k);
      b.append(k);
      b.append(delimiter);
      b.append(v);
      if (iter.hasNext())
      {
        b.append(separator);
      }
    }
    return b.toString();
  }

  public static <K, V> Iterable<K> keys(Map<K, V> map)
  {
    return (map).keySet();
  }

  public static <K, V> Map<K, V> merge(Map<K, V> existing, Map<K, V> overrides)
  {
    // Entries in overrides replace those in existing with the same key, and a null overrides
    // leaves existing as it was.
    return (Map<K, V>) Maps.<K, V> builder(existing).add(overrides).build();
  }

  public static final <K, V> Iterable<V> select(Map<K, V> items, final Selector<K> condition)
  {
    // This is built lazily from the entry set, so changes to the map made before iterating are
    // seen.
    return Iterables.transform(Iterables.select(items.entrySet(), new Selector<Map.Entry<K, V>>()
    {
      @Override
      public Boolean apply(Map.Entry<K, V> x)
      {
        return condition.apply(x.getKey());
      }
    }), new Transform<Map.Entry<K, V>, V>()
    {
      @Override
      public V apply(Map.Entry<K, V> x)
      {
        return x.getValue();
      }
    });
  }

  public static final <K, V> V selectFirst(Map<K, V> items, Selector<K> condition)
  {
    return Iterators.nextOrNull(select(items, condition).iterator());
  }

  public static Map<String, String> toMap(String... propertyPairs)
  {
    final Map<String, String> properties = new LinkedHashMap<String, String>();
    // Arguments are read as key,value pairs, and the loop index moves two places each time round.
    // An odd count throws ArrayIndexOutOfBoundsException on the last key; a repeated key keeps its
    // last value and its first position.
    for (int i = 0; i < propertyPairs.length; i++)
    {
      final String key = propertyPairs[i];
      final String value = propertyPairs[++i];
      properties.put(key, value);
    }
    return properties;
  }

  public static class Builder<K, V> extends BuilderBase<Map<K, V>, MapState<K, V>>
  {
    protected Builder(Map<K, V> existing)
    {
      super(existing);
    }

    /**
     * Adds a key, value pair to current map.
     *
     * @param key
     *          The key to add
     * @param value
     *          The value to add
     * @return The Builder instance for fluency
     */
    public Builder<K, V> add(K key, V value)
    {
      state().map.put(key, value);
      // Every change calls modified() so the builder base knows the state has changed since the
      // last build.
      modified();
      return this;
    }

    /**
     * Adds all key, value pairs from map to current map.
     *
     * <br>
     * NOTE: Will not modify if null (if null, does nothing).
     *
     * @param values
     *          The keys/values to add
     * @return The Builder instance for fluency
     */
    public Builder<K, V> add(Map<? extends K, ? extends V> values)
    {
      if (values != null)
      {
        state().map.putAll(values);
        modified();
      }
      return this;
    }

    /**
     * Sorted maps only.
     *
     * @return The comparator for sorting keys
     */
    public Comparator<? super K> comparator()
    {
      return state().comparator;
    }

    /**
     * Sets the comparator for sorting keys.
     *
     * @param comparator
     *          The key comparator to use
     * @return The Builder instance for fluency
     */
    public Builder<K, V> comparator(Comparator<? super K> comparator)
    {
      state().comparator = comparator;
      modified();
      return this;
    }

    /**
     * Returns the current mapping for key, if one is set.
     *
     * @param key
     *          The key to query
     * @return The mapped value, if any
     */
    @SuppressWarnings("unchecked")
    public V get(Object key)
    {
      return (V) state().map.get(key);
    }

    /**
     * The map ordering, either INSERTION_ORDER, SORTED, or UNORDERED.
     *
     * @return <code>The ordering model in place</code>
     */
    public Kind kind()
    {
      return state().kind;
    }

    /**
     * Sets the map ordering model either INSERTION_ORDER, SORTED, or UNORDERED.
     *
     * @param kind
     *          <code>The ordering model to set</code>
     * @return The Builder instance for fluency
     */
    public Builder<K, V> kind(Kind kind)
    {
      state().kind = kind;
      modified();
      return this;
    }

    /**
     * Alias for add(K, V).
     *
     * @param key
     *          The key to add
     * @param value
     *          The value to add
     * @return The Builder instance for fluency
     */
    public Builder<K, V> put(K key, V value)
    {
      return add(key, value);
    }

    /**
     * Alias for add(Map<K, V>).
     *
     * @param values
     *          The keys/values to add
     * @return The Builder instance for fluency
     */
    public Builder<K, V> putAll(Map<? extends K, ? extends V> values)
    {
      return add(values);
    }

    /**
     * Remove a key, value pair based on key from the current map.
     *
     * @param key
     *          The key to remove
     * @return The Builder instance for fluency
     */
    public Builder<K, V> remove(Object key)
    {
      state().map.remove(key);
      modified();
      return this;
    }

    @Override
    protected MapState<K, V> existingState(Map<K, V> instance)
    {
      // Every map that is not a SortedMap starts as INSERTION_ORDER, so a HashMap passed in does
      // not keep the UNORDERED kind.
      Kind kind = Kind.INSERTION_ORDER;
      Comparator<? super K> comparator = null;
      if (instance instanceof SortedMap)
      {
        kind = Kind.SORTED;
        // A null comparator here means natural key order, and TreeMap honours that.
        comparator = ((SortedMap<K, V>) instance).comparator();
      }
      return new MapState<K, V>(kind, instance, comparator);
    }

    @Override
    protected Map<K, V> newInstance(MapState<K, V> state, Version version)
    {
      final Comparator<? super K> comparator = state.comparator;
      final Kind kind = state.kind;
      Map<K, V> map = kind.newInstance(comparator);
      // The state is copied into a fresh map of the chosen kind, so the built map does not share
      // storage with the builder and later builder changes do not reach it.
      map.putAll(state.map);
      if (Kind.SORTED == kind)
      {
        // A sorted map keeps its SortedMap type when wrapped, so callers can still cast it and use
        // range views.
        map = java.util.Collections.unmodifiableSortedMap((SortedMap<K, V>) map);
      }
      else
      {
        map = java.util.Collections.unmodifiableMap(map);
      }
      return map;
    }

    @Override
    protected MapState<K, V> newState(MapState<K, V> existing)
    {
      final Comparator<? super K> comparator = existing.comparator;
      final Kind kind = existing.kind;
      // The new state is built in the kind's own map type, and MapState then copies it into a
      // LinkedHashMap, keeping the order of that first map.
      final Map<K, V> map = kind.newInstance(comparator);
      map.putAll(existing.map);
      return new MapState<K, V>(kind, map, comparator);
    }
  }

  /** Supported Map interface kinds. */
  public static enum Kind
  {
    INSERTION_ORDER, SORTED, UNORDERED;

    public <K, V> Map<K, V> newInstance()
    {
      return newInstance(null);
    }

    public <K, V> Map<K, V> newInstance(Comparator<? super K> comparator)
    {
      Map<K, V> map = null;
      switch (this)
      {
      case UNORDERED:
        map = new HashMap<K, V>();
        break;
      case SORTED:
        // With SORTED and a null comparator, the keys must be Comparable or put throws
        // ClassCastException.
        map = new TreeMap<K, V>(comparator);
        break;
      case INSERTION_ORDER:
      default:
        map = new LinkedHashMap<K, V>();
      }
      return map;
    }
  }

  private static final class MapLookup<K, V> implements Lookup<V>
  {
    private final Map<K, V> map;

    private MapLookup(Map<K, V> map)
    {
      this.map = map;
    }

    @Override
    public boolean equals(Object obj)
    {
      return map.equals(obj);
    }

    @Override
    public V get(Object key)
    {
      return map.get(key);
    }

    @Override
    public int hashCode()
    {
      return map.hashCode();
    }

    @Override
    public String toString()
    {
      return map.toString();
    }
  }

  private static class MapState<K, V>
  {
    public MapState(Kind kind, Map<K, V> map, Comparator<? super K> comparator)
    {
      this.kind = kind;
      // This always copies into a LinkedHashMap, so state is never shared with the caller's map;
      // ordering by kind happens only when a map is built.
      this.map = new LinkedHashMap<K, V>(map);
      this.comparator = comparator;
    }

    private Comparator<? super K> comparator = null;
    private Kind kind = Kind.INSERTION_ORDER;
    private final Map<K, V> map;
  }

  private static final Class<Object> STOP_TYPE = Object.class;
}
