/*
 * Tests Column.compare on VARCHAR2 columns. The result is 0 when the first column fits into the
 * second and -1 when it does not. A CHAR-semantics column is judged by its byte length, 300 here.
 */
package oracle.dataingest.metadata.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColumnTest {

    private static Column varchar2(int length) {
        return new Column("NAME", "VARCHAR2", length, length, null, null, "BYTE", 1, true, false, length);
    }

    @Test
    void varchar2FitsOnlyIntoAWideEnoughColumn() {
        assertEquals(-1, new Column().compare(varchar2(100), varchar2(5)));
        assertEquals(0, new Column().compare(varchar2(5), varchar2(100)));
    }

    @Test
    void charSemanticsVarchar2FitsIntoAByteColumnOfItsByteLength() {
        Column chars = new Column("NAME", "VARCHAR2", 300, 100, null, null, "CHAR", 1, true, false, 300);
        assertEquals(0, new Column().compare(chars, varchar2(300)));
        assertEquals(-1, new Column().compare(chars, varchar2(299)));
    }
}
