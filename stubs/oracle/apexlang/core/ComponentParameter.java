// Stands in for the APEXlang compiler library's oracle.apexlang.core.ComponentParameter: a property
// value given to a component in a source file, with the spans of the whole, of its key and of its
// value, and where it starts (line from 1, column from 0).
package oracle.apexlang.core;

import oracle.apexlang.metametadata.Property;

public class ComponentParameter {
    private final Component component;
    private final Property property;
    private final String value;
    private final Range range;
    private final Range keyRange;
    private final Range valueRange;
    private final int line;
    private final int column;
    private final boolean externalIdentifier;
    private final boolean implicitGroup;

    public ComponentParameter(Component component, Property property, String value, Range keyRange, Range valueRange,
            int line, int column, boolean externalIdentifier, boolean implicitGroup) {
        this.component = component;
        this.property = property;
        this.value = value;
        this.range = new Range(keyRange.getStart(), valueRange.getEnd());
        this.keyRange = keyRange;
        this.valueRange = valueRange;
        this.line = line;
        this.column = column;
        this.externalIdentifier = externalIdentifier;
        this.implicitGroup = implicitGroup;
    }

    public Component getComponent() {
        return component;
    }

    public Property getProperty() {
        return property;
    }

    /**
     * @return the value: unquoted, a reference without its "@", embedded code without its fences
     */
    public String getValue() {
        return value;
    }

    public Range getRange() {
        return range;
    }

    public Range getKeyRange() {
        return keyRange;
    }

    public Range getValueRange() {
        return valueRange;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    /**
     * @return true for a value written in the source, always the case here
     */
    public boolean isInSource() {
        return true;
    }

    /**
     * @return true for the identifier written after the component type's name
     */
    public boolean isExternalIdentifier() {
        return externalIdentifier;
    }

    /**
     * @return true for a value written directly in the component rather than in a group block
     */
    public boolean isImplicitGroup() {
        return implicitGroup;
    }
}
