// Stands in for the APEXlang compiler library's oracle.apexlang.core.ComponentGroup: a group block
// written in a component ("source { ... }"), with its span and the span of its name.
package oracle.apexlang.core;

public class ComponentGroup {
    private final String name;
    private final Range range;
    private final Range nameRange;

    public ComponentGroup(String name, Range range, Range nameRange) {
        this.name = name;
        this.range = range;
        this.nameRange = nameRange;
    }

    public String getName() {
        return name;
    }

    public Range getRange() {
        return range;
    }

    public Range getNameRange() {
        return nameRange;
    }
}
