/*
 * Serves CEL security rules for one storage type of a BAAS project. A POST takes the rule text
 * from the raw body and runs it through CelMain's parse, visitor and DML stages in turn. It stops
 * at the first stage whose result map reports a status other than 200 and sends that status and
 * message as plain text. A GET lists the stored rules for a storage type as JSON, oldest first,
 * and both handlers first require a storage parameter between 1 and 3.
 */
package oracle.dbtools.baas;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.cel.CelMain;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

import org.antlr.v4.runtime.tree.ParseTree;

@Dispatches(
	{
		@PathTemplate(name = "resources", value = "/_/baas-panel/project/cel/:project_id")
	}
)
@Provides(value = HttpServletBase.class)
@EnabledBy(value = "feature.baas.enabled")
public class BAASCelServlet extends BAASOperationServlet {
	// Filters by storage type only and sorts by creation time; the columns are read back by name.
	private static final String BAAS_CEL_METADATA = "select RULE, CTIME, PUBLISH from BAAS_CEL_METADATA where STYPE = ? order by CTIME";
	private static final long serialVersionUID = -7147812646598104519L;

	@Inject
	BAASCelServlet(final Log log, final Connection conn, final PathTemplates pathTemplates) {
		super(conn, log, pathTemplates);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		PrintWriter pw = resp.getWriter();
		log.fine("BAASCelServlet doPost");

		if(!req.getParameterMap().containsKey("storage")){
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			pw.write("request should contain key 'storage'");
			return;
		}

		// storage must be the only parameter, so ?storage=2&x=1 is rejected with a reported count
		// of 2.
		if(req.getParameterMap().size() != 1){
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			pw.write("there are " + req.getParameterMap().size() + " request parameter(s). (should be 1)");
			return;
		}
		
		PathTemplateMatch matched = pathTemplates.matchedTemplate(req);
        String projectId = matched.parameters().get("project_id");

		String stypeStr = req.getParameter("storage");

		// Digits only, so signs, spaces and decimals such as -1 or 2.0 fail here before parseInt
		// runs.
		if(!stypeStr.matches("\\d+")){
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			pw.write("storage " + stypeStr + " can not be converted to positive number");
			return;
		}

		int stype = Integer.parseInt(stypeStr);

		if(!(stype >= 1 && stype <=3)){
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			pw.write("storage " + stype + " is not in valid range [1, 3]");
			return;
		}

		// Reads the body one byte per char, so only single-byte text survives intact.
		ServletInputStream in_f = req.getInputStream();
		int i = in_f.read();
		StringBuilder sb = new StringBuilder();
		while (i != -1) {
		   sb.append((char)i);
		   i = in_f.read();
		}

		String celStr = sb.toString();

		CelMain myCel = new CelMain();
		HashMap<String,Object> m = myCel.runParser(celStr);
		// Each stage returns a map holding status and msg, and its output (the parse tree, then
		// path2actionObj) moves on to the next stage only after a 200.
		if((Integer)m.get("status") != 200) {
			resp.setStatus((Integer)m.get("status"));
			pw.append((String)m.get("msg"));
			return;
		}
		boolean dml_via_sqlstmt = false;
		boolean validate_request_resource = false;

		m = myCel.runVisitors((ParseTree)m.get("tree"), stype, dml_via_sqlstmt, validate_request_resource, log);

		if((Integer)m.get("status") != 200) {
			resp.setStatus((Integer)m.get("status"));
			pw.append((String)m.get("msg"));
			return;
		}
		// execDMLs receives the project id from the URL and the original rule text along with the
		// actions built by the visitors.
		m = myCel.execDMLs(conn, projectId, stype, (HashMap) m.get("path2actionObj"), celStr, log);

		if((Integer)m.get("status") != 200) {
			resp.setStatus((Integer)m.get("status"));
			pw.append((String)m.get("msg"));
			return;
		}
		// Success sends 200 with an empty body.
		resp.setStatus(HttpServletResponse.SC_OK);
    }

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		log.fine("BAASCelServlet doGet");
		PrintWriter pw = resp.getWriter();

		if(!req.getParameterMap().containsKey("storage")){
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			pw.write("request should contain key 'storage'");
			return;
		}

		// A parse failure and a value outside 1 to 3 both fall into the same 400 reply.
		int storage;
		try {
			String strStype = req.getParameter("storage");
			storage = Integer.parseInt(strStype);
			if (storage > 3 || storage < 1 ) {
				throw new Exception("Invalid storage option!");
			}
		} catch(Exception e) {
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			pw.write("request should contain 'storage' as: 1 or 2");
			return;
		}

		try (PreparedStatement stmt = conn.prepareStatement(BAAS_CEL_METADATA)) {
			stmt.setInt(1, storage);

			JsonArrayBuilder resBuilder = Json.createArrayBuilder();
			try (ResultSet rs = stmt.executeQuery();) {
				while (rs.next()) {
					String rule = rs.getString("RULE");
					int publish = rs.getInt("PUBLISH");
					Timestamp created = rs.getTimestamp("CTIME");
					
					// created_at uses Timestamp.toString, the JDBC timestamp escape format with
					// fractional seconds, and publish is sent as a JSON number.
					resBuilder.add(
						Json.createObjectBuilder()
							.add("rule", rule)
							.add("created_at", created.toString())
							.add("publish", publish)
					);
				}
			}

			JsonObject finalRes = Json.createObjectBuilder().add("rules", resBuilder).build();
			BAAS.Response.onSuccess(resp, finalRes);
		} catch (SQLException e) {
			// SQL errors return 500 with the driver's message inside a JSON error object.
			BAAS.Response.onError(resp, 500, e.getMessage());
		}
	}
}
