/*
 * Holds one DBCA job request: a job id, an operation, the home it runs in, and every other JSON
 * property in a map that keeps their order. Jackson fills the map through setOption and writes it
 * back through getOptions, which leaves out passwords. A serialized request therefore carries
 * job_id and the non-password options only. dbcaCommandLineArguments and passwordArguments split
 * that same map into command-line arguments and the password list.
 */
package oracle.dbtools.dbapi.dbca;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import oracle.dbtools.common.environment.OracleHome;

/**
 * A request for a DBCA job. Its properties are DBCA options, by name, such as gdbName, sid or
 * templateName: each is passed as {@code -name value}. Options whose name ends in Password are
 * never put on the command line, nor saved with the job: they are given to DBCA on its standard
 * input, in the order the request gives them.
 */
public class JobRequest {

	/**
	 * What the job does.
	 */
	public enum Operation {
		/**
		 * Each constant carries the DBCA flag that follows -silent.
		 */
		CREATE("-createDatabase"), DELETE("-deleteDatabase");

		Operation(String option) {
			this.option = option;
		}

		/**
		 * The DBCA option of the operation.
		 */
		public String option() {
			return option;
		}

		private final String option;
	}

	/**
	 * The DBCA command line arguments, passwords aside: silent mode, the operation, and each option
	 * with its value.
	 */
	public List<String> dbcaCommandLineArguments() {
		List<String> arguments = new ArrayList<>();
		// The order is -silent, then the operation flag when set, then the options; CREATE with
		// gdbName=db1 gives -silent, -createDatabase, -gdbName, db1.
		arguments.add("-silent");
		if (operation != null) {
			arguments.add(operation.option());
		}
		// getOptions has already left out passwords, so no password value can land in this list.
		for (Map.Entry<String, String> option : getOptions().entrySet()) {
			arguments.add("-" + option.getKey());
			arguments.add(option.getValue());
		}
		return arguments;
	}

	@JsonProperty("job_id")
	public String getJobId() {
		return jobId;
	}

	@JsonIgnore
	public Operation getOperation() {
		return operation;
	}

	/**
	 * The options of the request, passwords left out.
	 */
	@JsonAnyGetter
	public Map<String, String> getOptions() {
		// Built fresh on each call, so changes to the returned map never reach the stored options.
		Map<String, String> options = new LinkedHashMap<>();
		for (Map.Entry<String, String> option : this.options.entrySet()) {
			if (!isPassword(option.getKey())) {
				options.put(option.getKey(), option.getValue());
			}
		}
		return options;
	}

	@JsonIgnore
	public OracleHome getOracleHome() {
		return oracleHome;
	}

	/**
	 * The passwords of the request, in order.
	 */
	public List<String> passwordArguments() {
		List<String> passwords = new ArrayList<>();
		// Walks the full map in its insertion order, so passwords come out in the order the
		// request gave them.
		for (Map.Entry<String, String> option : options.entrySet()) {
			if (isPassword(option.getKey())) {
				passwords.add(option.getValue());
			}
		}
		return passwords;
	}

	/**
	 * All the options of the request, passwords too.
	 */
	@JsonIgnore
	Map<String, String> allOptions() {
		// Returns the stored map itself, so callers in the package see and change the live
		// options, passwords included.
		return options;
	}

	@JsonProperty("job_id")
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	@JsonAnySetter
	public void setOption(String name, String value) {
		// A repeated name replaces the earlier value but keeps the place where it first appeared.
		options.put(name, value);
	}

	public void setOracleHome(OracleHome oracleHome) {
		this.oracleHome = oracleHome;
	}

	static boolean isPassword(String name) {
		// The test ignores case and looks only at the ending, so "sysPassword" and
		// "SYSTEMPASSWORD" both count, and a null name never does.
		return name != null && name.toLowerCase(Locale.ROOT).endsWith("password");
	}

	private String jobId;
	private Operation operation;
	/**
	 * Final and ordered, so options keep their request order for the command line and the password
	 * list.
	 */
	private final Map<String, String> options = new LinkedHashMap<>();
	private OracleHome oracleHome;
}
