/*
 * Records the progress of long-running work in an osddmw_tasks table and serves that progress over
 * HTTP as JSON. Background work runs as a DMWTask. Its call() inserts a row with status
 * Processing, then runs doProcessing. Unless a cancellation has been seen, it stores the result as
 * a UTF-8 BLOB and marks the row Completed. The doGet and doDelete handlers map the name of the
 * matched path template to one of five actions: listing, single status, cancel, result download or
 * delete. They all use the Connection held by the instance. The table is created on the first
 * insert if user_tables lacks it.
 */
package oracle.dbtools.crest.servlets;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.crest.model.UpdatableStatus;
import oracle.dbtools.crest.util.GUID;
import oracle.dbtools.crest.util.string.StringUtilities;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;

/**
 * An instance serves requests with the connection, templates and logger given to its constructor.
 * The static helpers take their connection as an argument, so DMWTask and other callers use them
 * without an instance.
 */
public class StatusLogger{

	private static final long serialVersionUID = 2565820774896189263L;

	static String CT_JSON_UTF8 = "application/json;charset=UTF-8";
	/**
	 * Stored as a task's content type when addTaskStatus is called without one; it is also the
	 * initial contentType of a new TaskStatus.
	 */
	static String CT_TEXT = "text/plain;charset=UTF-8";

	PathTemplates pathTemplates;
	/**
	 * getRedirectURI cuts a request URL at the first occurrence of commonURI and appends one of
	 * the two suffixes below plus a task ID. Both suffixes therefore repeat commonURI, so the
	 * resulting link stays under the same root.
	 */
	public static String commonURI = "/_sdw/modeler/";
	public static String statusSuffix = "/_sdw/modeler/metadata/tasks/";
	public static String resultSuffix = "/_sdw/modeler/metadata/tasks/result/";

	/**
	 * One connection shared by every request this instance handles; the handlers open nothing of
	 * their own.
	 */
	Connection conn;
	Logger log;
	
	public StatusLogger(Connection conn, PathTemplates pathTemplates, Logger log) {
		this.pathTemplates = pathTemplates;
		this.conn = conn;
		this.log = log;
	}
	
	/**
	 * Dispatches on the matched template name. "meta_taks_list" writes the filtered list. On
	 * "meta_taks", the query flag cancel=true cancels the task; without it the route returns the
	 * JSON status. On "meta_taks_result", the flag delete=true removes the row; without it the
	 * route returns the stored result. A missing id sets no status on "meta_taks" but 404 on
	 * "meta_taks_result".
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response){
		String url = request.getRequestURL().toString();
		if (url.endsWith("/")){
			url = url.substring(0, url.length() - 1);
		}

		// With no match, or a match without a name, nothing is written and the response keeps the
		// container's default status.
		PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
		if (matched == null || matched.name() == null){
			return;
		}
		
		switch (matched.name()) {
		case "meta_taks_list":
			returnTaskStatusCollection(conn, request, response, url);
			break;
		case "meta_taks":{
			String id = matched.parameters().get("id");
			if (id != null && !id.isEmpty()){
				String scancel = request.getParameter("cancel");
				boolean cancel = DMWUtil.getBoolean(scancel, false);
				if (cancel){
					// A successful cancel writes no body. The status set is 404 when no row was
					// updated, which covers an unknown id.
					boolean r = setTaskCancelled(conn, id);
					if (!r){
						response.setStatus(404);
					}
				}
				else{
					// getTaskStatus yields null for an unknown id, and getTaskStatusContent turns
					// null into "". That empty string is what selects the 404 branch below.
					TaskStatus ts = getTaskStatus(conn, id);
					String cont = getTaskStatusContent(conn, ts, url);
					if (cont != null && !cont.isEmpty()){
						response.setStatus(200);
						response.setContentType(CT_JSON_UTF8);
						try {
							response.getOutputStream().print(cont);
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
					else{
						response.setStatus(404);
					}
				}
			}
			break;
		}
		case "meta_taks_result":{
			String id = matched.parameters().get("id");
			if (id != null && !id.isEmpty()){
				// On this route the flag is read from the delete parameter, although the local
				// variables keep the cancel names; true removes the whole row.
				String scancel = request.getParameter("delete");
				boolean cancel = DMWUtil.getBoolean(scancel, false);
				if (cancel){
					boolean r = deleteTask(conn, id);
					if (!r){
						response.setStatus(404);
					}
				}
				else{
					TaskStatus ts = getTaskResult(conn, id);
					// A task that is still processing or was cancelled gets no body and no
					// explicit status. Only a Completed row's result is sent, with the content
					// type stored when the task was added.
					if (ts != null && ts.isCompleted()){
						response.setContentType(ts.getContentType());
						this.returnResult(request, response, ts.getResult());
					}
				}
			}
			else{
				response.setStatus(404);
			}
			break;
		}
		}
	}

	/**
	 * Same routing as doGet but without query flags. DELETE on the task path cancels the task, and
	 * DELETE on the result path removes the row. A 404 is set when no row changed. The flags in
	 * the JSON links are therefore ignored here, so one href works for both GET and DELETE.
	 */
	protected void doDelete(HttpServletRequest request, HttpServletResponse response){
		String url = request.getRequestURL().toString();
		if (url.endsWith("/")){
			url = url.substring(0, url.length() - 1);
		}

		PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
		if (matched == null || matched.name() == null){
			return;
		}
		
		switch (matched.name()) {
		case "meta_taks":{
			String id = matched.parameters().get("id");
			if (id != null && !id.isEmpty()){
				boolean r = setTaskCancelled(conn, id);
				if (!r){
					response.setStatus(404);
				}
			}
			break;
		}
		case "meta_taks_result":{
			String id = matched.parameters().get("id");
			if (id != null && !id.isEmpty()){
				boolean r = deleteTask(conn, id);
				if (!r){
					response.setStatus(404);
				}
			}
			else{
				response.setStatus(404);
			}
			break;
		}
		}
	}

	/**
	 * A null logger silently drops the message; otherwise it is logged at SEVERE with a
	 * "StatusLogger: " prefix.
	 */
	private static void logError(Logger log, String message, Throwable eception){
		if (log != null){
			log.log(Level.SEVERE, "StatusLogger: " + message, eception);
		}
	}

	/**
	 * Compresses when the Accept-Encoding header contains "gzip" anywhere, for example "deflate,
	 * gzip". The Content-Encoding header is set before any body byte is written, because headers
	 * cannot change after the response commits. In the gzip branch, result must be non-null. The
	 * doGet path always satisfies this, since blobToString never returns null.
	 */
	public void returnResult(HttpServletRequest request, HttpServletResponse response, String result) {
		String encoding = request.getHeader("Accept-Encoding");
		if (encoding != null && encoding.indexOf("gzip") >= 0) {
			response.setHeader("Content-Encoding", "gzip");
			try {
				OutputStream o = response.getOutputStream();
				// Create a new Gzip output stream for gzipping the
				// response.
				GZIPOutputStream gz = new GZIPOutputStream(o);
				gz.write(result.getBytes(Charset.forName("UTF-8")));
				// finish() writes the gzip trailer without closing the servlet stream. Without it
				// the client would receive a truncated archive.
				gz.finish();
			} catch (IOException e) {
				logError(log, "returnSchema_DDL() ", e);
			}
		} else {
			try {
				response.getWriter().print(result);
			} catch (IOException e) {
				logError(log, "returnSchema_DDL() ", e);
			}
		}
	}
	
	
	public static void main(String[] args) {
	}
	
	public static String getDateTimeUTC(){
		// TaskStatus's constructor uses this for the in-memory start time. Rows in the table use
		// JDBC timestamps instead.
		return DiagramUtil.getDateTimeUTC();
	}

	
	/**
	 * Same as the four-argument form, with CT_TEXT as the stored content type.
	 */
	public static String addTaskStatus(Connection conn, String description, String sessionID){
		return addTaskStatus(conn, description, sessionID, CT_TEXT);
	}

	/**
	 * Returns the new task ID, or null if the table could not be created or the insert failed. The
	 * row starts as Processing with only a start time. endTime, result and the counters stay NULL
	 * until the update methods fill them. The insert is committed at once, so other connections
	 * polling the status see it immediately.
	 */
	public static String addTaskStatus(Connection conn, String description, String sessionID, String contentType){
		String id = new GUID().toString();
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		// Existence is checked on every insert. tableExists also answers false on an SQL error,
		// and a CREATE attempted then fails, making this method return null.
		if (!tableExists(conn)){
			String res = createTasksTable(conn);
			if (!"ok".equalsIgnoreCase(res)){
				return null;
			}
		}
		String sql = "insert into osddmw_tasks (taskID, status, description, contentType, sessionID, startTime) values(?,?,?,?,?,?)";
		
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, id);
			ps.setString(2, TaskStatus.STATUS_PROCESSING);
			ps.setString(3, description);
			ps.setString(4, contentType);
			ps.setString(5, sessionID);
			ps.setTimestamp(6, now);
			ps.execute();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return id;
	}


	/**
	 * Marks the row Completed with an end time and stores result as a BLOB. Any exception gives
	 * false. The update count is not checked, so an unknown taskID still gives true. The row
	 * becomes Completed even if it had been Cancelled, because the WHERE clause tests only taskID.
	 */
	public static boolean setTaskComlete(Connection conn, String taskID, String result){
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		String sql = "update osddmw_tasks set status = ?, endTime = ?,  result = ? where taskID = ?";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, TaskStatus.STATUS_COMPLETED);
			ps.setTimestamp(2, now);

			// A null result is stored as a zero-length BLOB. The length passed is the UTF-8 byte
			// count, not the char count; for example "é" is one char but 2 bytes.
			byte[] bresult = (result != null ? result : "").getBytes("UTF-8");
			try (InputStream is = new ByteArrayInputStream(bresult)) {
				ps.setBinaryStream(3, is, bresult.length);
				ps.setString(4, taskID);
				ps.execute();
				conn.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        return true;
	}


	/**
	 * Writes the progress counters, the current item and its timestamp, leaving the status
	 * untouched. The method returns true even when the statement fails, since the SQLException is
	 * only printed. A cancelled row still receives progress updates.
	 */
	public static boolean updateTaskStatus(Connection conn, String taskID, long processedObjects, long allObjects, String currentProcessing){
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		String sql = "update osddmw_tasks set processedObjects = ?, allObjects = ?, currentProcessing = ?, currentProcessingTime = ? where taskID = ?";
		
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setLong(1, processedObjects);
			ps.setLong(2, allObjects);
			ps.setString(3, currentProcessing);
			ps.setTimestamp(4, now);
			ps.setString(5, taskID);
			ps.execute();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return true;
	}

	/**
	 * Lighter form for callers that only report the current item; the counters keep their last
	 * values.
	 */
	public static boolean updateTaskStatus(Connection conn, String taskID, String currentProcessing){
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		String sql = "update osddmw_tasks set currentProcessing = ?, currentProcessingTime = ? where taskID = ?";
		
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, currentProcessing);
			ps.setTimestamp(2, now);
			ps.setString(3, taskID);
			ps.execute();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return true;
	}

	/**
	 * Sets Cancelled and an end time whatever the current state, so a Completed row can also
	 * become Cancelled; its stored result is kept. Returns true only when exactly one row was
	 * updated. Any other count, or an SQL error, gives false.
	 */
	public static boolean setTaskCancelled(Connection conn, String taskID){
		boolean res = false;
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		String sql = "update osddmw_tasks set status = ?, endTime = ? where taskID = ?";
		
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, TaskStatus.STATUS_CANCELLED);
			ps.setTimestamp(2, now);
			ps.setString(3, taskID);
			boolean r = ps.execute();
			// execute() is false when the statement yields an update count instead of a result
			// set, as an UPDATE does. At most one row can match because taskID is the primary key
			// that createTasksTable sets up.
			if (!r){
				res = 1 == ps.getUpdateCount();
			}
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return res;
	}
    
	/**
	 * Removes the row and its result. Returns true only for exactly one deleted row, so an unknown
	 * id or a second delete of the same id gives false.
	 */
	public static boolean deleteTask(Connection conn, String taskID){
		boolean res = false;
		String sql = "delete from osddmw_tasks where taskID = ?";
		
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, taskID);
			boolean r = ps.execute();
			if (!r){
				res = 1 == ps.getUpdateCount();
			}
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return res;
	}


	/**
	 * Changes only the status, leaving endTime as it was, and issues no commit of its own. It
	 * returns true whatever happened.
	 */
	public static boolean cancelTask(Connection conn, String taskID){
		String sql = "update osddmw_tasks set status = ? where taskID = ?";
		
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, TaskStatus.STATUS_CANCELLED);
			ps.setString(2, taskID);
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return true;
	}

	/**
	 * True only when a row with this ID has the Cancelled status. An unknown ID or an SQL error
	 * gives false. DMWTask.isCancelled polls this.
	 */
	public static boolean isTaskCancelled(Connection conn, String taskID){
		String sql = "select 1 from osddmw_tasks  where taskID = ? and status = ?";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, taskID);
			ps.setString(2, TaskStatus.STATUS_CANCELLED);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs != null && rs.next()){
					return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void killSession(Connection conn, String id){
		if (id == null || id.isEmpty()){
			return;
		}
		return;
	}

	public static boolean removeTaskStatus(Connection conn, String taskID){
		return deleteTask(conn, taskID);
	}
	
	/**
	 * Loads one row into a TaskStatus, or returns null when no row matches or the query fails.
	 * Timestamps are read with getString, so their text is the driver's string form of the column.
	 */
	public static TaskStatus getTaskStatus(Connection conn, String taskID){
		String sql = "select description, status, processedObjects, startTime, endTime, currentProcessing, currentProcessingTime, contentType, sessionID, allObjects "
				+ " from osddmw_tasks "
				+ " where taskID = ?";
		TaskStatus ts = null;
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, taskID);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs != null && rs.next()){
					// The constructor stamps startTime with the current time; the column value
					// read below replaces it.
					ts = new TaskStatus(taskID, null, null);
					ts.description = rs.getString(1);
					ts.status  = rs.getString(2);
					// getInt returns 0 for SQL NULL, so counters never written by updateTaskStatus
					// read as 0.
					ts.processedObjects  = rs.getInt(3);
					ts.startTime  = rs.getString(4);
					ts.endTime  = rs.getString(5);
					ts.currentProcessing  = rs.getString(6);
					ts.currentProcessingTime  = rs.getString(7);
					ts.contentType  = rs.getString(8);
					ts.sessionID  = rs.getString(9);
					ts.allObjects  = rs.getInt(10);
					return ts;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ts;
	}
	
	/**
	 * The status parameter is upper-cased and matched as a prefix of a status name. "canc" selects
	 * Cancelled, "co" Completed, "p" Processing, and "all" or an absent value selects every
	 * status. A bare "c" matches nothing, because two letters are needed to tell Cancelled from
	 * Completed. Any unrecognized value, such as "x", selects no status and the list comes back
	 * empty.
	 */
	public static void returnTaskStatusCollection(Connection conn, HttpServletRequest request, HttpServletResponse response, String url){

		boolean cancelled = false;
		boolean completed = false;
		boolean processing = false;
		
		String status = request.getParameter("status");
		if (status != null && !status.isEmpty()){
			status = status.toUpperCase();
			if ("all".equalsIgnoreCase(status)){
				cancelled = true;
				completed = true;
				processing = true;
			}
			else if (status.startsWith("CA") && TaskStatus.STATUS_CANCELLED.toUpperCase().startsWith(status)){
				cancelled = true;
			}
			else if (status.startsWith("CO") && TaskStatus.STATUS_COMPLETED.toUpperCase().startsWith(status)){
				completed = true;
			}
			else if (status.startsWith("P") && TaskStatus.STATUS_PROCESSING.toUpperCase().startsWith(status)){
				processing = true;
			}
		}
		else{
			cancelled = true;
			completed = true;
			processing = true;
		}
		Collection<TaskStatus> statuses = getTaskStatuses(conn, cancelled, completed, processing);
		
		// Builds the JSON by hand, separating items with ",\n". No content type is set on this
		// path before writing.
		String res = "{\"items\":[\n";
		boolean first = true;
		for (TaskStatus ts : statuses) {
			if (!first) {
				res += ",\n";
			} else {
				first = false;
			}
			String tsc = getTaskStatusContent(conn, ts, url);
			res += tsc;
		}
		
		res += "\n]}";
		
		try {
			response.getWriter().print(res);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Builds an IN list with one placeholder per chosen status. The placeholders and the bindings
	 * below must follow the same order: cancelled, completed, processing. For example, completed
	 * plus processing gives " where status in ( ?, ? )", binding 1 to Completed and 2 to
	 * Processing. On any SQL error, the rows read so far are returned.
	 */
	public static Collection<TaskStatus> getTaskStatuses(Connection conn, boolean cancelled, boolean completed, boolean processing){
		List<TaskStatus> list = new ArrayList<TaskStatus>();
		String sql = "select description, status, processedObjects, startTime, endTime, currentProcessing, currentProcessingTime, contentType, sessionID, allObjects,taskID "
				+ " from osddmw_tasks ";
		String cond = "";
		String fcond = " where status in ( ?";
		boolean first = true;
		if (cancelled){
			if (first){
				cond = fcond;
				first = false;
			}
			else{
				cond += ", ?";
			}
		}
		if (completed){
			if (first){
				cond = fcond;
				first = false;
			}
			else{
				cond += ", ?";
			}
		}
		if (processing){
			if (first){
				cond = fcond;
				first = false;
			}
			else{
				cond += ", ?";
			}
		}
		sql += cond + " )";
		TaskStatus ts = null;
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			int ind = 1;
			if (cancelled){
				ps.setString(ind, TaskStatus.STATUS_CANCELLED);
				ind++;
			}
			if (completed){
				ps.setString(ind, TaskStatus.STATUS_COMPLETED);
				ind++;
			}
			if (processing){
				// Processing is always the last placeholder, so the index needs no further
				// increment.
				ps.setString(ind, TaskStatus.STATUS_PROCESSING);
			}
			try (ResultSet rs = ps.executeQuery()) {
				if (rs != null){
					while(rs.next()){
						ts = new TaskStatus(null, null, null);
						ts.description = rs.getString(1);
						ts.status  = rs.getString(2);
						ts.processedObjects  = rs.getInt(3);
						ts.startTime  = rs.getString(4);
						ts.endTime  = rs.getString(5);
						ts.currentProcessing  = rs.getString(6);
						ts.currentProcessingTime  = rs.getString(7);
						ts.contentType  = rs.getString(8);
						ts.sessionID  = rs.getString(9);
						ts.allObjects  = rs.getInt(10);
						ts.taskID  = rs.getString(11);
						list.add(ts);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same as getTaskStatus, plus the result BLOB decoded as UTF-8 text. blobToString turns a NULL
	 * BLOB or a read failure into "".
	 */
	public static TaskStatus getTaskResult(Connection conn, String taskID){
		String sql = "select description, status, processedObjects, startTime, endTime, currentProcessing, currentProcessingTime, contentType, sessionID, allObjects, result "
				+ " from osddmw_tasks "
				+ " where taskID = ?";
		TaskStatus ts = null;
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, taskID);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs != null && rs.next()){
					ts = new TaskStatus(taskID, null, null);
					ts.description = rs.getString(1);
					ts.status  = rs.getString(2);
					ts.processedObjects  = rs.getInt(3);
					ts.startTime  = rs.getString(4);
					ts.endTime  = rs.getString(5);
					ts.currentProcessing  = rs.getString(6);
					ts.currentProcessingTime  = rs.getString(7);
					ts.contentType  = rs.getString(8);
					ts.sessionID  = rs.getString(9);
					ts.allObjects  = rs.getInt(10);
					Blob clob = rs.getBlob(11); 
					ts.result  = blobToString(clob);
					return ts;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ts;
	}
	
	/**
	 * Returns "" for a null task, which doGet treats as not found. Only description and
	 * currentProcessing go through the JSON encoder. The other strings are inserted as they are,
	 * and the two counts are written unquoted. The leading and trailing newlines only add
	 * whitespace between members.
	 */
	public static String getTaskStatusContent(Connection conn, TaskStatus ts, String url){
		if (ts == null){
			return "";
		}
		String res = "{";
		res += "\n\"taskID\":\"" + ts.getTaskID() + "\",\n";
		res += "\n\"description\":\"" + StringUtilities.encodeAttributeValueJSON(ts.getDescription()) + "\",\n";
		res += "\n\"status\":\"" + ts.getStatus() + "\",\n";
		res += "\n\"processedObjects\":" + ts.getProcessedObjects() + ",\n";
		res += "\n\"allObjects\":" + ts.getAllObjects() + ",\n";
		res += "\n\"startTime\":\"" + ts.getStartTime() + "\",\n";
		res += "\n\"endTime\":\"" + ts.getEndTime() + "\",\n";
		res += "\n\"currentProcessing\":\"" + StringUtilities.encodeAttributeValueJSON(ts.getCurrentProcessing()) + "\",\n";
		res += "\n\"currentProcessingTime\":\"" + ts.getCurrentProcessingTime() + "\",\n";
		res += "\n\"contentType\":\"" + ts.getContentType() + "\",\n";
		res += "\n\"sessionID\":\"" + ts.getSessionID() + "\",\n";
		
		String rurl = getResultURI(url, ts.taskID);
		String surl = getStatusURI(url, ts.taskID);
		
		// A Completed task gets a result link and a delete link, and a Cancelled one only a delete
		// link. Anything else is treated as running and gets a cancel link on the status URL. If
		// url lacks commonURI, the hrefs come out as "" or a bare query.
		if (ts.isCompleted()){
			res += "\"links\":[\n";
			res += "{\"rel\":\"result\",\"method\":\"get\",\"href\":\"" +  rurl +"\"},";
			res += "{\"rel\":\"delete\",\"method\":\"delete\",\"href\":\"" +  rurl +"?delete=y\"}";
			res += "]\n";
		}
		else if (ts.isCancelled()){
			res += "\"links\":[\n";
			res += "{\"rel\":\"delete\",\"method\":\"delete\",\"href\":\"" +  rurl +"?delete=y\"}";
			res += "]\n";
		}
		else{
			res += "\"links\":[\n";
			res += "{\"rel\":\"cancel\",\"method\":\"delete\",\"href\":\"" +  surl +"?cancel=y\"}";
			res += "]\n";
		}
		
		res += "}";

		return res;
	}

	/**
	 * In-memory copy of one table row. The loaders set the package-private fields directly. Status
	 * checks ignore case, so a row whose text differs only in case still counts as Completed or
	 * Cancelled.
	 */
	public static class TaskStatus{
		public static String STATUS_PROCESSING = "Processing";
		public static String STATUS_COMPLETED = "Completed";
		public static String STATUS_CANCELLED = "Cancelled";
		
		String status = STATUS_PROCESSING;
		String taskID, description = "", sessionID, result = "", currentProcessing = "";
		String contentType = CT_TEXT;
		String startTime = "", endTime = "";
		String currentProcessingTime = "";
		/**
		 * completeness is never read from or written to the table; it exists only on this object.
		 */
		int completeness = 0;
		int processedObjects = 0, allObjects = 0;
		
		public TaskStatus(String taskID, String description, String sessionID) {
			this.taskID = taskID;
			this.description = description;
			this.sessionID = sessionID;
			startTime = getDateTimeUTC();
		}
		public String getTaskID() {
			return taskID;
		}
		public void setTaskID(String taskID) {
			this.taskID = taskID;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getSessionID() {
			return nvl(sessionID);
		}
		public void setSessionID(String sessionID) {
			this.sessionID = sessionID;
		}
		public boolean isCancelled() {
			return STATUS_CANCELLED.equalsIgnoreCase(status);
		}
		/**
		 * setCancelled(false) reverts to Processing only when the task is currently Cancelled.
		 * Calling it on a Completed task leaves that task unchanged.
		 */
		public void setCancelled(boolean value) {
			if (value) {
				status = STATUS_CANCELLED;
				endTime = getDateTimeUTC();
			} else if (STATUS_CANCELLED.equalsIgnoreCase(status)) {
				status = STATUS_PROCESSING;
				endTime = "";
			}
		}
		public boolean isCompleted() {
			return STATUS_COMPLETED.equalsIgnoreCase(status);
		}
		/**
		 * setCompleted(false) reverts to Processing only when the task is currently Completed.
		 * That revert also clears endTime.
		 */
		public void setCompleted(boolean value) {
			if (value) {
				status = STATUS_COMPLETED;
				endTime = getDateTimeUTC();
			} else if (STATUS_COMPLETED.equalsIgnoreCase(status)) {
				status = STATUS_PROCESSING;
				endTime = "";
			}
		}
		public int getCompleteness() {
			return completeness;
		}
		public void setCompleteness(int completeness) {
			this.completeness = completeness;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getResult() {
			return result;
		}
		public void setResult(String result){
			this.result = result;
		}
		public String getCurrentProcessing() {
			return nvl(currentProcessing);
		}
		public void setCurrentProcessing(String currentProcessing) {
			this.currentProcessing = currentProcessing;
		}
		public String getStartTime() {
			return nvl(startTime);
		}
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}
		public String getEndTime() {
			return nvl(endTime);
		}
		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
		public String getCurrentProcessingTime() {
			return nvl(currentProcessingTime);
		}
		public void setCurrentProcessingTime(String currentProcessingTime) {
			this.currentProcessingTime = currentProcessingTime;
		}
		public String getContentType() {
			return nvl(contentType);
		}
		public void setContentType(String contentType) {
			this.contentType = contentType;
		}
		public int getProcessedObjects() {
			return processedObjects;
		}
		public void setProcessedObjects(int processedObjects) {
			this.processedObjects = processedObjects;
		}
		public int getAllObjects() {
			return allObjects;
		}
		public void setAllObjects(int allObjects) {
			this.allObjects = allObjects;
		}
		/**
		 * Getters that pass through this return "" for null, so the JSON never shows the word null
		 * in quotes. getTaskID, getDescription, getStatus and getResult return their fields
		 * without this check.
		 */
		private String nvl(String input){
			if (input != null){
				return input;
			}
			return "";
		}
		
	}
	/**
	 * Keeps everything before the first occurrence of common, then appends suffix and taskID. For
	 * example, "/ords/s/_sdw/modeler/x" with resultSuffix and "T1" becomes
	 * "/ords/s/_sdw/modeler/metadata/tasks/result/T1". The result is "" when common is absent.
	 */
	public static String getRedirectURI(String sourceURI, String common, String suffix, String taskID){
		String res  = "";
		int ind = sourceURI.indexOf(common);
		if (ind > -1){
			res = sourceURI.substring(0, ind) + suffix + taskID;
		}
		return res;
	}

	public static String getStatusURI(String sourceURI, String taskID){
		return getRedirectURI(sourceURI, commonURI, statusSuffix, taskID);
	}
	
	public static String getResultURI(String sourceURI, String taskID){
		return getRedirectURI(sourceURI, commonURI, resultSuffix, taskID);
	}
	
	/**
	 * Base for background work. A subclass overrides doProcessing, and optionally getSessionID,
	 * and assigns the result field. doProcessing's return value is ignored. Progress is reported
	 * through updateStatus, and isCancelled is polled to stop early.
	 */
	public static class DMWTask implements Callable<String>, UpdatableStatus {

		Connection conn;
		String description;
		String sessionID;
		String contentType;
		protected boolean registered = false;
		String requestURL;
		String taskID;
		
        /**
         * Becomes true only inside isCancelled. If doProcessing never calls it, call() still
         * stores the result, and setTaskComlete turns a Cancelled row back into Completed.
         */
        boolean cancelled = false;
		protected String result;
		
		public DMWTask (Connection conn, String description, String contentType, String requestURL) {
			this.conn = conn;
			this.contentType = contentType;
			this.description = description;
			this.requestURL = requestURL;
		}

		@Override
		public String call() throws Exception {
			
			// call() returns "ok" in every case that completes; failures of the database helpers
			// are not reflected here.
			String res = "ok";
			if (!registered){
				registerTheTask();
			}
			
			doProcessing();
			
			if (!cancelled){
				registerResult(this.result);
			}
			
			return res;
		}

		protected String doProcessing(){
			return "ok";
		}
		
		protected String getSessionID(){
			return "";
		}
		/**
		 * Can be called before the task is submitted, so the caller gets the ID and status URL
		 * early; the registered flag then stops call() from inserting a second row. If the insert
		 * fails, taskID is null and every later update matches no row.
		 */
		public String registerTheTask(){
			sessionID = getSessionID();
			taskID = StatusLogger.addTaskStatus(conn, description, sessionID, contentType);
			registered = true;
			return taskID;
		}
		
		public void registerResult(String result){
			StatusLogger.setTaskComlete(conn, taskID, result);
		}
		
		public void updateStatus(long processedObjects, long allObjects, String currentProcessing){
			StatusLogger.updateTaskStatus(conn, taskID, processedObjects, allObjects, currentProcessing);
		}

		public String getTaskID() {
			return taskID;
		}
		
		/**
		 * Meaningful only after registerTheTask has set taskID.
		 */
		public String getStatusURL(){
			return StatusLogger.getStatusURI(requestURL, taskID);
		}
		
		public boolean isCancelled(){
			try {
				if (cancelled){
					return true;
				}
				// isTaskCancelled swallows SQLException and answers false, so a database error
				// lets the task keep running. The catch below only sees other exceptions. Until a
				// cancellation is seen, every call costs one query.
				cancelled = StatusLogger.isTaskCancelled(conn, taskID); 
				return cancelled;
			} catch (Exception e) {
				// on error the task is treated as cancelled
				e.printStackTrace();
				return true;
			}
		}
		
		public void updateStatus(String currentProcessing){
			StatusLogger.updateTaskStatus(conn, getTaskID(), currentProcessing);
		}

	}
	
    /**
     * Returns "ok" or the message of the first failing statement, stopping there. A failure after
     * the CREATE leaves a table without its index or key. The next addTaskStatus then finds the
     * table and does not retry the later steps. The statement is closed in the finally block on
     * every path.
     */
    private static String createTasksTable(Connection con){
    	String res = "ok";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE osddmw_tasks \n");
        sb.append("  ( \n");
        sb.append("    taskID          VARCHAR2 (70) NOT NULL , \n" );
        sb.append("    status VARCHAR2 (30) , \n" );
        sb.append("    description VARCHAR2 (200) , \n" );
        sb.append("    contentType        VARCHAR2 (100) , \n" );
        sb.append("    startTime TIMESTAMP , \n" );
        sb.append("    endTime TIMESTAMP , \n" );

        sb.append("    currentProcessing VARCHAR2 (100) , \n" );
        sb.append("    currentProcessingTime TIMESTAMP , \n" );
        sb.append("    processedObjects Number , \n" );
        sb.append("    allObjects Number , \n" );
        sb.append("    sessionID VARCHAR2 (100) , \n" );
        sb.append("    result BLOB \n" );
        sb.append("  ) ");
        String tsql = sb.toString();
        Statement st = null;
        try{
	        try {
				st = con.createStatement();
	        } catch (SQLException e) {
	        	return e.getMessage();
			}
	        try {
				st.execute(tsql);
			} catch (SQLException e) {
	        	return e.getMessage();
			}
	        
	        String sql = new StringBuilder().append("create index osddmw_tasks_taskid_ix on osddmw_tasks(taskID, status)").toString();
	        try {
				st.execute(sql);
	        } catch (SQLException e) {
	        	return e.getMessage();
			}
	        
	        // The primary key reuses the composite index, whose leading column is taskID, instead
	        // of building a second index.
	        sql = new StringBuilder().append("ALTER TABLE osddmw_tasks ADD CONSTRAINT osddmw_tasks_PK PRIMARY KEY ( taskID ) using index osddmw_tasks_taskid_ix").toString();
	        try {
				st.execute(sql);
	        } catch (SQLException e) {
	        	return e.getMessage();
			}
        }
        finally{
        	if (st != null){
        	    try{st.close();}catch(SQLException e){}
        	}
        }
        return res;
    }

	/**
	 * user_tables lists the current schema's tables, and unquoted identifiers are stored
	 * upper-case, hence 'OSDDMW_TASKS'. Any SQL error is reported as false.
	 */
	private static boolean tableExists(Connection con) {
		String sql = "select 1 from user_tables where table_name = 'OSDDMW_TASKS'";
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			if (rs != null && rs.next()) {
				return true;
			}
		} catch (SQLException e) {
		}
		return false;
	}
	
    /**
     * Decodes the BLOB as UTF-8 in chunks of up to 4096 chars. The reader keeps multi-byte
     * sequences intact across chunk boundaries. A null BLOB gives "". The RuntimeExceptions thrown
     * inside are caught by the outer handler, so every failure is logged and becomes "".
     */
    public static String blobToString(Blob blob) {
		try{
	    	StringBuilder result = new StringBuilder();
	        if(blob!=null){

		        int read = 0;
		        final char[] buffer = new char[4096];
		        try(final Reader reader = new InputStreamReader(blob.getBinaryStream(), "UTF-8");) {
		            while ((read = reader.read(buffer)) != -1) {
		                result.append(buffer, 0, read);
		            }
		        } catch (final SQLException ex) {
		            throw new RuntimeException("Unable to read layout data.", ex);
		
		        } catch (final IOException ex) {
		            throw new RuntimeException("Unable to read layout data.", ex);
		        }
	        }
	        return result.toString();
		}catch (Exception e) {
			oracle.dbtools.crest.util.logging.Logger.error(e);
	        return "";
		}
    }
}
