package oracle.dbtools.restsql;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.UnsupportedMediaTypeException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.ResponseFormatImpl;
import oracle.dbtools.rest.script.model.SQLProcessAll;
import oracle.dbtools.rest.script.model.SQLRequestImpl;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.rest.script.model.ScriptImpl;
import oracle.dbtools.restsql.input.JSONRecognizer;
import oracle.dbtools.restsql.response.JSONSQLWriter;
import oracle.dbtools.restsql.runner.SQLExecutor;

/**
 * REST-enabled SQL: runs the script a request posts, as a JSON document
 * ({@code application/json}) or as plain SQL ({@code application/sql}), over the schema's
 * connection, and answers with the results as JSON.
 */
@Dispatches(@PathTemplate(value = "/_/sql", methods = "POST", requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ResourceModules"))
@EnabledBy(SQLDependencies.ACTIVE_FLAG)
@Provides
public class SQLServlet extends HttpServlet {

	@Inject
	public SQLServlet(SQLDependencies sqlDeps) {
		this.sqlDeps = sqlDeps;
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String contentType = request.getContentType();
		Script script;
		if (contentType != null && contentType.startsWith(CONTENT_TYPE_JSON)) {
			script = new JSONRecognizer(request.getReader(), sqlDeps, request).getScript();
		} else if (contentType != null && contentType.startsWith(CONTENT_TYPE_SQL)) {
			String text = StreamCopy.string(request.getInputStream());
			script = new ScriptImpl.Builder()
					.addSQLProcess(new SQLProcessAll.Builder()
							.addSQLRequest(new SQLRequestImpl.Builder(sqlDeps, java.util.List.of(text)).build()).build())
					.build();
		} else {
			throw new UnsupportedMediaTypeException(Reason.reason("request", ERROR_CONTENT_TYPE_NOT_ACCEPTED));
		}
		response.setContentType(CONTENT_TYPE_JSON);
		new SQLExecutor(sqlDeps).executeScript(script,
				new JSONSQLWriter(request, response, sqlDeps, new ResponseFormatImpl.Builder().build()), request, response);
	}

	/**
	 * Why a request whose body is neither JSON nor SQL is refused.
	 */
	public static final TranslatableMessage ERROR_CONTENT_TYPE_NOT_ACCEPTED = SQLMessages
			.from("ERROR_CONTENT_TYPE_NOT_ACCEPTED");

	private static final String CONTENT_TYPE_JSON = "application/json";
	private static final String CONTENT_TYPE_SQL = "application/sql";
	private static final long serialVersionUID = 1L;

	private final transient SQLDependencies sqlDeps;
}
