package oracle.dbtools.crest.model.design.storage;

/**
 * The method proxies of a physical model.
 */
public class MethodProxySet extends RelationalObjectProxySet {
}
