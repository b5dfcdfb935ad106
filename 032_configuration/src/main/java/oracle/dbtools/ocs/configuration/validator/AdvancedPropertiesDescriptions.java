/*
 * Holds the list that Jackson fills from the JSON "items" array; BaseConfigValidator loads it once
 * and searches the list by key.
 */
package oracle.dbtools.ocs.configuration.validator;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AdvancedPropertiesDescriptions {
    @JsonProperty("items")
    private List<AdvancedPropertiesDescription> items;

    public List<AdvancedPropertiesDescription> getItems() {
        return items;
    }

    public void setItems(List<AdvancedPropertiesDescription> items) {
        this.items = items;
    }
}
