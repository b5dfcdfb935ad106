/*
 * Binds the generic advanced-properties deserializer to the pool-level properties type.
 */
package oracle.dbtools.ocs.configuration;

public class PoolAdvancedPropertiesDeserializer extends AdvancedPropertiesDeserializer<PoolAdvancedProperties> {
  public PoolAdvancedPropertiesDeserializer() {
    super(PoolAdvancedProperties.class);
  }
}
