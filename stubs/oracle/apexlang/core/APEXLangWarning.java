// Stands in for the APEXlang compiler library's oracle.apexlang.core.APEXLangWarning: a warning of the
// compiler about a source file, and its kind.
package oracle.apexlang.core;

public class APEXLangWarning extends APEXLangAlert {
    private final WarningType warningType;

    public APEXLangWarning(String filename, int line, int column, String msg, String offendingSymbol, WarningType warningType) {
        super(filename, line, column, msg, offendingSymbol);
        this.warningType = warningType;
    }

    public WarningType getWarningType() {
        return warningType;
    }

    /** The kinds of warning: a file is not named after what it holds. */
    public enum WarningType {
        FILE_NAME
    }
}
