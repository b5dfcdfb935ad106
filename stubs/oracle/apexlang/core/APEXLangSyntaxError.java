// Stands in for the APEXlang compiler library's oracle.apexlang.core.APEXLangSyntaxError: an error the
// compiler found in a source file, and its kind.
package oracle.apexlang.core;

public class APEXLangSyntaxError extends APEXLangAlert {
    private final ErrorType errorType;

    public APEXLangSyntaxError(String filename, int line, int column, String msg, String offendingSymbol, ErrorType errorType) {
        super(filename, line, column, msg, offendingSymbol);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /** The kinds of error: the text cannot be read, or a value is wrong, or in the wrong case. */
    public enum ErrorType {
        SYNTAX, VALUE, VALUE_NOT_LOWERCASE, VALUE_NOT_UPPERCASE
    }
}
