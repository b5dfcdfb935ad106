/*
 * Turns a POSTed JSON description of a scheduler job, program or schedule into the text of a
 * PL/SQL block that would create it, and answers that text as SQL without running it. doPost
 * checks the type path segment and fills a Properties map from the body, with lower-cased keys. It
 * then passes the map to ddl. ddl writes the create call listed in CREATE and, for a job only, one
 * SET_ATTRIBUTE call per JOB_ATTRIBUTES entry. qualified and literal turn each value into a PL/SQL
 * string, number, boolean or timestamp literal, or into null to leave the property out.
 */
package oracle.dbtools.scheduling;

import jakarta.inject.Inject;
import jakarta.json.JsonException;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.crest.model.scheduling.JSONToPropertiesObject;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * The PL/SQL block that creates a scheduler object (a job, program or schedule) described as
 * {@link SchedulingObject} answers it: the create procedure of DBMS_SCHEDULER with the properties
 * it takes, then, for a job, SET_ATTRIBUTE for the job's other settable attributes. Properties
 * that are neither, such as a job's state or run count, are left out.
 */
@Dispatches(@PathTemplate(value = "/_sdw/_services/scheduling/ddl/:type", methods = "POST", accepts = "application/json",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class SchedulingDDLGen extends HttpServlet {

	/** The create procedure of each kind, and the properties it takes after the name. */
	private static final Map<String, List<String>> CREATE = Map.of(
			"job", List.of("CREATE_JOB", "job_type", "job_action", "number_of_arguments", "program_name", "schedule_name",
					"start_date", "repeat_interval", "end_date", "job_class", "enabled", "auto_drop", "comments", "job_style"),
			"program", List.of("CREATE_PROGRAM", "program_type", "program_action", "number_of_arguments", "enabled", "comments"),
			"schedule", List.of("CREATE_SCHEDULE", "start_date", "repeat_interval", "end_date", "comments"));
	/** The attributes of a job set after it is created. */
	private static final List<String> JOB_ATTRIBUTES = List.of("job_priority", "max_runs", "max_failures", "logging_level",
			"store_output", "stop_on_window_close", "instance_stickiness", "allow_runs_in_restricted_mode", "restartable",
			"raise_events", "max_run_duration", "schedule_limit");
	/**
	 * Prints all nine fraction digits and a colon-separated offset, to match the mask FF9TZH:TZM
	 * that literal passes to TO_TIMESTAMP_TZ; an input at offset +02:00 keeps +02:00.
	 */
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSSSSSSSxxx");
	private static final long serialVersionUID = -4493154436062735003L;

	private final PathTemplates pathTemplates;

	@Inject
	SchedulingDDLGen(PathTemplates pathTemplates) {
		this.pathTemplates = pathTemplates;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String type = pathTemplates.matchedTemplate(req).parameters(true).get("type");
		// Called only for its check: it throws NotFoundException unless the type is job, program
		// or schedule in any case, so CREATE.get in ddl always finds the lower-cased kind.
		SchedulingObject.kind(type);
		Properties object = new Properties();
		try {
			// The whole body is read as one string, and each member reaches setProperty with its
			// key lower-cased by getInternalPropertyName.
			new JSONToPropertiesObject().transformToObject(object, StreamCopy.string(req.getInputStream()));
		} catch (JsonException e) {
			// Malformed JSON becomes a BadRequestException instead of escaping as a JsonException.
			throw new BadRequestException(e, Reason.reason("request",
					new TranslatableMessage("The request body must be a JSON object describing the scheduler object.")));
		}
		// Set before getWriter, so the writer is created for this content type.
		resp.setContentType(ContentTypes.SQL.toString());
		resp.getWriter().append(ddl(type.toLowerCase(Locale.ROOT), object.values));
		resp.flushBuffer();
	}

	/**
	 * Expects a checked, lower-case kind. Example: kind job with owner HR, job_name NIGHTLY,
	 * job_type PLSQL_BLOCK and enabled true gives BEGIN, then DBMS_SCHEDULER.CREATE_JOB with
	 * job_name => '"HR"."NIGHTLY"', job_type => 'PLSQL_BLOCK' and enabled => TRUE, then END; and a
	 * slash line.
	 */
	static String ddl(String kind, Map<String, String> values) {
		String nameProperty = kind + "_name";
		// The owner always comes from the plain owner member, and the name from kind plus _name,
		// e.g. schedule_name.
		String name = qualified(values, "owner", nameProperty);
		// The name is the one property the body must carry; an empty string counts as missing.
		if (name == null) {
			throw new BadRequestException(Reason.reason(nameProperty,
					new TranslatableMessage("The request body must give the " + kind + " as owner and " + nameProperty + ".")));
		}
		List<String> create = CREATE.get(kind);
		// Entry 0 of the list is the procedure; the remaining entries are parameter names, written
		// in list order.
		StringBuilder ddl = new StringBuilder("BEGIN\n    DBMS_SCHEDULER.").append(create.get(0)).append("(\n        ")
				.append(nameProperty).append(" => ").append(name);
		for (String property : create.subList(1, create.size())) {
			// program_name and schedule_name name other objects, so they are qualified by the
			// matching _owner member, e.g. program_owner; every other property goes through
			// literal.
			String value = property.endsWith("_name") ? qualified(values, property.replace("_name", "_owner"), property)
					: literal(property, values.get(property));
			// A null value leaves that named argument out of the call altogether.
			if (value != null) {
				ddl.append(",\n        ").append(property).append(" => ").append(value);
			}
		}
		// The create call is closed before any SET_ATTRIBUTE, so each attribute is set on a job
		// the block has already created.
		ddl.append(");\n");
		if (kind.equals("job")) {
			for (String attribute : JOB_ATTRIBUTES) {
				String value = literal(attribute, values.get(attribute));
				if (value != null) {
					// Uses the same quoted name literal as the create call, so every attribute
					// targets that job.
					ddl.append("    DBMS_SCHEDULER.SET_ATTRIBUTE(name => ").append(name).append(", attribute => '").append(attribute)
							.append("', value => ").append(value).append(");\n");
				}
			}
		}
		// The slash on its own line ends the block when the text is run as a script.
		return ddl.append("END;\n/\n").toString();
	}

	/**
	 * The literal of an object's name, owner qualified when the owner is given, or null when the
	 * name is not.
	 */
	private static String qualified(Map<String, String> values, String ownerProperty, String nameProperty) {
		String name = values.get(nameProperty);
		if (name == null || name.isEmpty()) {
			return null;
		}
		String owner = values.get(ownerProperty);
		// Each part is double-quoted, which keeps its case. The whole name is then wrapped in
		// single quotes with embedded ones doubled: owner hr and name a'b give '"hr"."a''b"'.
		String identifier = (owner == null || owner.isEmpty() ? "" : quoted(owner) + ".") + quoted(name);
		return "'" + identifier.replace("'", "''") + "'";
	}

	private static String quoted(String identifier) {
		// Doubles embedded double quotes, so my"job becomes "my""job".
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	/**
	 * The PL/SQL literal of a value: TRUE and FALSE as booleans, integers as numbers, dates as
	 * timestamps with time zone, the rest as text; null when there is no value.
	 */
	private static String literal(String property, String value) {
		// Empty is treated like absent, so the property is left out rather than passed as ''.
		if (value == null || value.isEmpty()) {
			return null;
		}
		// Tested first, for every property, so true in any case is written as the boolean TRUE.
		if (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("FALSE")) {
			return value.toUpperCase(Locale.ROOT);
		}
		// Only whole numbers with an optional minus sign pass; 1.5 or +3 fall through to text, and
		// an _date property holding digits stays a number.
		if (value.matches("-?\\d+")) {
			return value;
		}
		if (property.endsWith("_date")) {
			try {
				// Reparsing and reformatting gives nine fraction digits and an explicit offset; a
				// UTC value ending in Z, as SchedulingObject writes dates, comes out with +00:00.
				return "TO_TIMESTAMP_TZ('" + OffsetDateTime.parse(value).format(ISO) + "', 'YYYY-MM-DD\"T\"HH24:MI:SS.FF9TZH:TZM')";
			} catch (DateTimeParseException e) {
				// not in ISO 8601: the database converts the text
			}
		}
		// Everything else, including unparseable dates, becomes a string literal with quotes
		// doubled: it's becomes 'it''s'.
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * The properties of the object, as read from its JSON description.
	 */
	private static final class Properties implements PropertiesObject {
		/**
		 * Only setProperty stores anything; the other overrides below return null, an empty list,
		 * or do nothing.
		 */
		private final Map<String, String> values = new LinkedHashMap<>();

		@Override
		public String getInternalPropertyName(String jsonKey) {
			// Lower-casing lets ddl find job_name whether the JSON says JOB_NAME or job_name.
			return jsonKey.toLowerCase(Locale.ROOT);
		}

		@Override
		public String getPropertyDataType(String name) {
			return null;
		}

		@Override
		public void setProperty(String name, String value) {
			values.put(name, value);
		}

		@Override
		public PropertiesObject getObjectForProperty(String name) {
			return null;
		}

		@Override
		public PropertiesObject createObjectForCollection(String collName) {
			return null;
		}

		@Override
		public void addObject(String collName, PropertiesObject obj) {
		}

		@Override
		public void addJSONValue(String name, JsonValue value) {
		}

		@Override
		public List<CollectionDescriptor> getCollectionDescriptors() {
			return Collections.emptyList();
		}

		@Override
		public void validate() {
		}
	}
}
