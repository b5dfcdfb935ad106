// Stands in for the APEXlang compiler library's oracle.apexlang.core.APEXLangCompilerContext: what the
// compiler knows of the whole application when it compiles one of its files: the components of the
// other files, which references may point at.
package oracle.apexlang.core;

import java.util.ArrayList;
import java.util.List;

public class APEXLangCompilerContext {
    private final List<Component> components = new ArrayList<>();

    /**
     * @return the components of the application, the list itself
     */
    public List<Component> getComponents() {
        return components;
    }
}
