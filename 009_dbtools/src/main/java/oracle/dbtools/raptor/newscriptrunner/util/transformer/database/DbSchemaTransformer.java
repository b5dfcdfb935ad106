/*
 * Checks a schema name by querying all_users on the session's connection for a row with exactly
 * that username.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Messages;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * The name of a schema of the connected database, as given. Without a connection the name cannot
 * be checked and is taken as it is.
 */
public class DbSchemaTransformer implements Transformer<String, String> {

    /**
     * The username is compared as stored, with no case folding, so a name typed in a different
     * case from its stored form is refused.
     */
    private static final String SQL = "select 1 from all_users where username = ?"; //$NON-NLS-1$

    @Override
    public String transform(String input, TransformContext context, Environment environment) {
        Connection conn = environment.getConnection();
        if (conn == null) {
            return input;
        }
        // try-with-resources closes the statement and the result set on every path.
        try (PreparedStatement stmt = conn.prepareStatement(SQL)) {
            stmt.setString(1, input);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return input;
                }
            }
            context.addError(MessageFormat.format(Messages.getString(Messages.Key.NO_SUCH_SCHEMA, environment.getLocale()), input));
        } catch (SQLException e) {
            context.addError(e.getMessage());
        }
        return null;
    }
}
