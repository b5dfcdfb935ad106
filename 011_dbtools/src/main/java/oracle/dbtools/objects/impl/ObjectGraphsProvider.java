/*
 * Converts arbitrary Java values into a uniform object graph. Scalars, data values and container
 * nodes pass through unchanged. Iterables and arrays become IterableAdapter wrappers, and maps,
 * keyed lookups, multimaps and ImmutableBean instances become MapAdapter wrappers. MapAdapter
 * calls adapt on every value it copies, so nested structures are converted recursively at
 * construction time. A bean is read by reflectively invoking its public no-argument getters,
 * filtered first by IgnoredMethods and then by Serialize annotations.
 */
package oracle.dbtools.objects.impl;

import jakarta.inject.Inject;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.common.util.Unsupported;
import oracle.dbtools.objects.ContainerNode;
import oracle.dbtools.objects.ContainerType;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.objects.IterableContainer;
import oracle.dbtools.objects.MapContainer;
import oracle.dbtools.objects.ObjectGraphs;
import oracle.dbtools.objects.SerializationPolicy;
import oracle.dbtools.objects.Serialize;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.datatypes.DataValue;

/**
 * Provider implementation of Object Graphs.
 * 
 * @see oracle.dbtools.objects.ObjectGraphs
 */
@Provides
public class ObjectGraphsProvider implements ObjectGraphs {
  
  /**
   * Adapt an object (bean, map or collection) to a standard Object
   * Graph representation.
   * 
   * Scalars, data values and container nodes are returned unchanged.
   * Iterables and maps (including immutable beans) are wrapped in
   * adapters. Any other value is rejected.
   */
  @Override
  public Object adapt(Object objectGraph) {
    // The order of these tests decides overlapping cases: a value that is both Iterable and Map is
    // treated as an iterable, and anything passing isScalar is never wrapped.
    if (objectGraph == null) {
      return null;
    }
    else if (isScalar(objectGraph)) {
      return objectGraph;
    } 
    else if(isDataValue(objectGraph)) {
      return objectGraph;
    }
    else if (objectGraph instanceof ContainerNode) {
      return objectGraph;
    }
    else if (isIterable(objectGraph)) {
      return adaptIterable(objectGraph);
    }
    else if (isMap(objectGraph)) {
      return adaptMap(objectGraph);
    }
    else {
      throw new IllegalArgumentException(objectGraph.getClass().toString());
    }
  }
  
  /**
   * Identify whether the provided type is a legal Object Graph type.
   */
  @Override
  public boolean isLegal(Class<?> type) {
    // Only these three checks apply here, so asMap turns a getter into a property only when its
    // declared return type passes one of them.
    return
        isScalar(type) ||
        isIterable(type) ||
        isMap(type);
  }

  @Inject
  public ObjectGraphsProvider(Maps maps) {
    this.maps = maps;
  }
  
  private Object adaptIterable(Object object) {
    Iterable<?> target   = null;

    if (isArray(object)) {
      target = iterableArray(object);
    } else if(object instanceof IterableContainer) {
        // An existing IterableContainer is returned as is, so adapting an already adapted value
        // does not wrap it a second time.
        return object;
    } else {
      target = (Iterable<?>) object;
    }

    // Unlike map values, the iterable's elements are not passed through adapt here.
    return new IterableAdapter(target);
  }
  
  private Object adaptMap(Object object) {
    KeyedLookup<?, ?> target = null;

    // The ImmutableBean test comes last, so a bean that also implements Map or KeyedLookup is read
    // as that map and not through its getters.
    if(object instanceof MapContainer) {
      return object;
    } else if (object instanceof KeyedLookup) {
      target = (KeyedLookup<?, ?>) object;
    } else if(object instanceof Map) {
      target = maps.map((Map<?, ?>) object);
    } else if(object instanceof MultiMap) {
      MultiMap<?, ?> multiMap = (MultiMap<?, ?>) object;
      // A MultiMap is adapted through its map() view, so each key keeps a single value as produced
      // by that view.
      target = maps.map(multiMap.map());
    } else if(isImmutableBean(object)) {
      return asMap((ImmutableBean) object);
    } else {
      throw new IllegalArgumentException();
    }
    
    return new MapAdapter(target);
  }
  
  private MapContainer asMap(ImmutableBean bean) {
    // SORTED ordering is requested for the bean's properties; for example, getters named indent
    // and emitDecl yield the keys emitDecl then indent.
    ImmutableMap.Builder<String,Object> properties =
        maps
          .builder()
          .ordering(Ordering.SORTED);
    
    for (Method m : bean.getClass().getMethods()) {
      Class<?> returnType = m.getReturnType();
      // Skips methods that take parameters, return void or share a name with a no-argument Object
      // method such as hashCode or getClass. Also skips getters whose return type is not a legal
      // graph type.
      if (
        !IGNORED_METHODS.ignore(m) &&
        isLegal(returnType) &&
        !objectMethod(m)) {
        SerializationPolicy policy = serializable(m);
        if (SerializationPolicy.NEVER != policy) {
          try {
              m.setAccessible(true);
              String name = m.getName();
              Object value = m.invoke(bean);
              // Under the default ALWAYS policy a null result is kept as a null property; under
              // any other non-NEVER policy a null result is left out.
              if (value != null || SerializationPolicy.ALWAYS == policy) {
                properties.add(name, value);
              }
          }
          catch (Throwable t) {
            // Any reflective failure, including an exception thrown by the getter itself, is
            // rethrown through UnrecoverableException and aborts the whole conversion.
            throw UnrecoverableException.unrecoverable(t);
          }
        }
      }
    }
    
    // The property map goes through MapAdapter, so each getter value is itself adapted, and an
    // unsupported value type throws IllegalArgumentException here.
    return new MapAdapter(properties.build());
  }
  
  private boolean isArray(Class<?> type) {
    return type.isArray();
  }
  
  private boolean isArray(Object object) {
    return isArray(object.getClass());
  }
  
  private boolean isImmutableBean(Class<?> type) {
    return oracle.dbtools.objects.ImmutableBean.class.isAssignableFrom(type);
  }
  
  private boolean isImmutableBean(Object instance) {
    if (instance != null) {
      return isImmutableBean(instance.getClass());
    }
    
    return false;
  }
  
  private boolean isIterable(Class<?> type) {
    return
      isArray(type) || Iterable.class.isAssignableFrom(type);
  }
  
  private boolean isIterable(Object object) {
    return isIterable(object.getClass());
  }
  
  private boolean isMap(Class<?> type) {
    return
      Map.class.isAssignableFrom(type) ||
      KeyedLookup.class.isAssignableFrom(type) ||
      MultiMap.class.isAssignableFrom(type) ||
      isImmutableBean(type);
  }
  
  private boolean isMap(Object object) {
    return isMap(object.getClass());
  }
  
  private boolean isScalar(Class<?> type) {
    // Byte is excluded from the numeric scalars (Character is not a Number anyway). So an Integer
    // is a scalar, while a Byte fails every test in adapt and is rejected.
    return
      CharSequence.class.isAssignableFrom(type) ||
      (
        Number.class.isAssignableFrom(type) &&
        !Character.class.isAssignableFrom(type) &&
        !Byte.class.isAssignableFrom(type)
      ) ||
      Boolean.class.isAssignableFrom(type) ||
      Date.class.isAssignableFrom(type) ||
      Readable.class.isAssignableFrom(type) ||
      InputStream.class.isAssignableFrom(type);
  }
  
  private boolean isScalar(Object object) {
    return isScalar(object.getClass());
  }
  
  private boolean isDataValue(Object object) {
    return object instanceof DataValue;
  }
  
  private Iterable<?> iterableArray(Object object) {
    if (object instanceof Object[]) {
      // Reference arrays such as String[] are wrapped as a list view without copying.
      return Arrays.asList((Object[]) object);
    }
    else {
      // Primitive arrays cannot be cast to Object[], so each slot is boxed by reflection; for
      // example int[]{1,2} becomes a list of Integer 1 and 2.
      int length = Array.getLength(object);
      Object[] converted = new Object[length];
      for (int i = 0; i < length; i++) {
         converted[i] = Array.get(object,i);
      }
      
      return Arrays.asList(converted);
    }
  }
  
  private boolean objectMethod(Method m) {
    try { 
      // Looks only for a no-argument method with the same name on Object, so toString() matches
      // while a bean method wait() would also match by name.
      Object.class.getDeclaredMethod(m.getName());
      return true;
    } catch(NoSuchMethodException e) {
      return false;
    } catch(SecurityException e) {
      return false;
    }
  }
  
  private SerializationPolicy serializable(Method m) {
    SerializationPolicy policy = SerializationPolicy.ALWAYS;
    Class<?> type = m.getDeclaringClass();
    // A method-level Serialize annotation overrides any annotation on the class; ALWAYS applies
    // when neither is present.
    Serialize serialize = m.getAnnotation(Serialize.class);
    if (serialize == null) {
      serialize = type.getAnnotation(Serialize.class);
    }
    if (serialize != null) {
      policy = serialize.value();
    }
    
    return policy;
  }
  
  /**
   * Forwards iteration to the wrapped iterator but refuses remove, so adapted iterables cannot be
   * changed through the graph.
   */
  private class ContainerIterator implements Iterator<Object> {
    private final Iterator<?> target;

    ContainerIterator(Iterator<?> target) {
      this.target = target;
    }

    @Override
    public boolean equals(Object obj) {
      return target.equals(obj);
    }

    @Override
    public int hashCode() {
      return target.hashCode();
    }

    @Override
    public boolean hasNext() {
      return target.hasNext();
    }

    @Override
    public Object next() {
      return target.next();
    }

    @Override
    public void remove() {
      Unsupported.unsupported();
    }

    @Override
    public String toString() {
      return target.toString();
    }
  }

  private class ElementIterable implements Iterable<Object> {
    private final Iterable<?> target;

    public ElementIterable(Iterable<?> target) {
      this.target = target;
    }

    @Override
    public Iterator<Object> iterator() {
      return new ContainerIterator(target.iterator());
    }
  }

  private static class IgnoredMethods {
    public IgnoredMethods() {
      // Only Object's non-void, no-argument methods are recorded by name, because these are the
      // ones that would otherwise look like getters.
      for (Method m : Object.class.getDeclaredMethods()) {
        if (hasNoParameters(m) &&
            !isVoid(m)) {
          objectMethods.add(m.getName());
        }
      }
    }
    
    boolean ignore(Method m) {
      return
          !hasNoParameters(m) ||
          isVoid(m) ||
          objectMethods.contains(m.getName());
    }
    
    private boolean hasNoParameters(Method m) {
      return m.getParameterTypes().length == 0;
    }
    
    private boolean isVoid(Method m) {
      return void.class.equals(m.getReturnType());
    }
    
    private final List<String> objectMethods = new ArrayList<String>();    
  }

  private class IterableAdapter implements IterableContainer {
    private final int size;
    private final Iterable<?> target;

    public IterableAdapter(Iterable<?> target) {
      this.target = target;
      // The size is counted once here by walking the target, and size() and isEmpty() report that
      // count.
      this.size   = Iterables.size(target);
    }

    @Override
    public Iterable<Object> elements() {
      return new ElementIterable(target);
    }

    @Override
    public boolean equals(Object obj) {
      return target.equals(obj);
    }

    @Override
    public int hashCode() {
      return target.hashCode();
    }

    @Override
    public boolean isEmpty() {
      return size <= 0;
    }

    @Override
    public int size() {
      return size;
    }

    @Override
    public String toString() {
      return target.toString();
    }

    @Override
    public ContainerType type() {
      return ContainerType.ITERABLE;
    }
  }

  private class MapAdapter implements MapContainer{
    private final ImmutableMap<String,Object> elements;
    
    public MapAdapter(KeyedLookup<?, ?> target) {
      ImmutableMap.Builder<String, Object> elements = maps.builder();
      for (Map.Entry<?, ?> entry : target.entrySet()) {
        Object key   = entry.getKey();
        Object value = entry.getValue();
        
        // Keys are converted to strings with toString, so a null key throws NullPointerException.
        // Values are adapted recursively.
        elements.add(key.toString(), adapt(value));
      }
      this.elements = elements.build();
    }
    
    @Override
    public boolean containsKey(Object key) {
      // Lookups use the key's string form, so a key of 1 and a key of "1" find the same entry.
      return elements.containsKey(key.toString());
    }

    @Override
    public boolean equals(Object obj) {
      return elements.equals(obj);
    }

    @Override
    public Object get(CharSequence key) {
      return elements.get(key.toString());
    }

    @Override
    public Object get(Object key) {
      // key.toString() is a String and therefore a CharSequence, so this call resolves to
      // get(CharSequence) and does not recurse into itself.
      return this.get(key.toString());
    }

    @Override
    public int hashCode() {
      return elements.hashCode();
    }

    @Override
    public boolean isEmpty() {
      return elements.isEmpty();
    }

    @Override
    public Set<String> keySet() {
      return elements.keySet();
    }

    @Override
    public int size() {
      return elements.size();
    }

    @Override
    public String toString() {
      return elements.toString();
    }

    @Override
    public ContainerType type() {
      return ContainerType.MAP;
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
      return null;
    }
  }

  private final Maps maps;
  
  /**
   * Built once when the class loads and shared by every provider instance, since Object's method
   * set never changes.
   */
  private static final IgnoredMethods IGNORED_METHODS =
      new IgnoredMethods();
}
