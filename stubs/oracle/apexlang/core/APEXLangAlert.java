// Stands in for the APEXlang compiler library's oracle.apexlang.core.APEXLangAlert: a message of the
// compiler about a place in a source file.
package oracle.apexlang.core;

public class APEXLangAlert {
    private final String filename;
    private final int line;
    private final int column;
    private final String msg;

    public APEXLangAlert(String filename, int line, int column, String msg) {
        this.filename = filename;
        this.line = line;
        this.column = column;
        this.msg = msg;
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
}
