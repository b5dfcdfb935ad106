package oracle.dbtools.cmdline;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Container for prompt Options, which consists of the message (display) and Key-Value pairs associated
 * to that specific option.
 * 
 */
public class PromptOptions {

  /**
   * Holds one choice: its display message and the settings returned when it is picked.
   */
  public static class Builder {
 
    public PromptOptions build() {
      // Without a call to options(), the settings stay null and getOptions returns null.
      return new PromptOptions(message, keyValueMap);
    }

    // set the options based on the key-value pair properties
    public Builder options(SecureConfiguration keyValueProps) {
      // Each call replaces settings from an earlier call.
      keyValueMap = ConfigurationMap.builder().add(keyValueProps).build();
      return this;
    }
    // set the message associated to the option
    public Builder message(Translatable translationMessage) {
      message = translationMessage;
      return this;
    }
    
    private Translatable message;
    private SecureConfiguration keyValueMap;
  }
  
  public static Builder builder() {
   return new Builder();
  }

  // get the message associated with the option
  public Translatable getMessage() {
    return message;
  }
  // get the option key-values
  public SecureConfiguration getOptions() {
    return this.keyValueMap;
  }


  private PromptOptions(Translatable translationMessage, SecureConfiguration keyValueMap) {
    this.message = translationMessage;
    this.keyValueMap = keyValueMap;
  }
    
  private final Translatable  message;
  private final SecureConfiguration keyValueMap;
}
