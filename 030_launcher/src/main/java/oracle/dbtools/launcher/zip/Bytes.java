/*
 * Wraps a ByteBuffer supplied by subclasses behind read methods, so byte ranges of a file or array
 * can be handed around. Wrapped arrays, whole-file read-only mappings, lazily sliced sub-ranges
 * and duplicated shares all read the same underlying content. FileRanges instead reads each
 * requested file range into its own newly allocated buffer and caches it by offset and size. Those
 * buffers come from ScopedSegmentFactory, which allocates through java.lang.foreign.Arena when a
 * trial allocation succeeds and otherwise uses a direct buffer with a reflectively found cleaner.
 * Reads without an index advance the shared position, so callers that need their own position take
 * a share.
 */
package oracle.dbtools.launcher.zip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstraction for an array of bytes that intends to be safe to share for an
 * arbitrary subrange.
 *
 */
public abstract class Bytes implements BytesRange, AutoCloseable {

	protected Bytes() {
	}

	/**
	 * Get the underlying bytes, as a copy when {@link #bytesIsCopy()} is true.
	 */
	public byte[] bytes() {
		// The copy spans index zero up to the limit. The position is restored afterwards, so
		// taking the whole content does not disturb a caller partway through the buffer.
		ByteBuffer byteBuffer = byteBuffer();
		if (bytesIsCopy()) {
			byte[] buf = new byte[byteBuffer.limit()];
			int currentPosition = byteBuffer.position();
			try {
				byteBuffer.position(0);
				byteBuffer.get(buf, 0, byteBuffer.limit());
			} finally {
				byteBuffer.position(currentPosition);
			}
			return buf;
		}
		// No copy is made here: the backing array itself is returned, so writes to it change this
		// buffer's content.
		return byteBuffer.array();
	}

	/**
	 * Does {@link #bytes()} return a copy of the underlying bytes?
	 */
	public boolean bytesIsCopy() {
		ByteBuffer byteBuffer = byteBuffer();
		// A copy is needed when there is no backing array, as with direct or mapped buffers, or
		// when the buffer covers only part of its array. For example, wrap(new byte[10]) has
		// offset 0 and limit 10 equal to capacity 10, so no copy; a sub-range starting at 4 has
		// array offset 4 and is copied.
		boolean requiresCopy = !(byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0
				&& byteBuffer.limit() == byteBuffer.capacity());
		return requiresCopy;
	}

	@Override
	public void close() {
		// currently nop
	}

	/**
	 * These reads start at the current position and move it forward, so callers interleaving on
	 * one object affect each other.
	 */
	public Bytes get(byte[] dst) {
		byteBuffer().get(dst);
		return this;
	}

	public Bytes get(byte[] buffer, int offset, int length) {
		byteBuffer().get(buffer, offset, length);
		return this;
	}

	public int getInt() {
		return byteBuffer().getInt();
	}

	/**
	 * Indexed reads use the buffer's byte order and leave the position unchanged.
	 */
	public int getInt(int index) {
		return byteBuffer().getInt(index);
	}

	public short getShort() {
		return byteBuffer().getShort();
	}

	public int getShort(int index) {
		return byteBuffer().getShort(index);
	}

	public int position() {
		return byteBuffer().position();
	}

	public Bytes position(int position) {
		byteBuffer().position(position);
		return this;
	}

	/**
	 * Size is the limit rather than the remaining count, so it stays the same as the position
	 * moves.
	 */
	public int size() {
		return byteBuffer().limit();
	}

	/**
	 * Get an new input stream of the underlying bytes that can be safely closed
	 * without affecting other users.
	 */
	public InputStream stream() {
		// The stream reads from bytes(), which may be the backing array itself or a copy; closing
		// the stream has no effect on this object.
		return new ByteArrayInputStream(bytes());
	}

	@Override
	public Bytes subRange(int offset, int size) {
		return new BytesSubRange(this, offset, size);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("size: " + size());
		b.append(" position: " + position());
		b.append("\n");
		ByteBuffer byteBuffer = byteBuffer();
		// Only heap-backed buffers are dumped, starting at the array offset for limit bytes;
		// direct and mapped buffers show just size and position.
		int length = byteBuffer.limit();
		if (byteBuffer.hasArray()) {
			byte[] buf = byteBuffer.array();
			int offset = byteBuffer.arrayOffset();
			b.append("arrayOffset:" + offset);
			b.append("\n");
			buf = Arrays.copyOfRange(buf, offset, offset + length);
			b.append(HexDump.dump(buf));
		}
		return b.toString();
	}

	/**
	 * Gets the underlying byte buffer.
	 *
	 * This method is protected because client should not use the buffer directly,
	 * use the method's in this class for thread safe access.
	 */
	protected abstract ByteBuffer byteBuffer();

	/**
	 * This is equivalent to byteBuffer.duplicate.slice.limit(limit) be used by sub
	 * ranges
	 */
	protected ByteBuffer byteBufferSubRange(int offset, int size) {
		// Duplicating first leaves the parent's position untouched, and the slice then begins at
		// offset. Duplicate and slice come back big-endian, so the parent's order is reapplied.
		// For offset 8 and size 4, the child's index 0 is the parent's index 8 and its limit is 4.
		ByteBuffer byteBuffer = byteBuffer();
		ByteBuffer child = byteBuffer.duplicate();
		child.position(offset);
		child = child.slice();
		child.limit(size);
		return order(byteBuffer.order(), child);
	}

	/**
	 * Null entries are skipped, so callers can pass fields that were never assigned.
	 */
	public static void close(Bytes... buffers) {
		for (Bytes buffer : buffers) {
			if (buffer != null) {
				buffer.close();
			}
		}
	}

	/**
	 * Each call creates a separate range cache for the file.
	 */
	public static BytesRange fileRanges(Path file) throws IOException {
		return new FileRanges(file);
	}

	/**
	 * The whole file is mapped read-only, and its channel stays open until close.
	 */
	public static Bytes map(Path file) throws IOException {
		return new MappedBytes(file);
	}

	public static Bytes order(ByteOrder byteOrder, Bytes bytes) {
		// The duplicate gives the new object its own position and limit over the same content.
		ByteBuffer buffer = bytes.byteBuffer().duplicate();
		return wrap(byteOrder, buffer);
	}

	public static Bytes share(Bytes bytes) {
		return new SharedBytes(bytes);
	}

	public static Bytes wrap(byte[] bytes) {
		return wrap(ByteOrder.BIG_ENDIAN, bytes);
	}

	public static Bytes wrap(ByteOrder byteOrder, byte[] bytes) {
		return wrap(byteOrder, ByteBuffer.wrap(bytes));
	}

	public static Bytes wrap(ByteOrder byteOrder, ByteBuffer bytes) {
		// The given buffer itself receives the requested order, since ByteBuffer.order changes the
		// buffer it is called on.
		return new BytesBuffer(order(byteOrder, bytes));
	}

	public class ScopedSegmentFactory {

	    /**
	     * Evaluated once, when the factory class initializes, by checking that Arena can actually
	     * allocate.
	     */
	    private static final boolean IS_JAVA_21_AVAILABLE = isClassAvailable("java.lang.foreign.Arena");

	    /**
	     * The returned segment must be closed to free its memory: closing it closes the shared
	     * arena on one path and runs the cleaner on the other.
	     */
	    public static ScopedSegment createScopedSegment(long allocationSize) {
	        if (IS_JAVA_21_AVAILABLE) {
	            return createJava21Segment(allocationSize);
	        } else {
	            return createUnsafeSegment(allocationSize);
	        }
	    }

	    /**
	     * Reflection keeps this class loadable on runtimes without java.lang.foreign, and any
	     * reflective failure becomes a RuntimeException.
	     */
	    private static ScopedSegment createJava21Segment(long allocationSize) {
	        try {
	            // Use reflection to access Java 21+ API to avoid compile-time dependency
	            Object arena = Class.forName("java.lang.foreign.Arena")
	                    .getMethod("ofShared")
	                    .invoke(null);

	            Object segment = arena.getClass()
	                    .getMethod("allocate", long.class)
	                    .invoke(arena, allocationSize);

	            ByteBuffer buffer = (ByteBuffer) segment.getClass()
	                    .getMethod("asByteBuffer")
	                    .invoke(segment);

	            return new ScopedSegment(arena, segment, buffer, null);

	        } catch (Exception e) {
	            throw new RuntimeException("Java 21+ API initialization failed", e);
	        }
	    }

	    /**
	     * The size is cast to int, so callers must keep it within int range on this path.
	     */
	    private static ScopedSegment createUnsafeSegment(long allocationSize) {
	        try {
	            // Use direct ByteBuffer and get cleanup action
	            ByteBuffer buffer = ByteBuffer.allocateDirect((int) allocationSize);

	            // Create a cleanup action from the buffer's cleaner
	            Runnable cleaner = createCleaner(buffer);

	            return new ScopedSegment(null, null, buffer, cleaner);

	        } catch (Exception e) {
	            throw new RuntimeException("Unsafe allocation failed", e);
	        }
	    }

	    /**
	     * Reads the buffer's private cleaner field and wraps its clean method in a Runnable. If
	     * the field cannot be reached or is null, a no-op is returned and the memory is left to
	     * garbage collection.
	     */
	    @SuppressWarnings("deprecation")
		private static Runnable createCleaner(ByteBuffer buffer) {
	        try {
	            // Access the direct buffer's cleaner field via reflection
	            Field cleanerField = buffer.getClass().getDeclaredField("cleaner");
	            cleanerField.setAccessible(true);
	            Object cleaner = cleanerField.get(buffer);

	            if (cleaner != null) {
	                // Return a cleanup action that uses the cleaner
	                return () -> {
	                    try {
	                        // Call clean() to free the memory
	                        cleaner.getClass().getMethod("clean").invoke(cleaner);
	                    } catch (Exception e) {
	                        throw new RuntimeException("Failed to clean direct buffer", e);
	                    }
	                };
	            }
	        } catch (Exception e) {
	            // If we can't access cleaner, use no-op (rely on GC)
	        }

	        return () -> {}; // No-op cleanup
	    }

	    private static boolean isClassAvailable(String className) {
		    // Looking for the class file first avoids reflective calls when the class is absent.
		    // The trial 32-byte allocation then confirms that the API works, because a present
		    // class can still fail to allocate.
		    String classPath = className.replace('.', '/') + ".class";
		    boolean classIsAvailable = Thread.currentThread().getContextClassLoader().getResource(classPath) != null;
		    if (classIsAvailable) {
		        try  {
		        	try (ScopedSegment segment = createJava21Segment(32)) {
		        		return true;
		        	}
		        } catch (Exception e) {
		            return false;
		        }
		    }
		    return false;
		}

	    public static void logClassInfo(boolean hasDebugArguments) {
	        if (hasDebugArguments) {
	            if (IS_JAVA_21_AVAILABLE) {
	                LOG.log(Level.INFO, "Using java.lang.foreign.Arena");
	            } else {
	                LOG.log(Level.INFO, "java.lang.foreign.Arena is not available, using fallback.");
	            }
	        }
	    }

	    public static class ScopedSegment extends Bytes implements AutoCloseable {
	        private final Object scope;
	        private final Object segment;
	        private final ByteBuffer byteBuffer;
	        private final Runnable cleaner;

	        ScopedSegment(Object scope, Object segment, ByteBuffer byteBuffer, Runnable cleaner) {
	            this.scope = scope;
	            this.segment = segment;
	            this.byteBuffer = byteBuffer;
	            this.cleaner = cleaner;
	        }

	        @Override
	        public ByteBuffer byteBuffer() {
	            return byteBuffer;
	        }

	        @Override
	        public void close() {
	            // An Arena scope is closed, which frees its segment; otherwise the cleaner, when
	            // present, frees the direct buffer. Either way the buffer must not be read after
	            // close.
	            if (scope != null && scope instanceof AutoCloseable) {
	                // Java 21+ path
	                try {
	                    ((AutoCloseable) scope).close();
	                } catch (Exception e) {
	                    throw new RuntimeException("Failed to close scope", e);
	                }
	            } else if (cleaner != null) {
	                // Unsafe path
	                cleaner.run();
	            }
	        }
	    }
	}


	private static Bytes bytes(SubRange subRange, Path file) throws IOException {
		// Read the range into its own buffer instead of mapping the file
		try (FileChannel fc = FileChannel.open(file, StandardOpenOption.READ)) {
			// Each range gets a new buffer of exactly size bytes, independent of other ranges of
			// the same file.
			final ScopedSegmentFactory.ScopedSegment directSegment = ScopedSegmentFactory
                    .createScopedSegment(subRange.size);
			final ByteBuffer direct = directSegment.byteBuffer();
			// The channel, not the buffer, is positioned, so the read starts at the range's offset
			// in the file. For offset 100 and size 20, file bytes from 100 onward fill buffer
			// indexes 0 to 19.
			fc.position(subRange.offset);
			fc.read(direct);
			// Flip sets the limit to the number of bytes read and the position to zero, so size()
			// reports what was read and reads start at the range's first byte.
			direct.flip();
			return directSegment;
		}
	}

	private static ByteBuffer order(ByteOrder byteOrder, ByteBuffer bytes) {
		if (bytes.order().equals(byteOrder)) {
			return bytes;
		}
		return bytes.order(byteOrder);
	}

	private static class BytesBuffer extends Bytes {

		private BytesBuffer(ByteBuffer byteBuffer) {
			this.byteBuffer = byteBuffer;
		}

		@Override
		protected ByteBuffer byteBuffer() {
			return byteBuffer;
		}

		private final ByteBuffer byteBuffer;
	}

	private static class BytesSubRange extends Bytes {

		private BytesSubRange(Bytes parent, int offset, int size) {
			this.parent = parent;
			this.offset = offset;
			this.size = size;
		}

		@Override
		protected ByteBuffer byteBuffer() {
			// Once the slice exists, this path returns it without locking.
			ByteBuffer existing = byteBuffer.get();
			if (existing == null) {
				// byte buffer not ready yet. need to protect against two threads calling this
				// at the same time the first one in wins. the second one will be discarded.
				synchronized (this) {
					// Re-checked under the lock so only one thread slices the parent. The
					// compare-and-set also runs while the lock is held, so it finds null.
					ByteBuffer doubleCheck = byteBuffer.get();
					if (doubleCheck == null) {
						ByteBuffer bytes = parent.byteBufferSubRange(offset, size);
						if (!byteBuffer.compareAndSet(null, bytes)) {
							// this is unreachable. we should always set a value so the other
							// dup threads can use
						}
					}
				}
				return byteBuffer.get();
			} else {
				return existing;
			}
		}

		private final AtomicReference<ByteBuffer> byteBuffer = new AtomicReference<>(null);
		private final int offset;
		private final Bytes parent;
		private final int size;

		/**
		 * Closing never reaches the parent; it only calls the no-op base close, and only once the
		 * slice exists.
		 */
		@Override
		public void close() {
			// only close once the byte buffer has been created
			ByteBuffer existing = byteBuffer.get();
			if (existing != null) {
				super.close();
			}
		}
	}

	private static class FileRanges implements BytesRange {

		private FileRanges(Path file) {
			this.file = file;
		}

		@Override
		public Bytes subRange(int offset, int size) {
			try {
				// Ranges are cached by offset and size together. The same pair returns the same
				// Bytes, while a different size at the same offset reads the file again.
				SubRange subRange = new SubRange(offset, size);
				Bytes bytes = ranges.get(subRange);
				if (bytes == null) {
					bytes = Bytes.bytes(subRange, file);
					// When two threads read the same range at once, the later buffer is closed and
					// the cached one is returned.
					Bytes existing = ranges.putIfAbsent(subRange, bytes);
					if (existing != null) {
						// Another thread cached this range first; release ours and use theirs.
						Bytes.close(bytes);
						bytes = existing;
					}
				}
				return bytes;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Entries are only ever added here; this class has no path that removes or closes them.
		 */
		private final ConcurrentMap<SubRange, Bytes> ranges = new ConcurrentHashMap<>();
		private final Path file;
	}

	private abstract static class HexDump {

		public static String dump(byte[] bytes) {
			try {
				return dump(new ByteArrayInputStream(bytes));
			} catch (IOException e) {
				LOG.log(Level.WARNING, e.getMessage(), e);
				return "";
			}
		}

		public static String dump(InputStream bytes) throws IOException {
			StringBuilder text = new StringBuilder();
			byte[] buf = new byte[BYTES_PER_LINE];
			// Reads up to 16 bytes per line. The buffer is zeroed after each line, so a short
			// final read is padded with 00 bytes shown as dots.
			for (int read = bytes.read(buf); read != -1; read = bytes.read(buf)) {
				String hex = encode(buf);
				text.append(hex);
				text.append(ascii(buf));
				Arrays.fill(buf, (byte) 0);
				text.append('\n');
			}
			return text.toString();
		}

		private static String ascii(byte[] bytes) {
			char[] chars = new char[bytes.length];
			Arrays.fill(chars, '.');
			for (int i = 0; i < bytes.length; i++) {
				byte b = bytes[i];
				// Printable ASCII from 32 to 126 is shown as is; every other byte, including
				// negative ones, stays a dot.
				if (b >= 32 && b <= 126) {
					chars[i] = (char) b;
				}
			}
			return new String(chars);
		}

		private static String encode(byte[] bytes) {
			// Each byte takes three characters, plus one extra space after every fourth byte: 16
			// bytes need 48 + 4 = 52 characters.
			char[] chars = new char[3 * bytes.length + bytes.length / SPACER];
			for (int i = 0, j = 0; i < bytes.length; i++, j++) {
				// Masking with 0xF0 before the unsigned shift keeps a negative byte such as -1
				// mapping to the digits F and F.
				chars[j] = HEX_CHARS[(bytes[i] & 0xF0) >>> 4];
				chars[++j] = HEX_CHARS[(bytes[i] & 0x0F)];
				chars[++j] = ' ';
				if (isDivisible(i + 1, SPACER)) {
					chars[++j] = ' ';
				}
			}
			return new String(chars);
		}

		private static boolean isDivisible(int index, int divsor) {
			return index != 0 && index % divsor == 0;
		}

		private static final int SPACER = 4;
		private static final int BYTES_PER_LINE = 16;
		private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
	}

	private static class MappedBytes extends Bytes {

		/**
		 * Any failure to open or map the file becomes an IllegalStateException.
		 */
		private MappedBytes(Path file) {
			this.file = file;
			try {
				this.fc = FileChannel.open(file, StandardOpenOption.READ);
				this.byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Closing the channel does not unmap the buffer, which stays readable until it is garbage
		 * collected; close errors are only logged at FINE.
		 */
		@Override
		public void close() {
			try {
				super.close();
				if (fc != null) {
					fc.close();
				}
			} catch (IOException e) {
				LOG.log(Level.FINE, e.getMessage(), e);
			}
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append(file.toAbsolutePath());
			b.append("\n");
			b.append(super.toString());
			return b.toString();
		}

		@Override
		protected ByteBuffer byteBuffer() {
			return byteBuffer;
		}

		private final MappedByteBuffer byteBuffer;
		private final Path file;
		private final FileChannel fc;
	}

	private static class SharedBytes extends Bytes {

		/**
		 * The duplicate has its own position and limit but shares content with the target. Closing
		 * the share leaves the target open.
		 */
		SharedBytes(Bytes target) {
			this.target = target.byteBuffer().duplicate();
		}

		@Override
		public void close() {
			// no-op handle same as a ByteBuffer.
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("size: " + size());
			b.append(" position: " + position());
			b.append("\n");
			ByteBuffer byteBuffer = byteBuffer();
			int length = byteBuffer.limit();
			if (byteBuffer.hasArray()) {
				byte[] buf = byteBuffer.array();
				int offset = byteBuffer.arrayOffset();
				b.append("arrayOffset:" + offset);
				b.append("\n");
				buf = Arrays.copyOfRange(buf, offset, offset + length);
				b.append(HexDump.dump(buf));
			}
			return b.toString();

		}

		@Override
		protected ByteBuffer byteBuffer() {
			return target;
		}

		private final ByteBuffer target;
	}

	/**
	 * Key for the FileRanges cache: two instances are equal exactly when both offset and size
	 * match.
	 */
	private static final class SubRange {

		private SubRange(int offset, int size) {
			this.offset = offset;
			this.size = size;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			SubRange other = (SubRange) obj;
			if (offset != other.offset) {
				return false;
			}
			if (size != other.size) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + offset;
			result = prime * result + size;
			return result;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("SubRange [offset=");
			builder.append(offset);
			builder.append(", size=");
			builder.append(size);
			builder.append("]");
			return builder.toString();
		}

		private final int offset;
		private final int size;
	}

	private static final Logger LOG = Logger.getLogger(Bytes.class.getName());
}
