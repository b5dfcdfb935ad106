/*
 * Runs compiled output as a script on a JDBC connection and ends the work with a commit or a
 * rollback. importResult passes the compilation result's PL/SQL text to executePLSQL and turns a
 * failure into a syntax error. executePLSQL wraps the script between calls that clear and apply
 * install overrides, configures the ScriptRunnerContext, adds the overrides as bind variables,
 * runs the script and reads the context's error flag. The connection, context and overrides are
 * held for the importer's lifetime, so context properties and binds set by one call remain for the
 * next.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import oracle.apexlang.APEXLangCompiler;
import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;

public class APEXLangImporter {

    final Connection conn;

    final ScriptRunnerContext ctx;

    final APEXApplicationInstallOverrides overrides;

    public APEXLangImporter(Connection conn, ScriptRunnerContext ctx, APEXApplicationInstallOverrides overrides) {
        this.conn = conn;
        this.ctx = ctx;
        this.overrides = overrides;
    }

    /**
     * Returns null on success; an SQLException's message is parsed into an APEXLangSyntaxError
     * instead of propagating, while IOException still propagates.
     */
    public APEXLangSyntaxError importResult(APEXLangCompilationResult result) throws IOException {
        try {
            executePLSQL(result.getPlsqlOutput());
            return null;
        } catch (SQLException e) {
            return APEXLangCompiler.parsePLSQLError(e.getMessage());
        }
    }

    /**
     * Executes PLSQL and returns its output, or throws an SQLException if an error occurred
     */
    public String executePLSQL(String plSQL) throws SQLException, IOException {
        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
             BufferedOutputStream bufferedStream = new BufferedOutputStream(byteStream)) {
            String encoding = ScriptRunnerContext.getOutputEncoding();

            String clearOverridesPLSQL = overrides.getClearOverridePLSQL(conn);
            String overridePLSQL = overrides.generateOverridePLSQL(conn);
            // Order is clear, apply overrides, script, clear again, so the overrides are active
            // only around this script; e.g. with clear C, overrides O and script S the runner
            // receives C+O+S+C.
            String executionPLSQL = clearOverridesPLSQL + overridePLSQL + plSQL + clearOverridesPLSQL;

            ScriptExecutor runner = new ScriptExecutor(executionPLSQL, conn);

            ctx.putProperty("output_stream_wrapper",
                    new WrapListenBufferOutputStream(new BufferedOutputStream(System.out)));
            ctx.putProperty("SQLBLANKLINES", "ON");
            // Tested on the combined text, so it depends on how the trailing clear PL/SQL ends
            // rather than on plSQL itself.
            if (executionPLSQL.endsWith("/")) {
                ctx.putProperty("script.runner.isslashstatement", "true");
            }

            for (Map.Entry<String, Object> entry : overrides.getOverrideMap().entrySet()) {
                ctx.addBind(entry.getKey(), entry.getValue().toString());
            }

            runner.setScriptRunnerContext(ctx);
            runner.setOut(bufferedStream);
            runner.run();
            // Flushing first is required; bytes still held in the buffered stream would otherwise
            // be missing from outputStr.
            bufferedStream.flush();
            String outputStr = byteStream.toString(encoding);

            Boolean errorHappened = (Boolean) ctx.getProperty("sqldev.error");
            if (errorHappened) {
                // Rolls back before throwing, so this script's work is not left pending on the
                // connection.
                conn.rollback();
                if (!outputStr.isEmpty()) { // SQLPLUS ERROR
                    throw new SQLException(outputStr.trim());
                } else { // SQLDeveloper ERROR
                    throw new SQLException((String) runner.getScriptRunnerContext()
                            .getProperty("sqldev.last.err.message.forsqlcode"));
                }
            } else {
                conn.commit();
            }
            return outputStr;
        }
    }
}
