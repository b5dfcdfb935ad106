/*
 * Builds an immutable request in one step. The Builder takes the statement texts in its
 * constructor and the other parts through setters. The private constructor then applies every
 * substitution variable to every statement text and copies the lists and the map into unmodifiable
 * ones. Nulls are turned into empty collections or default values for statements, binds,
 * conditions, properties, substitution variables, emulate and request type, and response format,
 * so only export details, limit, offset and SCN can come back null. Because substitution happens
 * at build, getSQLs returns substituted text while getSubVars still lists the variables.
 */
package oracle.dbtools.rest.script.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.rest.script.model.substitution.SQLSubVariable;

/**
 * An immutable {@link SQLRequest}. Substitution variables are applied to the statement texts when
 * the request is built.
 */
public class SQLRequestImpl implements SQLRequest {

	private SQLRequestImpl(Builder builder) {
		// Each text passes through the variables in list order, each given the output of the
		// previous one. For example, with variables a then b, a statement becomes
		// b.substitute(a.substitute(sql)), so text produced by a is seen by b but not the other
		// way round.
		List<String> sqls = new ArrayList<>();
		for (String sql : builder.sqls) {
			String text = sql;
			for (SQLSubVariable subVar : builder.subVars) {
				text = subVar.substitute(text);
			}
			sqls.add(text);
		}
		this.sqls = Collections.unmodifiableList(sqls);
		// binds and subVars are never null here, because their setters and defaults replace null
		// with an empty list; conditions can be null, hence the check below.
		this.binds = Collections.unmodifiableList(new ArrayList<>(builder.binds));
		this.conditions = builder.conditions == null ? Collections.emptyList()
				: Collections.unmodifiableList(new ArrayList<>(builder.conditions));
		this.emulateType = builder.emulateType;
		this.exportDetails = builder.exportDetails;
		this.ignoreMaxRows = builder.ignoreMaxRows;
		// longValue truncates a fractional Number, so a Double of 12.9 becomes 12.
		this.limit = builder.limit == null ? null : builder.limit.longValue();
		this.offset = builder.offset == null ? null : builder.offset.longValue();
		// A null passed to setProperty became an empty map, so this copy never meets null.
		this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
		this.requestType = builder.requestType;
		// A request built without a format gets one from a fresh ResponseFormatImpl builder, so
		// getResponseFormat never returns null.
		this.responseFormat = builder.responseFormat != null ? builder.responseFormat
				: new ResponseFormatImpl.Builder().build();
		this.scn = builder.scn;
		this.subVars = Collections.unmodifiableList(new ArrayList<>(builder.subVars));
	}

	@Override
	public List<SQLBind> getBinds() {
		return binds;
	}

	@Override
	public List<Condition> getConditions() {
		return conditions;
	}

	@Override
	public EmulateType getEmulateType() {
		return emulateType;
	}

	@Override
	public ExportDetails getExportDetails() {
		return exportDetails;
	}

	@Override
	public boolean getIgnoreMaxRows() {
		return ignoreMaxRows;
	}

	@Override
	public Long getLimit() {
		return limit;
	}

	@Override
	public Long getOffset() {
		return offset;
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public RequestType getRequestType() {
		return requestType;
	}

	@Override
	public ResponseFormat getResponseFormat() {
		return responseFormat;
	}

	@Override
	public String getSCN() {
		return scn;
	}

	@Override
	public List<String> getSQLs() {
		return sqls;
	}

	@Override
	public List<SQLSubVariable> getSubVars() {
		return subVars;
	}

	@Override
	public String toString() {
		return "SQLRequest [sqls=" + sqls + ", binds=" + binds + ", limit=" + limit + ", offset=" + offset + "]";
	}

	private final List<SQLBind> binds;
	private final List<Condition> conditions;
	private final EmulateType emulateType;
	private final ExportDetails exportDetails;
	private final boolean ignoreMaxRows;
	private final Long limit;
	private final Long offset;
	private final Map<String, Object> properties;
	private final RequestType requestType;
	private final ResponseFormat responseFormat;
	private final String scn;
	private final List<String> sqls;
	private final List<SQLSubVariable> subVars;

	/**
	 * Builds {@link SQLRequestImpl} instances of the statements.
	 */
	public static class Builder implements SQLRequest.Builder {

		/**
		 * The statement list is kept by reference until build copies it, so changes made to it
		 * before build are seen; null means no statements.
		 */
		public Builder(SQLDependencies sqlDeps, List<String> sqls) {
			this.sqls = sqls == null ? Collections.emptyList() : sqls;
		}

		@Override
		public SQLRequest build() {
			return new SQLRequestImpl(this);
		}

		@Override
		public Builder setBinds(List<SQLBind> binds) {
			this.binds = binds == null ? Collections.emptyList() : binds;
			return this;
		}

		@Override
		public Builder setConditions(List<Condition> conditions) {
			// Kept as given, null included; the constructor turns null into an empty list.
			this.conditions = conditions;
			return this;
		}

		@Override
		public Builder setEmulateType(EmulateType emulateType) {
			// Null restores the default, unlike the setters for conditions, export details, limit,
			// offset, SCN and response format, which store null as given.
			this.emulateType = emulateType == null ? EmulateType.STANDARD : emulateType;
			return this;
		}

		@Override
		public Builder setExportDetails(ExportDetails exportDetails) {
			this.exportDetails = exportDetails;
			return this;
		}

		@Override
		public Builder setIgnoreMaxRows(boolean ignoreMaxRows) {
			this.ignoreMaxRows = ignoreMaxRows;
			return this;
		}

		@Override
		public Builder setLimit(Number limit) {
			// Any Number is accepted; conversion to Long happens at build.
			this.limit = limit;
			return this;
		}

		@Override
		public Builder setOffset(Number offset) {
			this.offset = offset;
			return this;
		}

		@Override
		public Builder setProperty(Map<String, Object> properties) {
			// The map is kept by reference until build copies it.
			this.properties = properties == null ? Collections.emptyMap() : properties;
			return this;
		}

		@Override
		public Builder setRequestType(RequestType requestType) {
			this.requestType = requestType == null ? RequestType.INDIVIDUAL : requestType;
			return this;
		}

		@Override
		public Builder setResponseFormat(ResponseFormat responseFormat) {
			this.responseFormat = responseFormat;
			return this;
		}

		@Override
		public Builder setSCN(String scn) {
			this.scn = scn;
			return this;
		}

		@Override
		public Builder setSubVars(List<SQLSubVariable> subVars) {
			this.subVars = subVars == null ? Collections.emptyList() : subVars;
			return this;
		}

		private List<SQLBind> binds = Collections.emptyList();
		private List<Condition> conditions;
		private EmulateType emulateType = EmulateType.STANDARD;
		private ExportDetails exportDetails;
		private boolean ignoreMaxRows;
		private Number limit;
		private Number offset;
		private Map<String, Object> properties = Collections.emptyMap();
		private RequestType requestType = RequestType.INDIVIDUAL;
		private ResponseFormat responseFormat;
		private String scn;
		private final List<String> sqls;
		private List<SQLSubVariable> subVars = Collections.emptyList();
	}
}
