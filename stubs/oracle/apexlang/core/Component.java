// Stands in for the APEXlang compiler library's oracle.apexlang.core.Component: a component of an
// application declared in a source file: its type, file, parent, span (to its closing parenthesis),
// its property values by property id and its group blocks.
package oracle.apexlang.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.apexlang.metametadata.ComponentType;

public class Component {
    private final ComponentType componentType;
    private final String typeId;
    private final String filename;
    private final Component parent;
    private final Map<String, ComponentParameter> parameters = new LinkedHashMap<>();
    private final List<ComponentGroup> componentGroups = new ArrayList<>();
    private Range range;

    public Component(ComponentType componentType, String typeId, String filename, Component parent) {
        this.componentType = componentType;
        this.typeId = typeId;
        this.filename = filename;
        this.parent = parent;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getFilename() {
        return filename;
    }

    public Component getParent() {
        return parent;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    /**
     * @return the property values by property id, the map itself
     */
    public Map<String, ComponentParameter> getParameters() {
        return parameters;
    }

    /**
     * @return the group blocks, the list itself
     */
    public List<ComponentGroup> getComponentGroups() {
        return componentGroups;
    }

    /**
     * @return the components declared elsewhere that make up this one with it; none here
     */
    public List<Component> getRelatedComponentsFound() {
        return List.of();
    }

    public String getExternalIdentifierPropertyId() {
        return componentType.getExternalIdentifierPropertyId();
    }

    /**
     * @return the identifier written after the type's name, or null
     */
    public String getExternalIdentifier() {
        ComponentParameter id = parameters.get(getExternalIdentifierPropertyId());
        return id == null ? null : id.getValue();
    }
}
