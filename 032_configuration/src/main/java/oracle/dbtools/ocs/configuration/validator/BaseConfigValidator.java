/*
 * Base for validators that check string advanced properties against lists of allowed values. The
 * descriptions come from the validAdvancedProperties.json resource, which is read once when the
 * class loads and shared as a static list. validateAdvancedPropertiesListOfValues turns a
 * properties object into a map with Jackson. It looks up the description for each non-null entry
 * by key. For entries of type STRING that have a non-empty value list, it adds an error when the
 * upper-cased value is not in that list.
 */
package oracle.dbtools.ocs.configuration.validator;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.dbtools.ocs.configuration.BaseAdvancedProperties;

/**
 * Parent class that:
 * <ul>
 *     <li>Exposes <code>validateAdvancedPropertiesListOfValues</code> method</li>
 * </ul>
 *
 */
public abstract class BaseConfigValidator<T> implements ConfigValidator<T> {
   void validateAdvancedPropertiesListOfValues(BaseAdvancedProperties advancedProperties, List<String> errors){
       if (advancedProperties == null){
           return;
       }
       // Jackson converts the bean into a map keyed by its JSON property names, so those names are
       // the keys matched against the description keys.
       Map<String, Object> advancedPropertiesMap = toMap(advancedProperties);
       for (Map.Entry<String, Object> entry : advancedPropertiesMap.entrySet()) {
           if (entry.getValue() == null) {
               continue;
           }
           AdvancedPropertiesDescription advancedPropertiesDescription  =getAdvancedPropertiesDescription(entry.getKey());
           if(advancedPropertiesDescription.getDataType().equals("STRING") && advancedPropertiesDescription.getListOfValues() != null && advancedPropertiesDescription.getListOfValues().length != 0) {
               Object advancedPropertyValue = entry.getValue();
               if (advancedPropertyValue instanceof String) {
                   // Only the supplied value is upper-cased, and the list lookup is
                   // case-sensitive: "yes" is checked as "YES", so it matches only an upper-case
                   // entry in the list.
                   if(!Arrays.asList(advancedPropertiesDescription.getListOfValues()).contains(((String) advancedPropertyValue).toUpperCase())){
                       errors.add("Invalid value for: advancedProperties/" + entry.getKey());
                   }

               }

           }

       }
   }
      private  AdvancedPropertiesDescription getAdvancedPropertiesDescription(String key){
        // Linear search that returns the first description whose key is exactly equal, or null
        // when no key matches.
        return ADVANCED_PROPERTIES_DESCRIPTIONS.getItems().stream().filter(item -> item.getKey().equals(key)).findFirst().orElse(null);
    }

    private  Map<String, Object> toMap(Object object) {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.convertValue(object, Map.class);
    }


    private static  AdvancedPropertiesDescriptions getAdvancedPropertiesDescriptions(String path) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // The name is relative, so getResourceAsStream resolves it inside the package of
            // PoolConfigValidator, which is this same package.
            return mapper.readValue(PoolConfigValidator.class.getResourceAsStream(path),AdvancedPropertiesDescriptions.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Initialized once when the class loads and shared by every subclass instance.
     */
    private final static AdvancedPropertiesDescriptions ADVANCED_PROPERTIES_DESCRIPTIONS = getAdvancedPropertiesDescriptions("validAdvancedProperties.json");
}
