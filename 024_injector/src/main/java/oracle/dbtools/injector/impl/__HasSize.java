/*
 * Declares size() and isEmpty() so that callers can query a count without walking the elements.
 */
package oracle.dbtools.injector.impl;

/**
 * An item whose count of elements is known without iterating it.
 */
interface __HasSize
{
    boolean isEmpty();

    int size();
}
