/*
 * Pairs a parsed configuration, null when the input was empty or failed to parse, with the error
 * messages gathered while building it.
 */
package oracle.dbtools.ocs.configuration;

import java.util.List;

public class ValidationResult {
  private OCIConfig config;
  private List<String> errors;

  public ValidationResult(OCIConfig config, List<String> errors) {
    this.config = config;
    this.errors = errors;
  }

  public OCIConfig getConfig() {
    return config;
  }

  public List<String> getErrors() {
    return errors;
  }
}
