/*
 * Read-only set of boolean flags choosing which statement details a response carries, plus
 * number-as-string output, with a fluent Builder whose setters take nullable Boolean values.
 */
package oracle.dbtools.rest.script.model;

public interface ResponseFormat
{
	boolean getResultSetMetaData();
	boolean getStatementInformation();
	boolean getStatementText();
	boolean getBinds();
	boolean getResponse();
	boolean getResult();	
	boolean getNumberAsString();
	
	public interface Builder
	{
		ResponseFormat build();
		
		Builder setResultSetMetaData(Boolean resultSetMetaData);
		Builder setStatementInformation(Boolean statementInformation);
		Builder setStatementText(Boolean statementText);
		Builder setBinds(Boolean binds);
		Builder setResponse(Boolean response);
		Builder setResult(Boolean result);
		public Builder setNumberAsString(Boolean numberAsString);
	}
}
