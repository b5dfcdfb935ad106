/*
 * Binds the generic AdvancedPropertiesDeserializer to GlobalAdvancedProperties through the public
 * no-argument constructor that @JsonDeserialize needs to create it.
 */
package oracle.dbtools.ocs.configuration;

public class GlobalAdvancedPropertiesDeserializer extends AdvancedPropertiesDeserializer<GlobalAdvancedProperties> {

    public GlobalAdvancedPropertiesDeserializer()
    {
        super(GlobalAdvancedProperties.class);
    }
}
