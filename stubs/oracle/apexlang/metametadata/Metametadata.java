// Stands in for the APEXlang compiler library's oracle.apexlang.metametadata.Metametadata: the model of
// the language, which component types there are and which properties, groups and property types they
// use. The stand-in knows a small application: the application itself, its pages, and their regions.
package oracle.apexlang.metametadata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.apexlang.metametadata.ComponentType.ComponentProperty;

public class Metametadata {
    private final Map<String, ComponentType> componentTypes = new LinkedHashMap<>();
    private final Map<String, Property> properties = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, PropertyType> propertyTypes = new LinkedHashMap<>();

    public Metametadata() {
        propertyTypes.put("text", new PropertyType("string", null, null, null));
        propertyTypes.put("alias", new PropertyType("string", null, null, "upper"));
        propertyTypes.put("integer", new PropertyType("integer", null, null, null));
        propertyTypes.put("yesNo", new PropertyType("boolean", null, null, null));
        propertyTypes.put("select", new PropertyType("string", null, null, null));
        propertyTypes.put("list", new PropertyType("string", null, ",", null));
        propertyTypes.put("sql", new PropertyType("string", "sql", null, null));
        propertyTypes.put("html", new PropertyType("string", "html", null, null));
        groups.put("source", new Group("source"));
        groups.put("layout", new Group("layout"));

        type("application", "Application", "application.apx", null);
        property("application", "name", "text", null, null, true);
        property("application", "alias", "alias", null, null, true);
        property("application", "version", "text", null, null, false);
        property("application", "owner", "text", null, null, false);
        property("application", "homePage", "text", null, new LOV("page"), false);

        type("page", "Page", "pages/p{id}-{alias}.apx", "application");
        property("page", "name", "text", null, null, true);
        property("page", "alias", "alias", null, null, false);
        property("page", "title", "text", null, null, false);
        property("page", "mode", "select", null, new LOV(List.of("normal", "modal")), false);

        type("region", "Region", null, "page");
        property("region", "name", "text", null, null, true);
        property("region", "type", "select", null, new LOV(List.of("static_content", "classic_report")), true);
        property("region", "cssClasses", "list", null, null, false);
        property("region", "parentRegion", "text", null, new LOV("region"), false);
        property("region", "sql", "sql", "source", null, false);
        property("region", "html", "html", "source", null, false);
        property("region", "sequence", "integer", "layout", null, false);
        property("region", "newRow", "yesNo", "layout", null, false);
    }

    /**
     * A component type; its identifier, written after its name, is its first property, "id".
     */
    private void type(String id, String title, String filePath, String parentTypeId) {
        componentTypes.put(id, new ComponentType(id, title, filePath, parentTypeId, id + ":id"));
        property(id, "id", "page".equals(id) ? "integer" : "text", null, null, true);
    }

    private void property(String typeId, String name, String type, String groupId, LOV lov, boolean required) {
        String id = typeId + ":" + name;
        properties.put(id, new Property(name, type, groupId, lov));
        componentTypes.get(typeId).getProperties().put(id, new ComponentProperty(name, required));
    }

    /**
     * @return the component types by id
     */
    public Map<String, ComponentType> getComponentTypes() {
        return componentTypes;
    }

    /**
     * @return the properties of every component type by id, such as "region:sql"
     */
    public Map<String, Property> getProperties() {
        return properties;
    }

    /**
     * @return the groups by id, which is the name they are written with
     */
    public Map<String, Group> getGroups() {
        return groups;
    }

    /**
     * @return the property types by id
     */
    public Map<String, PropertyType> getPropertyTypes() {
        return propertyTypes;
    }
}
