package oracle.dbtools.objects;

/**
 * When a property of an {@link ImmutableBean} appears in its object graph.
 */
public enum SerializationPolicy {
	/** Always, even when <code>null</code>. */
	ALWAYS,
	/** Only when it is not <code>null</code>. */
	NON_NULL,
	/** Never. */
	NEVER;
}
