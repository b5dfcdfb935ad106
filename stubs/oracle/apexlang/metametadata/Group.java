// Stands in for the APEXlang compiler library's oracle.apexlang.metametadata.Group: a named block
// ("source { ... }") that properties of a component are written in.
package oracle.apexlang.metametadata;

public class Group {
    private final String name;

    Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
