// Stands in for the APEXlang compiler library's oracle.apexlang.core.Location: a position in a given
// source file.
package oracle.apexlang.core;

public class Location {
    private final String filePath;
    private final Position position;

    public Location(String filePath, Position position) {
        this.filePath = filePath;
        this.position = position;
    }

    public String getFilePath() {
        return filePath;
    }

    public Position getPostion() {
        return position;
    }
}
