package oracle.dbtools.crest.model.design.storage;

/**
 * The method param proxies of a physical model.
 */
public class MethodParamProxySet extends RelationalObjectProxySet {
}
