package oracle.dbtools.crest.model.design.storage;

/**
 * The type element proxies of a physical model.
 */
public class TypeElementProxySet extends RelationalObjectProxySet {
}
