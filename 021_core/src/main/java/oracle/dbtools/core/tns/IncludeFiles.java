/*
 * Expands include entries in an entry stream. A spliterator passes ordinary entries through. For
 * an entry whose only name is IFILE, in any case, it asks the resolver for the named file and
 * feeds that file's entries to the consumer in its place. Invalid names, missing files and read
 * failures become syntax exceptions that carry this location and the value's position; they go to
 * the error handler and iteration continues. Each resolved stream is closed after use, and closing
 * the returned stream also closes the source.
 */
package oracle.dbtools.core.tns;

import static java.util.stream.StreamSupport.stream;

import java.io.IOException;
import java.net.URI;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators.AbstractSpliterator;
import java.util.function.Consumer;

import lombok.val;
import oracle.dbtools.core.tns.OracleConfiguration.Entry;
import oracle.dbtools.core.tns.OracleConfiguration.Position;
import oracle.dbtools.core.tns.OracleConfiguration.SyntaxError;
import oracle.dbtools.core.util.Throwables;

class IncludeFiles {

	private final static String IFILE = "IFILE";
	
	private final FileResolver resolver;
	private final Consumer<OracleConfigurationSyntaxException> errorHandler;
	private final URI location;

	private IncludeFiles(final URI location, final FileResolver resolver,
			final Consumer<OracleConfigurationSyntaxException> errorHandler) {
		this.location = location;
		this.resolver = resolver;
		this.errorHandler = errorHandler;
	}

	static IncludeFiles of(final URI location, final FileResolver resolver,
			final Consumer<OracleConfigurationSyntaxException> errorHandler) {
		return new IncludeFiles(location, resolver, errorHandler);
	}

	
	/**
	 * Implements Consumer so it can pass itself to source.tryAdvance and capture the pulled entry
	 * in the entry field.
	 */
	private static class IncludeFilesSpliterator extends AbstractSpliterator<Entry> implements Consumer<Entry> {

		private final URI location;
		private final FileResolver resolver;
		private final Spliterator<Entry> source;
		private final Consumer<OracleConfigurationSyntaxException> errorHandler;
		private Entry entry;
		
		private IncludeFilesSpliterator(final Consumer<OracleConfigurationSyntaxException> errorHandler,
				final URI location, final FileResolver resolver, final Spliterator<Entry> source) {
			// The number of entries is unknown, so the size estimate is Long.MAX_VALUE.
			super(Long.MAX_VALUE, IMMUTABLE | ORDERED);
			this.errorHandler = errorHandler;
			this.location = location;
			this.resolver = resolver;
			this.source = source;
		}

		/**
		 * "IFILE = x" qualifies; an entry with two names does not.
		 */
		private boolean isIncludeFile(final Entry entry) {
			final Set<String> names = entry.names();
			return names.size() == 1 && IFILE.equalsIgnoreCase(names.iterator().next());
		}

		private Position position(final Entry entry) {
			final Position rhs = entry.valuePosition();
			if (rhs == null) {
				return Position.of(0, 0);
			}
			return rhs;
		}

		/**
		 * The kind is derived from the cause; the overload below takes an explicit kind for errors
		 * that have no cause.
		 */
		private OracleConfigurationSyntaxException syntaxError(final Position position, final String message, final Throwable cause) {
			final val syntaxError = SyntaxError.builder().kind(SyntaxError.Kind.of(cause)).location(location)
					.position(position).message(message).build();
			return OracleConfigurationSyntaxException.of(syntaxError, cause);
		}

		private OracleConfigurationSyntaxException syntaxError(final SyntaxError.Kind kind, final Position position, final String message, final Throwable cause) {
			final val syntaxError = SyntaxError.builder().kind(kind).location(location)
					.position(position).message(message).build();
			return OracleConfigurationSyntaxException.of(syntaxError, cause);
		}
		
		@Override
		public boolean tryAdvance(final Consumer<? super Entry> action) {
			boolean advanced = false;
			try {
				if (!source.tryAdvance(this)) {
					return false;
				}
				advanced = true;
				final val entry = this.entry;
				if (isIncludeFile(entry)) {
					// With no resolver, include entries are neither expanded nor passed on.
					if (resolver != null) {
						final String fileName = entry.valueAsString(true);
						final Position position = position(entry);
						if (!isValidFilename(fileName)) {
							final String pattern = "Invalid file name: {0}"; 
							final String message = MessageFormat.format(pattern, fileName);
							throw syntaxError(SyntaxError.Kind.INVALID_FILENAME, position, message, null);						
						}
						// try-with-resources closes the nested stream even when forEach throws.
						// Syntax errors inside the included entries are handled by that stream's
						// own handler.
						try (EntryStream contents = resolver.resolve(fileName)) {
							contents.forEach(action);
						} catch (final NoSuchFileException e) {
							final String pattern = "File does not exist: {0}";
							final String message = MessageFormat.format(pattern, fileName);
							throw syntaxError(position, message, e);
						} catch (final IOException e) {
							final String pattern = "Error reading: {0}, cause: {1}";
							final val cause = Throwables.message(e);
							final String message = MessageFormat.format(pattern, fileName, cause);
							throw syntaxError(position, message, e);
						}
					}
				} else {
					action.accept(entry);
				}
				return true;
			} catch (final OracleConfigurationSyntaxException e) {
				errorHandler.accept(e);
				// An error of the source itself ends the entries; an error of one entry does not.
				return advanced;
			}
		}

		@Override
		public void accept(final Entry entry) {
			this.entry = entry;
		}
		
		/**
		 * Null or empty names fail, as do strings the default file system cannot turn into a path.
		 */
		private boolean isValidFilename(String fileName) {
		    if (fileName == null || fileName.isEmpty()) {
		        return false;
		    } else {
				try {
        			Paths.get(fileName);
        		} catch (InvalidPathException ex) {
        			return false;
        		}

			return true;
		    }
		}
	}

	/**
	 * The returned stream is sequential, and closing it also closes the original entries.
	 */
	EntryStream read(final EntryStream entries) {
		final Spliterator<Entry> source = entries.spliterator();
		return EntryStream.of(
				stream(new IncludeFilesSpliterator(errorHandler, location, resolver, source), false), errorHandler)
				.onClose(entries::close);
	}

}
