/*
 * Pairs a stream of entries with the syntax-error handler that produced it and exposes a few
 * stream operations. forEach sends syntax exceptions, whether thrown by the action or by the lazy
 * parsing upstream, to the handler. filter and onClose keep the same handler, and close closes the
 * underlying stream so its close tasks run.
 */
package oracle.dbtools.core.tns;

import static lombok.AccessLevel.PRIVATE;

import java.util.Optional;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import oracle.dbtools.core.tns.OracleConfiguration.Entry;

@AllArgsConstructor(access = PRIVATE)
public class EntryStream implements AutoCloseable {

	private final Stream<Entry> entries;
	private final Consumer<OracleConfigurationSyntaxException> errorHandler;

	static EntryStream of(final Stream<Entry> entries,
			final Consumer<OracleConfigurationSyntaxException> errorHandler) {
		return new EntryStream(entries, errorHandler);
	}

	public static EntryStream empty() {
		return of(Stream.empty(), e -> {});
	}

	@Override
	public void close() {
		entries.close();
	}

	/**
	 * Lets IncludeFiles pull entries one at a time.
	 */
	Spliterator<Entry> spliterator() {
		return entries.spliterator();
	}

	/**
	 * The inner catch lets iteration continue after the action fails on one entry. The outer catch
	 * takes exceptions raised while producing entries, which end the iteration.
	 */
	public void forEach(final Consumer<? super Entry> action) {
		try {
			entries.forEach(entry -> {
				try {
					action.accept(entry);
				} catch (final OracleConfigurationSyntaxException e) {
					errorHandler.accept(e);
				}
			});
		} catch (final OracleConfigurationSyntaxException e) {
			errorHandler.accept(e);
		}
	}

	/**
	 * Unlike forEach, collect and findFirst do not route syntax exceptions to the handler; they
	 * propagate to the caller.
	 */
	public <R, A> R collect(final Collector<? super Entry, A, R> collector) {
		return entries.collect(collector);
	}

	public EntryStream onClose(final Runnable task) {
		return of(entries.onClose(task), errorHandler);
	}

	public Optional<Entry> findFirst() {
		return entries.findFirst();
	}

	public EntryStream filter(final Predicate<? super Entry> predicate) {
		return of(entries.filter(predicate), errorHandler);
	}

}
