/*
 * Immutable ResponseFormat built only through the nested Builder, since the constructor is
 * private. Builder setters store nullable Booleans and return the builder for chaining. build()
 * hands the builder to the constructor, which turns each value into a primitive and replaces every
 * null with a default. Each build() copies the values present at that moment, so later setter
 * calls do not change instances already built.
 */
package oracle.dbtools.rest.script.model;

public class ResponseFormatImpl implements ResponseFormat
{
	private final boolean resultSetMetaData;
	private final boolean statementInformation;
	private final boolean statementText;
	private final boolean binds;
	private final boolean response;
	private final boolean result;
	private final boolean numberAsString;
	
	
	private ResponseFormatImpl(ResponseFormatImpl.Builder builder)
	{
		// A flag never set (null) becomes true here. For example, a builder with only
		// setBinds(false) yields binds false and the other five flags true. Passing null to a
		// setter restores the default.
		resultSetMetaData = builder.resultSetMetaData != null ? builder.resultSetMetaData : true;
		statementInformation = builder.statementInformation != null  ? builder.statementInformation : true;
		statementText = builder.statementText != null ? builder.statementText : true;
		binds = builder.binds != null ? builder.binds : true;
		response = builder.response != null ? builder.response : true;
		result =  builder.result != null ? builder.result : true;
		// Unlike the six flags above, numberAsString defaults to false when unset.
		numberAsString =  builder.numberAsString != null ? builder.numberAsString : false;
		
	}
	
	@Override
	public boolean getResultSetMetaData()
	{
		return resultSetMetaData;
	}

	@Override
	public boolean getStatementInformation()
	{
		return statementInformation;
	}

	@Override
	public boolean getStatementText()
	{
		return statementText;
	}

	@Override
	public boolean getBinds()
	{
		return binds;
	}

	@Override
	public boolean getResponse()
	{
		return response;
	}

	@Override
	public boolean getResult()
	{
		return result;
	}
	
	public boolean getNumberAsString() {
		return numberAsString;
	}


	public static class Builder implements ResponseFormat.Builder
	{	
		/**
		 * Package-private so the private constructor can read them directly; null means "not set".
		 */
		Boolean resultSetMetaData;
		Boolean statementInformation;
		Boolean statementText;
		Boolean binds;
		Boolean response;
		Boolean result;
		Boolean numberAsString;
		
		@Override
		public ResponseFormat build()
		{
			return new ResponseFormatImpl(this);
		}

		@Override
		public ResponseFormatImpl.Builder setResultSetMetaData(Boolean resultSetMetaData)
		{
			this.resultSetMetaData = resultSetMetaData;
			return this;
		}

		@Override
		public ResponseFormatImpl.Builder setStatementInformation(Boolean statementInformation)
		{
			this.statementInformation = statementInformation;
			return this;
		}

		@Override
		public ResponseFormatImpl.Builder setStatementText(Boolean statementText)
		{
			this.statementText = statementText;
			return this;
		}

		@Override
		public ResponseFormatImpl.Builder setBinds(Boolean binds)
		{
			this.binds = binds;
			return this;
		}

		@Override
		public ResponseFormatImpl.Builder setResponse(Boolean response)
		{
			this.response = response;
			return this;
		}

		@Override
		public Builder setResult(Boolean result)
		{
			this.result = result;
			return this;
		}

		/**
		 * Declared to return the interface type, so a chain continues through
		 * ResponseFormat.Builder methods; build() still produces a ResponseFormatImpl.
		 */
		@Override
		public ResponseFormat.Builder setNumberAsString(Boolean numberAsString)
		{
			this.numberAsString = numberAsString;
			return this;
		}
	}
}
