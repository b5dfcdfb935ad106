/*
 * Gathers helpers shared by the BAAS servlets: Project loads one project's settings from the
 * database and exposes them, Request parses and checks incoming requests against database calls,
 * and Response writes JSON or streamed bodies back to the client. Most database work runs
 * anonymous PL/SQL blocks built as strings, binds parameters by position, and usually reads back
 * an integer status, where 200 means success, together with a JSON text payload. Failures are
 * mostly logged and turned into null or false rather than thrown, so callers must check results.
 * validateBearerToken checks a JWT's HMAC-SHA256 signature locally, without the database.
 */
package oracle.dbtools.baas;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Utility functions that are common to the project
 */
public class BAAS {

	/**
	 * Holds the information associated with a BAAS project.
	 */
	public static class Project {
		/**
		 * Connection used by every query the project issues; nothing in this class closes it.
		 */
		private final Connection conn;
		private final Log log;
		/**
		 * Parsed JSON from the project lookup, or null when the lookup failed; every getX accessor
		 * reads from it, so checkAccess must be true before calling them.
		 */
		private final JsonObject projectInfo;

		public Project(Connection conn, Log log, String projectId) {
			this.conn = conn;
			this.log = log;
			this.projectInfo = this.init(projectId);
		}

		/**
		 * Runs the block from buildPLSQLBlock with the project id bound to the first placeholder,
		 * the status read from the second and the JSON text from the third. Any status other than
		 * 200, including the not-found branch, is raised as an SQLException so the single catch
		 * logs it and returns null.
		 */
		private JsonObject init(String projectId) {
			try (CallableStatement stmt = conn.prepareCall(buildPLSQLBlock())) {
				stmt.setString(1, projectId);
				stmt.registerOutParameter(2, Types.INTEGER);
				stmt.registerOutParameter(3, Types.CHAR);

				stmt.execute();
				int result = stmt.getInt(2);
				if (result != 200) {
					throw new SQLException("PROJECT NOT FOUND");
				}

				JsonObject response = Json.createReader(new StringReader(stmt.getString(3))).readObject();
				return response;
			} catch (SQLException e) {
				log.warning("Fetching project details");
				log.warning(e.getMessage());
				return null;
			}
		}

		/**
		 * True only when init produced a JSON object; a denied or missing project, or any SQL
		 * error, gives false.
		 */
		public boolean checkAccess() {
			return projectInfo != null;
		}
		
		/**
		 * Looks up the project's IDCS SDK entry as JSON text and repackages four of its fields
		 * under new key names, for example domain_url becomes domainURL and clientId becomes
		 * clientID. Returns null if the query fails, finds no row or yields a null value; a stored
		 * object lacking any of the four string fields makes getString throw.
		 */
		public JsonObject getIDCSApp() {
			JsonObject res = null;
			String sqlString = "SELECT BAASSYS.DBMS_BAAS.GET_IDCS_SDK_ENTRY(?) from dual";
			String jsonString = null;
			String projectId = this.getProjectId();
			PreparedStatement statement = null;
			try {
				statement = conn.prepareStatement(sqlString);
				statement.setString(1, projectId);
				ResultSet results = statement.executeQuery();
				if (results.next()) {
					jsonString = results.getString(1);
				}
			} catch (SQLException e) {
				log.severe("Error: Fetching IDCSApp");
				log.severe(e);
			}
			if (jsonString == null) {
				return null;
			}
			JsonObject r_data = null;
			try (JsonReader jsonReader = Json.createReader(new StringReader(jsonString))) {
				r_data = jsonReader.readObject();
			}

			String domainURL = r_data.getString("domain_url");
			String clientID = r_data.getString("clientId");
			String clientSecret = r_data.getString("clientSecret");
			String selfRegistrationProfile = r_data.getString("selfRegistrationProfile");
			// Only the domain is logged; the client secret stays out of the log.
			log.fine("getIDCSApp: Credentials fetched for domain " + domainURL);

			res = Json.createObjectBuilder().add("domainURL", domainURL).add("clientID", clientID)
					.add("clientSecret", clientSecret).add("selfRegistrationProfile", selfRegistrationProfile).build();

			return res;
		}

		/**
		 * Like the other accessors, this throws if projectInfo is null or the key has no mapping.
		 */
		public String getProjectId() {
			return this.projectInfo.getString("project_id");
		}

		public String getAuthId() {
			return this.projectInfo.getString("auth_id");
		}

		public String getAuthType() {
			return this.projectInfo.getString("auth_type");
		}

		public String getObjsId() {
			return this.projectInfo.getString("objs_id");
		}

		public String getObjsType() {
			return this.projectInfo.getString("objs_type");
		}
		
		/**
		 * Calls the object-store profile procedure for this project. The JSON is parsed before the
		 * status is checked so that a failing call can surface its error text as the exception
		 * message; any failure is logged and returns null.
		 */
		public JsonObject getObjectStore() {
			try (CallableStatement stmt = conn.prepareCall(getObjectStorePLSQL())) {
				stmt.setString(1, this.getProjectId());
				stmt.registerOutParameter(2, Types.INTEGER);
				stmt.registerOutParameter(3, Types.CHAR);

				stmt.execute();
				int status = stmt.getInt(2);

				JsonObject response = Json.createReader(new StringReader(stmt.getString(3))).readObject();
				if (status != 200) {
					throw new SQLException(response.getString("error"));
				}

				return response;
			} catch (SQLException e) {
				log.severe("Error Fetching ObjectStore details!");
				log.severe(e);
				return null;
			}
		}

		public Connection getConnection() {
			return this.conn;
		}

		/**
		 * Placeholders are project id (in), status (out) and JSON text (out), in that order,
		 * matching init's bindings. On success the JSON carries the project settings read from the
		 * BAAS_PROJECT_CTX session context, which init then stores.
		 */
		private static String buildPLSQLBlock() {
			final StringBuilder sb = new StringBuilder();
			sb.append("declare\n");
			sb.append("  l_response   json_object_t := new json_object_t();\n");
			sb.append("  ret          number;\n");
			sb.append("begin\n");
			sb.append("  if(not BAASSYS.DBMS_BAAS.CHECK_PROJECT_ACCESS(?)) then\n");
			sb.append("     ret := BAASSYS.DBMS_BAAS.BAAS_NOT_FOUND;\n");
			sb.append("     l_response.put('error', 'Project Not Found');\n");
			sb.append("  else\n");
			sb.append("     ret := BAASSYS.DBMS_BAAS.BAAS_OK;\n");
			sb.append("     l_response.put('project_id', sys_context('BAAS_PROJECT_CTX', 'project_id'));\n");
			sb.append("     l_response.put('objs_id', sys_context('BAAS_PROJECT_CTX', 'default_objs'));\n");
			sb.append("     l_response.put('objs_type', sys_context('BAAS_PROJECT_CTX', 'def_objs_type'));\n");
			sb.append("     l_response.put('auth_id', sys_context('BAAS_PROJECT_CTX', 'default_auth'));\n");
			sb.append("     l_response.put('auth_type', sys_context('BAAS_PROJECT_CTX', 'def_auth_type'));\n");
			sb.append("     l_response.put('project_name', sys_context('BAAS_PROJECT_CTX', 'project_name'));\n");
			sb.append("     l_response.put('project_tag', sys_context('BAAS_PROJECT_CTX', 'project_tag'));\n");
			sb.append("     l_response.put('project_owner', sys_context('BAAS_PROJECT_CTX', 'project_owner'));\n");
			sb.append("     l_response.put('current_role', sys_context('BAAS_PROJECT_CTX', 'current_role'));\n");
			sb.append("  end if;\n\n");
			sb.append("  ? := ret;\n\n");
			sb.append("  ? := l_response.stringify;\n");
			sb.append("end;\n");
			return sb.toString();
		}


		/**
		 * Placeholders are project id (in), status (out) and JSON text (out), matching
		 * getObjectStore's bindings.
		 */
		private static String getObjectStorePLSQL() {
			final StringBuilder sb = new StringBuilder();
			sb.append("declare\n");
			sb.append("  l_response   json_object_t := new json_object_t();\n");
			sb.append("begin\n");
			sb.append("  BAASSYS.DBMS_BAAS.OBAAS_CONSOLE_GETOBJSPROFILE(?, l_response, ?);\n");
			sb.append("  ? := l_response.stringify;\n");
			sb.append("end;\n");
			return sb.toString();
		}

		/**
		 * Reads default_auth straight from the session's BAAS_PROJECT_CTX context, so the result
		 * reflects whatever project context was last set on this connection; returns null when
		 * none is set or the call fails.
		 */
		public static String getAuthIdFromCtx(Connection conn, Log log) {
			String authId = null;
			StringBuilder plsqlBlock = new StringBuilder();
			plsqlBlock.append(" declare ");
			plsqlBlock.append("   auth_id    varchar2(60); ");
			plsqlBlock.append(" begin ");
			plsqlBlock.append("   auth_id := sys_context('BAAS_PROJECT_CTX', 'default_auth'); ");
			plsqlBlock.append("   ? := auth_id; ");
			plsqlBlock.append(" end; ");

			CallableStatement stmt;
			String sqlString = plsqlBlock.toString();
			try {
				stmt = conn.prepareCall(sqlString);
				stmt.registerOutParameter(1, Types.CHAR);
				stmt.execute();
				authId = stmt.getString(1);
			} catch (SQLException e) {
				log.severe("Error: Getting AuthId from projectCtx");
				log.severe(e);
			}

			return authId;
		}

	}

	public static class Response {

		/**
		 * 64 KiB chunk size for streaming copies.
		 */
		private static final int BUFFER_SIZE = 65536;
		
		/**
		 * String.valueOf turns a null message into the text null because the JSON builder rejects
		 * null values, so onError(resp, 500, null) sends {"error":"null"}.
		 */
		public static void onError(HttpServletResponse resp, int status, String errorMsg) throws IOException {
			resp.setStatus(status);
			resp.setContentType("application/json");
			PrintWriter out = resp.getWriter();
			
			String jsonError = Json.createObjectBuilder().add("error", String.valueOf(errorMsg)).build().toString();
			out.print(jsonError);
			out.flush();
		}

		public static void onSuccess(HttpServletResponse resp, JsonObject result) throws IOException {
			resp.setContentType("application/json");
			PrintWriter out = resp.getWriter();
			out.print(result.toString());
			out.flush();
		}
		
		/**
		 * Writes the string unchanged with a JSON content type, so the caller must supply valid
		 * JSON.
		 */
		public static void onSuccess(HttpServletResponse resp, String result) throws IOException {
			resp.setContentType("application/json");
			PrintWriter out = resp.getWriter();
			out.print(result);
			out.flush();
		}
		
		/**
		 * Headers are copied before any body bytes are written, since they cannot change once the
		 * response is committed. copyTo then closes both the input stream and the response output
		 * stream.
		 */
		public static void onSuccess(HttpServletResponse resp, InputStream data, Map<String, String> headers) throws IOException {
			for(Map.Entry<String, String> header: headers.entrySet()) {
				resp.setHeader(header.getKey(), header.getValue());
			}
			resp.setHeader("Transfer-Encoding", "chunked");
			copyTo(data, resp.getOutputStream());
		}
		
		/**
		 * Copies in reads of up to 64 KiB until end of stream; closing the channels at the end
		 * also closes the streams they wrap.
		 */
		private static void copyTo(InputStream in, OutputStream out) throws IOException {
	        try (ReadableByteChannel inChannel = Channels.newChannel(in); WritableByteChannel outChannel = Channels.newChannel(out);) {
	        	ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
	        	while (inChannel.read(buffer) != -1) {
	        		buffer.flip();
	                // A channel write may take only part of the buffer, so it repeats until the
	                // chunk is drained before the buffer is cleared.
	                while (buffer.hasRemaining()) {
	                	outChannel.write(buffer);
	                }
	        		buffer.clear();
	        	}
	            buffer.flip();
	            while (buffer.hasRemaining()) {
                	outChannel.write(buffer);
                }
	        }
	    }
		
	}

	public static class Request {

		/**
		 * Parses the whole body as one JSON object; any other JSON value or malformed text makes
		 * readObject throw.
		 */
		public static JsonObject readBody(InputStream requestBody) {
			JsonReader jsonReader = Json.createReader(requestBody);
			return jsonReader.readObject();
		}

		/**
		 * Checks presence only: a key mapped to JSON null still passes, and an empty parameter
		 * list returns true.
		 */
		public static boolean checkBody(JsonObject data, String... parameters) {
			for (String parameter : parameters) {
				if (!data.containsKey(parameter)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * The key is valid only when a metadata row exists with active equal to 1. No row returns
		 * false, and an SQL error also ends as false because isActive keeps its initial 0.
		 */
		public static Boolean validApiKey(Connection conn, Log log, String apiKey) {
			String sqlString = " SELECT active  from baas_application_metadata  where app_id = ?";
			PreparedStatement statement;
			Integer isActive = 0;
			try {
				statement = conn.prepareStatement(sqlString);
				statement.setString(1, apiKey);
				ResultSet results = statement.executeQuery();
				if (!results.next()) {
					return false;
				}
				isActive = results.getInt(1);
			} catch (SQLException e) {
				log.severe("Error: Validating ApiKey: " + apiKey);
				log.severe(e.getMessage());
			}
			return isActive == 1;
		}

		/**
		 * Passes the raw Authorization header and the container's remote user to
		 * IS_VALID_CLIENT_REQUEST, and any status but 200 throws. On success it returns the auth
		 * JSON as a UTF-8 byte stream, or null when no auth object was produced, in the form
		 * applySecurityRuleForOCI accepts.
		 */
		public static InputStream getAuthIfValid(Connection conn, Log log, HttpServletRequest request) throws Exception {
			String authenticated_user = request.getRemoteUser();
			String jwt = request.getHeader("Authorization");
			
			StringBuilder plsqlBlock = new StringBuilder();
			plsqlBlock.append(" declare ");
			plsqlBlock.append("   auth    json_object_t; ");
			plsqlBlock.append("   result  pls_integer; ");
			plsqlBlock.append("   auth_t  clob := NULL; ");
			plsqlBlock.append(" begin ");
			plsqlBlock.append("   result := BAASSYS.DBMS_BAAS.IS_VALID_CLIENT_REQUEST(?, ?, auth); ");
			plsqlBlock.append("   if (auth is not null) then ");
			plsqlBlock.append("       auth_t := auth.to_Clob;");
			plsqlBlock.append("   end if; ");
			plsqlBlock.append("   ? := auth_t; ");
			plsqlBlock.append("   ? := result; ");
			plsqlBlock.append(" end; ");

			InputStream authObject = null;
			CallableStatement statement = null;
			try {
				statement = conn.prepareCall(plsqlBlock.toString());
				statement.setString(1, jwt);
				statement.setString(2, authenticated_user);
				statement.registerOutParameter(3, Types.CLOB);
				statement.registerOutParameter(4, Types.INTEGER);
				statement.execute();
				Clob auth_t = statement.getClob(3);
				Integer status = statement.getInt(4);
				if (status != 200) {
					throw new Exception("Error: Invalid token provided");
				}
				// The whole CLOB is read into memory, and its length is cast to int, so it has to
				// stay below 2^31 characters.
				authObject = auth_t == null ? null : new ByteArrayInputStream(auth_t.getSubString(1, (int) auth_t.length()).getBytes(StandardCharsets.UTF_8));
			} catch (SQLException e) {
				String errMsg = "Error: Validating Auth for Request";
				log.warning(errMsg);
				log.warning(e);
				// SQL failures are rethrown with a fixed message, so callers see the same text
				// whatever went wrong.
				throw new Exception(errMsg);
			}
			
			return authObject;
		}

		/**
		 * Returns true only when the security-rule procedure reports 200 for this path and
		 * operation. A failed rule and an SQL error both give false; the procedure's JSON reason
		 * is logged only for a failed rule.
		 */
		public static boolean applySecurityRuleForOCI(Connection conn, Log log, String objectPath, InputStream authStream, ObjectStoreOpType opType, JsonObject requestMetadata, JsonArray resourceMetadata) {
			Boolean allowedbySecRule = true;
			String reqMeta = requestMetadata == null ? null : requestMetadata.toString();
			String resMeta = resourceMetadata == null ? null : resourceMetadata.toString();
			StringBuilder plsqlBlock = new StringBuilder();
			plsqlBlock.append(" declare \n");
			plsqlBlock.append("   auth    json_object_t := NULL; \n");
			plsqlBlock.append("   req     json_object_t := NULL; \n");
			plsqlBlock.append("   res     json_array_t := NULL; \n");
			plsqlBlock.append("   result  pls_integer; \n");
			// The three CLOB binds accept null, and each JSON value is parsed only when present,
			// so missing auth, request or resource metadata reach the procedure as NULL.
			plsqlBlock.append("   auth_t  clob := ?; \n");
			plsqlBlock.append("   req_t   clob := ?; \n");
			plsqlBlock.append("   res_t   clob := ?; \n");
			plsqlBlock.append("   l_resp  json_object_t; \n");
			plsqlBlock.append("   l_proj  varchar2(100) := SYS_CONTEXT('BAAS_PROJECT_CTX', 'project_id'); \n");
			plsqlBlock.append(" begin \n");
			plsqlBlock.append("     if (auth_t is not NULL) then \n");
			plsqlBlock.append("         auth := JSON_OBJECT_T(auth_t); \n");
			plsqlBlock.append("     end if; \n");
			plsqlBlock.append("     if (req_t is not NULL) then \n");
			plsqlBlock.append("         req := JSON_OBJECT_T(req_t); \n");
			plsqlBlock.append("     end if; \n");
			plsqlBlock.append("     if (res_t is not NULL) then \n");
			plsqlBlock.append("         res := JSON_ARRAY_T(res_t); \n");
			plsqlBlock.append("     end if; \n");
			plsqlBlock.append("     BAASSYS.DBMS_BAAS.OBAAS_SECRULE_OCIOBJS(l_proj, ?, auth, req, res, ?, result, l_resp); \n");
			plsqlBlock.append("     ? := result; \n");
			plsqlBlock.append("     if(result <> BAASSYS.DBMS_BAAS.BAAS_OK) then \n");
			plsqlBlock.append("         ? := l_resp.stringify; \n");
			plsqlBlock.append("     end if; \n");
			plsqlBlock.append(" end; \n");
			
			try (CallableStatement statement = conn.prepareCall(plsqlBlock.toString());) {
				// Bind order follows the placeholders: auth, request metadata, resource metadata,
				// object path and operation code, then the status and reason outputs. The auth
				// stream is decoded as UTF-8, the same charset getAuthIfValid encodes with.
				statement.setCharacterStream(1, authStream == null ? null : new InputStreamReader(authStream, StandardCharsets.UTF_8));
				statement.setString(2, reqMeta);
				statement.setString(3, resMeta);
				statement.setString(4, objectPath);
				statement.setInt(5, opType.getValue());
				statement.registerOutParameter(6, Types.INTEGER);
				statement.registerOutParameter(7, Types.CHAR);
				statement.execute();
				Integer status = statement.getInt(6);
				if (status != 200) {
					log.info("OCI ObjectStore SecRule Failed!");
					// The block assigns the reason output only when the rule did not pass, so it
					// is read only in this branch.
					log.info(statement.getString(7));
					allowedbySecRule = false;
				}
			} catch (SQLException e) {
				String errMsg = "Error: Checking Security rule for OCI-Objectstore";
				log.warning(errMsg);
				log.warning(e);
				allowedbySecRule = false;
			}
			return allowedbySecRule;
		}

		/**
		 * Operation codes reach the security-rule procedure as the plain integers 0 through 6; the
		 * database sees these numbers, not the names or ordinals.
		 */
		public static enum ObjectStoreOpType {
			BAAS_READ_RULE(0),
			BAAS_WRITE_RULE(1),
			BAAS_LIST_RULE(2),
			BAAS_GET_RULE(3),
			BAAS_CREATE_RULE(4),
			BAAS_UPDATE_RULE(5),
			BAAS_DELETE_RULE(6);

			private final int value;

			private ObjectStoreOpType(int value) {
				this.value = value;
			}

			public int getValue() {
				return this.value;
			}
		}
	}

	/**
	 * Accepts only the exact form Bearer, one space, then a three-part token. It recomputes
	 * HMAC-SHA256 over header.payload with the UTF-8 secret, encodes it as standard padded Base64,
	 * and compares that text with the third part in constant time. Crypto exceptions return false,
	 * but a null authorization throws before the try.
	 */
	public static boolean validateBearerToken(String authorization, String secretKey) {
		String[] tokens = authorization.split(" ");
		if(tokens.length == 2 && "Bearer".equals(tokens[0])) {
			String[] jwtParts = tokens[1].split("\\.");
			if (jwtParts.length != 3) {
				return false;
			}
			String unsignedString = jwtParts[0] + "." + jwtParts[1];
	        byte[] keyBytes = secretKey.getBytes(StandardCharsets.UTF_8);
	        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "HmacSHA256");
	        
			try {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(secretKeySpec);
				byte[] dataBytes = unsignedString.getBytes(StandardCharsets.UTF_8);
		        byte[] hmacBytes = mac.doFinal(dataBytes);
		        String signature = Base64.getEncoder().encodeToString(hmacBytes);
		        return MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8), jwtParts[2].getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	

}
