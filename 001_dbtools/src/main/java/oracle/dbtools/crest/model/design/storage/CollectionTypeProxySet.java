package oracle.dbtools.crest.model.design.storage;

/**
 * The collection type proxies of a physical model.
 */
public class CollectionTypeProxySet extends RelationalObjectProxySet {
}
