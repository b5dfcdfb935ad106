/*
 * On startup, splits the comma-separated apex.extensions setting and registers each name with
 * ProcessorRegistry; shutdown does nothing.
 */
package oracle.dbtools.apex;

import jakarta.inject.Inject;

import oracle.dbtools.apex.hooks.ProcessorRegistry;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class ModApexLifecycle implements Lifecycle{

  private final SecureConfiguration conf;
  
  @Inject
  public ModApexLifecycle(SecureConfiguration conf) {
    this.conf = conf;
  }
  
  @Override
  public void shutdown() {
  }

  @Override
  public void startup() {
    String exts = conf.get("apex.extensions");
    // Nothing is registered when the setting is absent.
    if (exts != null) {
      ProcessorRegistry.register(Text.commaDelimited(exts));
    }
    
  }

}
