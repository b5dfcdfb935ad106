package oracle.dbtools.injector.impl;

/**
 * Order in which the keys of a {@link __MultiMap} are kept.
 */
enum Ordering
{
    /** keys in the order they were first added */
    INSERTION,
    /** keys sorted by the map's comparator, or their natural order */
    SORTED;
}
