// Stands in for the APEXlang compiler library's oracle.apexlang.APEXAppFile: the content of a file of
// an application's sources.
package oracle.apexlang;

public class APEXAppFile {
    private final String content;

    public APEXAppFile(String content) {
        this.content = content;
    }

    public String getContentString() {
        return content;
    }
}
