/*
 * Holds an already computed list of instances for one qualifier, together with any errors met
 * while finding them. The factory methods build it from explicit lists or by draining several
 * providers into one. get then yields the first instance, or throws when the list is empty.
 * Builders in this package append to the list through the package-private add.
 */
package oracle.dbtools.plugin.api.di;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.dbtools.plugin.api.types.TypeDependencyNotAvailableException;
import oracle.dbtools.plugin.api.types.TypeQualifier;

public class ResolvedInstances<T> implements InstanceProvider<T> {

  @SafeVarargs
  public static <T> ResolvedInstances<T> matches(InstanceProvider<T> firstMatch, InstanceProvider<T>... subsequentMatches) {
    TypeQualifier<T> qualifier = firstMatch.qualifier();

    Iterable<T> allMatches = sequence(firstMatch, Arrays.asList(subsequentMatches));

    List<Throwable> errors = new ArrayList<>();

    if (firstMatch instanceof ResolvedInstances) {
      errors.addAll(((ResolvedInstances<?>) firstMatch).errors);
    }

    for (InstanceProvider<T> match : subsequentMatches) {
      if (match instanceof ResolvedInstances) {
        errors.addAll(((ResolvedInstances<?>) match).errors);
      }
    }

    return matches(qualifier, errors, allMatches);
  }

  public static <T> ResolvedInstances<T> matches(TypeQualifier<T> qualifier, Collection<Throwable> errors, Iterable<T> matches) {
    return new ResolvedInstances<>(qualifier, errors, matches);
  }

  static <T> ResolvedInstances<T> empty(TypeQualifier<T> service) {
    return new ResolvedInstances<>(service, Collections.emptyList(), Collections.emptyList());
  }

  /**
   * The streams are concatenated lazily but collected at the end, so every iterable is fully
   * traversed before this returns.
   */
  private static <T> Iterable<T> sequence(Iterable<T> first, Iterable<Iterable<T>> subsequent) {
    Iterator<Iterable<T>> iter = subsequent.iterator();

    Stream<T> stream = StreamSupport.stream(first.spliterator(), false);

    while (iter.hasNext()) {
      Iterable<T> iterable = iter.next();

      Stream<T> next = StreamSupport.stream(iterable.spliterator(), false);

      stream = Stream.concat(stream, next);
    }

    List<T> results = stream.collect(Collectors.toList());
    return results;
  }
  private final List<Throwable> errors;
  private final List<T> matches;

  private final TypeQualifier<T> qualifier;

  private ResolvedInstances(TypeQualifier<T> qualifier, Collection<Throwable> errors, Iterable<T> matches) {
    this.qualifier = qualifier;
    // An empty error list becomes the shared immutable empty list, which holds up because errors
    // are never added after construction.
    this.errors = errors.isEmpty() ? Collections.emptyList() : new ArrayList<>(errors);

    // Always a new mutable list, separate from the caller's iterable, so add can append to it.
    this.matches = new ArrayList<>();

    for (T match : matches) {
      this.matches.add(match);
    }
  }

  @Override
  public T get() {
    // An empty result throws, and the first recorded error, if any, is passed along to the
    // exception.
    if (isUnsatisfied()) {
      if (errors.isEmpty()) {
        throw TypeDependencyNotAvailableException.from(qualifier);
      } else {
        throw TypeDependencyNotAvailableException.from(qualifier, errors.get(0));
      }
    } else {
      // With several matches the earliest one added wins, and hasMultiple lets callers detect that
      // case.
      return matches.get(0);
    }
  }

  @Override
  public boolean hasMultiple() {
    return matches.size() > 1;
  }

  @Override
  public boolean isUnsatisfied() {
    return matches.isEmpty();
  }

  @Override
  public Iterator<T> iterator() {
    return matches.iterator();
  }

  @Override
  public TypeQualifier<T> qualifier() {
    return qualifier;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    builder.append(matches);

    return builder.toString();
  }

  void add(T instance) {
    matches.add(instance);
  }
}
