// Stands in for the APEXlang compiler library's oracle.apexlang.core.APEXLangCompilationResult: what
// compiling an application gives: its errors and warnings, the components read, and the PL/SQL that
// installs it. The stand-in writes no install script: its PL/SQL output is empty.
package oracle.apexlang.core;

import java.util.Collection;

public class APEXLangCompilationResult {
    private final APEXLangSyntaxError[] errors;
    private final APEXLangWarning[] warnings;
    private final Collection<Component> components;

    public APEXLangCompilationResult(APEXLangSyntaxError[] errors, APEXLangWarning[] warnings, Collection<Component> components) {
        this.errors = errors;
        this.warnings = warnings;
        this.components = components;
    }

    public APEXLangSyntaxError[] getErrors() {
        return errors;
    }

    public APEXLangWarning[] getWarnings() {
        return warnings;
    }

    /**
     * @return every component read, nested ones included
     */
    public Collection<Component> getComponentsParameters() {
        return components;
    }

    public String getPlsqlOutput() {
        return "";
    }
}
