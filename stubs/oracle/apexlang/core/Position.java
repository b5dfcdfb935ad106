// Stands in for the APEXlang compiler library's oracle.apexlang.core.Position: a place in a source
// file, its line (from 1) and character (from 0).
package oracle.apexlang.core;

public class Position {
    private final int line;
    private final int character;

    public Position(int line, int character) {
        this.line = line;
        this.character = character;
    }

    public int getLine() {
        return line;
    }

    public int getCharacter() {
        return character;
    }
}
