/*
 * Wraps the identifier that oracle.dbtools.util.SqlId computes from query text, and returns null
 * for anything that is not a query or has no text.
 */
package oracle.dbtools.syntax.server.common.bridge.scripts;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.syntax.utils.core.identifiers.Identifier;

public final class SqlId extends Identifier.Base {

    private SqlId(CharSequence id) {
        super(id);
    }

    private static boolean isQuery(StatementType type) {
        return StatementType.QUERY == type;
    }

    /**
     * A null command, or one whose StatementType is not QUERY, gives null; only queries have their
     * SQL converted.
     */
    public static SqlId of(ISQLCommand command) {
        if(command == null)
        {
            return null;
        }
        if (isQuery(StatementType.of(command))) {
            return SqlId.of(command.getSql());
        }
        return null;
    }

    public static SqlId of(CharSequence text) {
        return of(StatementType.QUERY, text);
    }

    /**
     * Any failure in the conversion is rethrown as IllegalStateException. Text passed to
     * of(CharSequence) is always treated as a query.
     */
    public static SqlId of(StatementType type, CharSequence text) {
        if (isQuery(type) && text != null) {
            try {
                var id = oracle.dbtools.util.SqlId.stmt2sqlid(text.toString());
                return new SqlId(id);
            } catch( Exception exception ) {
                throw new IllegalStateException(exception);
            }
        } else {
            return null;
        }
    }

    /**
     * Prints the id computed for the first argument.
     */
    public static void main(String[] args) {
        var sql = args[0];
        var id = SqlId.of(sql);
        System.out.println(id);
    }
}
