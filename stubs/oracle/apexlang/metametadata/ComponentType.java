// Stands in for the APEXlang compiler library's oracle.apexlang.metametadata.ComponentType: a kind of
// component ("page", "region"): its name, the file it is written in when it has its own, the type of
// its parent, the property that identifies it, and the properties it may have.
package oracle.apexlang.metametadata;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComponentType {
    private final Name name;
    private final Title title;
    private final String filePath;
    private final Parent parent;
    private final String externalIdentifierPropertyId;
    private final Map<String, ComponentProperty> properties = new LinkedHashMap<>();

    ComponentType(String name, String title, String filePath, String parentTypeId, String externalIdentifierPropertyId) {
        this.name = new Name(name);
        this.title = new Title(Map.of("en", title));
        this.filePath = filePath;
        this.parent = parentTypeId == null ? null : new Parent(parentTypeId);
        this.externalIdentifierPropertyId = externalIdentifierPropertyId;
    }

    public Name getName() {
        return name;
    }

    public Title getTitle() {
        return title;
    }

    /**
     * @return the path of the file a component of this type is written in, relative to the
     *         application's root, or null when it is written inside its parent
     */
    public String getFilePath() {
        return filePath;
    }

    public Parent getParent() {
        return parent;
    }

    /**
     * @return the properties of this type by property id, in the order they are declared
     */
    public Map<String, ComponentProperty> getProperties() {
        return properties;
    }

    /**
     * @return the id of the property written after the type's name, as in "page 1 ("
     */
    public String getExternalIdentifierPropertyId() {
        return externalIdentifierPropertyId;
    }

    /** The name of the type as it is written in the source. */
    public static class Name {
        private final String singular;

        Name(String singular) {
            this.singular = singular;
        }

        public String getSingular() {
            return singular;
        }
    }

    /** The title of the type, by language. */
    public static class Title {
        private final Map<String, String> singular;

        Title(Map<String, String> singular) {
            this.singular = singular;
        }

        public Map<String, String> getSingular() {
            return singular;
        }
    }

    /** The type of a component's parent. */
    public static class Parent {
        private final String componentTypeId;

        Parent(String componentTypeId) {
            this.componentTypeId = componentTypeId;
        }

        public String getComponentTypeId() {
            return componentTypeId;
        }
    }

    /** A property of this type. */
    public static class ComponentProperty {
        private final String propertyName;
        private final boolean required;

        ComponentProperty(String propertyName, boolean required) {
            this.propertyName = propertyName;
            this.required = required;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public boolean isRequired() {
            return required;
        }

        /**
         * @return the properties whose values this one depends on; none here
         */
        public Parents[] getParents() {
            return new Parents[0];
        }
    }

    /** A property another one depends on. */
    public static class Parents {
        private String propertyId;

        public String getPropertyId() {
            return propertyId;
        }
    }
}
