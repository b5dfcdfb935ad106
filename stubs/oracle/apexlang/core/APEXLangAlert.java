// Stands in for the APEXlang compiler library's oracle.apexlang.core.APEXLangAlert: a message of the
// compiler about a place in a source file: the file, the line (from 1), the column (from 0), and the
// text at fault.
package oracle.apexlang.core;

public class APEXLangAlert {
    private final String filename;
    private final int line;
    private final int column;
    private final String msg;
    private final String offendingSymbol;

    public APEXLangAlert(String filename, int line, int column, String msg, String offendingSymbol) {
        this.filename = filename;
        this.line = line;
        this.column = column;
        this.msg = msg;
        this.offendingSymbol = offendingSymbol == null ? "" : offendingSymbol;
    }

    public String getFilename() {
        return filename;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public String getMsg() {
        return msg;
    }

    public String getOffendingSymbol() {
        return offendingSymbol;
    }
}
