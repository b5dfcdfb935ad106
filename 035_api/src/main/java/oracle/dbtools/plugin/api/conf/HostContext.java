/*
 * Gives a host name, a filesystem path and a last-modified time.
 */
package oracle.dbtools.plugin.api.conf;

import java.nio.file.Path;

public interface HostContext {

  String host();
  Path hostPath();
  long lastModifiedTime();
}
