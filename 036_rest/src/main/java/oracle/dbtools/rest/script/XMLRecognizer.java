/*
 * Builds an executable Script from resource generator metadata and the current HTTP request. The
 * constructor does all of the work at once. It takes a cached clone of the metadata XML and reads
 * the version from the root element. Each declared parameter becomes an IN bind holding the
 * request parameter's value, and for non-read methods Identifier and Password parameters also
 * become substitution variables. It then adds one process per statement element and one per
 * statements element, each carrying the same binds, substitution variables and row limit.
 */
package oracle.dbtools.rest.script;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLProcessAll;
import oracle.dbtools.rest.script.model.SQLProcessOne;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.SQLRequestImpl;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.rest.script.model.ScriptImpl;
import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.rest.script.model.bind.SQLBindImpl;
import oracle.dbtools.rest.script.model.substitution.Identifier;
import oracle.dbtools.rest.script.model.substitution.Password;
import oracle.dbtools.rest.script.model.substitution.SQLSubVariable;
import oracle.dbtools.rest.script.model.substitution.SQLSubVariableImpl;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

/**
 * This is the glue between the ResourceGeneratorMetadata and the Script.
 */
public class XMLRecognizer implements InputRecognizer
{
	private final ResourceGeneratorMetadata metadata;
	private final SQLDependencies sqlDeps;
	private final HttpServletRequest request;
	private final Script script;
	private final XMLDocumentProvider xmlDocumentProvider;

	/**
	 * Construction fails with InputRecognitionException or NotFoundException if the metadata
	 * cannot be turned into a script; getScript only returns the stored result.
	 */
	public XMLRecognizer(ResourceGeneratorMetadata metadata, SQLDependencies sqlDeps, HttpServletRequest request,
			XMLDocumentProvider xmlDocumentProvider) throws InputRecognitionException
	{
		this.metadata = metadata;
		this.sqlDeps = sqlDeps;
		this.request = request;
		this.xmlDocumentProvider = xmlDocumentProvider;
		script = createScript();
	}
	
	@Override
	public Script getScript()
	{
		return script;
	}

	private Script createScript() throws InputRecognitionException
	{
		try
		{
			Script.Builder scriptBuilder = new ScriptImpl.Builder();
			
			// The first child of the cloned document is taken as the script root, whose attributes
			// hold the version and the limit.
			Node script = xmlDocumentProvider.getXMLDocument(metadata.content().xml()).getFirstChild();
			scriptBuilder.version(getVersion(script.getAttributes().getNamedItem("version")));
			
			List<SQLBind> sqlBinds = new ArrayList<>();
			List<SQLSubVariable> sqlSubVars = new ArrayList<>();
			for (ResourceGeneratorParameter parameter : metadata.parameters()) {
				List<DataValue> dataValues = new ArrayList<>();
				String parameterValue = request.getParameter(parameter.name());
				DataType dataType = parameter.datatype();
				Class<?> type = parameter.type();
				// Without a declared data type, one is derived from the parameter's Java type
				// through javaToOracleTypeMap; for example Integer becomes NUMBER, which is then
				// resolved against the connection.
				if (dataType == null) {
					TypeMetadata typeMetadata = JDBCDataTypeFactory.getInstance().getTypeMetadata(sqlDeps.conn, javaToOracleTypeMap.get(SQLSubVariableImpl.subTypetoJavaType(type)));
					dataType = JDBCDataTypeFactory.getInstance().getDataType(sqlDeps.conn, typeMetadata);
				}
				// The raw request value, which is null when the parameter is absent, is converted
				// by the data type into the single value of this bind.
				DataValue bindDataValue = dataType.getDataValue(parameterValue);
				dataValues.add(bindDataValue);

				SQLBind sqlBind = new SQLBindImpl.Builder().
						bindProcess(SQLBind.BindProcess.INDIVIDUAL).
						name(parameter.name()).
						dataType(dataType).inDataValues(dataValues).
						mode(SQLBind.BindMode.IN).
						build();
				sqlBinds.add(sqlBind);
				// Every parameter becomes a bind, but substitution variables are made only for
				// methods that are not reads, and only for the Identifier or Password parameter
				// types.
				if(!HttpMethod.isRead(request.getMethod())) {
					if(parameter.type() == Identifier.class) {
						SQLSubVariable sqlSubVar = new Identifier.Builder().name(parameter.name()).value(parameterValue).build();
						sqlSubVars.add(sqlSubVar);
					} else if (parameter.type() == Password.class) {
						SQLSubVariable sqlSubVar = new Password.Builder().name(parameter.name()).value(parameterValue).build();
						sqlSubVars.add(sqlSubVar);
					}
				}
			}
			// Single statement elements are added before statements groups, and all processes
			// share the same bind and substitution lists.
			addSQLProcessOne(scriptBuilder, script, sqlBinds, sqlSubVars);
			addSQLProcessAll(scriptBuilder, script, sqlBinds, sqlSubVars);
			return scriptBuilder.build();
		}
		catch(NotFoundException nfe) {
			// Rethrown as is, so a missing statement reaches the caller as not found rather than
			// being wrapped as a recognition error.
			throw nfe;
		}
		catch (Throwable t)
		{
			// Any other failure, including errors thrown while parsing types or values, is wrapped
			// with the generic recognition message.
			throw new InputRecognitionException(PROBLEM_RECOGNIZING_XML_MODULE.toString(), t);
		}
	}
	
	/**
	 * Returns null when the root has no version attribute; otherwise its text is handed to
	 * Version.
	 */
	private Version getVersion(Node versionNode) {
		if(versionNode == null) {
			return null;
		}
		String versionText = versionNode.getTextContent();
		return new Version(versionText);
	}

	//Special Case with many statements within the resource
	private void addSQLProcessAll(Script.Builder scriptBuilder, Node script, List<SQLBind> sqlBinds,
			List<SQLSubVariable> sqlSubVars)
	{
		XMLNode[] statementList = XMLHelper.getChildNodes(script, "statements");
		for (XMLNode statementNode : statementList)
		{
			SQLProcess.Builder sqlProcessBuilder = new SQLProcessAll.Builder();
			ObjectQueries queries = new ObjectQueries(statementNode);
			// The query is chosen for the current connection's identifier, bypassing the query
			// cache.
			Query query = queries.getQueryNoCache(DefaultConnectionIdentifier.createIdentifier(sqlDeps.conn));
			sqlProcessBuilder.setProperties(getProperties(statementNode)).
					addSQLRequest(getSQLRequest(query,sqlBinds, sqlSubVars, getLimit(script)));
			scriptBuilder.addSQLProcess(sqlProcessBuilder.build());
		}

	}

	private void addSQLProcessOne(Script.Builder scriptBuilder, Node script, List<SQLBind> sqlBinds,
			List<SQLSubVariable> sqlSubVars)
	{
		XMLNode[] statementList = XMLHelper.getChildNodes(script, "statement");
		for (XMLNode statementNode : statementList)
		{

			SQLProcess.Builder sqlProcessBuilder = new SQLProcessOne.Builder();
			ObjectQueries queries = new ObjectQueries(statementNode);
			Query query = queries.getQueryNoCache(DefaultConnectionIdentifier.createIdentifier(sqlDeps.conn));
			// A statement element with no usable query stops recognition with a not-found error.
			if (query == null)
			{
				throw new NotFoundException(Reason.reason("ERROR", NO_STATEMENT_FOUND));
			}
			sqlProcessBuilder.setProperties(getProperties(statementNode)).
					addSQLRequest(getSQLRequest(query,sqlBinds, sqlSubVars, getLimit(script)));
			scriptBuilder.addSQLProcess(sqlProcessBuilder.build());
		}

	}
	
	/**
	 * Reads the root's limit attribute: "100" gives 100, a non-numeric value such as "ten" logs a
	 * warning and gives null, and a missing attribute gives null; it is parsed again for every
	 * statement.
	 */
	private Long getLimit(Node script) {
        Node limitNode = script.getAttributes().getNamedItem("limit");
        Long limit = null;
        if(limitNode != null) { 
            String limitString = limitNode.getNodeValue();
            if(limitString != null) {
                try {
                	limit = Long.parseLong(limitString);
                } catch (NumberFormatException e) {
                    sqlDeps.log.warning("script limit cannot be interpreted");
                }
            }
        }
		return limit;
	}
	
	/**
	 * Each request carries exactly one SQL text, the query's SQL, plus the shared binds,
	 * substitution variables and limit.
	 */
	private SQLRequest getSQLRequest(Query query, List<SQLBind> sqlBinds, List<SQLSubVariable> sqlSubVar, Long limit)
	{
		List<String> sqls = new ArrayList<>();
		sqls.add(query.getSql());
		SQLRequest.Builder sqlRequestBuilder = new SQLRequestImpl.Builder(sqlDeps,sqls);
		sqlRequestBuilder.setProperty(getProperties(query)).setBinds(sqlBinds).setLimit(limit).setSubVars(sqlSubVar);
		return sqlRequestBuilder.build();
	}

	/**
	 * These request properties hold only the query id.
	 */
	private Map<String, Object> getProperties(Query query)
	{
		Map<String, Object> properties = new HashMap<>();
		properties.put("id", query.getID());
		return properties;
	}


	// In the XMLNode approach properties are all attributes of the
	// statement element
	private Map<String, Object> getProperties(XMLNode statementsNode)
	{
		Map<String, Object> properties = new HashMap<>();
		for (int attributeIndex = 0; attributeIndex < statementsNode.getAttributes().getLength(); attributeIndex++)
		{
			Node attribute = statementsNode.getAttributes().item(attributeIndex);
			properties.put(attribute.getNodeName(), attribute.getNodeValue());
		}
		return properties;
	}

	/**
	 * Any Java type not listed in this map looks up as null.
	 */
	private static final Map<Class<?>, String> javaToOracleTypeMap = getJavaTopOracleTypeMap();

	/**
	 * Boxed and primitive numeric types are both mapped to Oracle type names, and the returned map
	 * cannot be modified.
	 */
	private static Map<Class<?>, String> getJavaTopOracleTypeMap()
	{
		Map<Class<?>, String> javaToOracleTypeMap = new HashMap<>();
		javaToOracleTypeMap.put(String.class, "VARCHAR2");
		javaToOracleTypeMap.put(Timestamp.class, "TIMESTAMP");
		javaToOracleTypeMap.put(Integer.class, "NUMBER");
		javaToOracleTypeMap.put(Double.class, "DOUBLE");
		javaToOracleTypeMap.put(Integer.TYPE, "NUMBER");
		javaToOracleTypeMap.put(Double.TYPE, "NUMBER");
		javaToOracleTypeMap.put(Long.TYPE, "NUMBER");
		return Collections.unmodifiableMap(javaToOracleTypeMap);
	}
	
	
	private static final TranslatableMessage NO_STATEMENT_FOUND =
            new TranslatableMessage(ResourceGeneratorMessages.class, "NoStatementFound", "");
	private static final TranslatableMessage PROBLEM_RECOGNIZING_XML_MODULE =
            new TranslatableMessage(ResourceGeneratorMessages.class, "ProblemRecognizingXMLModule", "");
}
