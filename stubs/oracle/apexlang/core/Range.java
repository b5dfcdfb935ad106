// Stands in for the APEXlang compiler library's oracle.apexlang.core.Range: a span of a source text,
// as character offsets.
package oracle.apexlang.core;

public class Range {
    private final int start;
    private final int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
