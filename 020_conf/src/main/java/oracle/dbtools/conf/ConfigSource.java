/*
 * Lists the explicit configuration back ends a context can pick, with UNKNOWN meaning none was
 * chosen.
 */
package oracle.dbtools.conf;

public enum ConfigSource {
  ETCD,
  REMOTE,
  UNKNOWN
}
