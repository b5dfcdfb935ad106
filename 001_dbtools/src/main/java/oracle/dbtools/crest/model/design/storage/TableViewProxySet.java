package oracle.dbtools.crest.model.design.storage;

/**
 * The table view proxies of a physical model.
 */
public class TableViewProxySet extends RelationalObjectProxySet {
}
