/*
 * Turns a JSON request body into an executable Script of SQL processes and requests. The
 * constructor parses the whole body once through createScript, which takes one of two shapes: an
 * object with a "script" array, where each entry becomes its own process, or a plain object that
 * becomes a single request. createSQLRequest gathers statements, paging, binds, emulation, SCN,
 * export and response options, and getBinds turns each "binds" entry into a typed SQLBind. The
 * bind's data type, values and properties all come from the same bind object, filtered by
 * NOT_ATTRIBUTES. Any failure while building surfaces as an InputRecognitionException.
 */
package oracle.dbtools.restsql.input;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.stmt.NamedBinds;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONNode;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.NamedValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.TypeMetadata.Attribute;
import oracle.dbtools.rest.resource.jdbc.marshal.JSONDataValueUnmarshalEventHandler;
import oracle.dbtools.rest.script.InputRecognitionException;
import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.Condition;
import oracle.dbtools.rest.script.model.ExportDetails;
import oracle.dbtools.rest.script.model.ExportDetailsImpl;
import oracle.dbtools.rest.script.model.ResponseFormat;
import oracle.dbtools.rest.script.model.ResponseFormatImpl;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLProcessAll;
import oracle.dbtools.rest.script.model.SQLProcessOne;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.SQLRequest.EmulateType;
import oracle.dbtools.rest.script.model.SQLRequest.RequestType;
import oracle.dbtools.rest.script.model.SQLRequestImpl;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.rest.script.model.ScriptImpl;
import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.rest.script.model.bind.SQLBind.BindProcess;
import oracle.dbtools.rest.script.model.bind.SQLBindImpl;
import oracle.dbtools.restsql.util.JSONUtil;

/**
 * Input recognizer whose result is fixed at construction, so the reader's content is consumed
 * before getScript is ever called.
 */
public class JSONRecognizer implements InputRecognizer {
    
    private final BufferedReader bufferedReader;
    private final HttpServletRequest httpRequest;
    private final SQLDependencies sqlDeps;
    /**
     * Copied unchanged into every SQLRequest this recognizer builds.
     */
    private final boolean ignoreMaxRows;
    /**
     * Built once in the constructor; getScript hands back this same instance on every call.
     */
    private final Script script;
    /**
     * Same as the four-argument form with ignoreMaxRows set to false.
     */
    public JSONRecognizer(BufferedReader bufferedReader, SQLDependencies sqlDeps, HttpServletRequest httpRequest) throws InputRecognitionException {
        this(bufferedReader,sqlDeps,httpRequest,false);
    }
    public JSONRecognizer(BufferedReader bufferedReader, SQLDependencies sqlDeps, HttpServletRequest httpRequest, boolean ignoreMaxRows) throws InputRecognitionException {
        this.bufferedReader = bufferedReader;
        this.sqlDeps = sqlDeps;
        this.httpRequest = httpRequest;
        this.ignoreMaxRows = ignoreMaxRows;
        // Parsing happens here, so a malformed body makes the constructor itself throw
        // InputRecognitionException.
        this.script = createScript();
    }
    @Override
    public Script getScript() {
        return script;
    }
    private Script createScript() throws InputRecognitionException {
        try {
            sqlDeps.log.finest("restsql attempt to read input as json document");
            JSONNode jsonNode = sqlDeps.jsonObjects.read(bufferedReader);
            // A top-level JSON array or scalar fails this cast, and the catch below wraps that
            // failure.
            JSONObject jsonObject = (JSONObject)jsonNode;
            // is this a json script or a normal json document
            if(jsonObject.get("script") != null) {
                // "version" must be a JSON string if present; it is optional and only set on the
                // builder when given.
                String versionValue = (String)jsonObject.get("version");
                JSONArray scriptArray = (JSONArray)jsonObject.get("script");
                Script.Builder scriptBuilder = new ScriptImpl.Builder();
                if(versionValue != null) {
                    scriptBuilder.version(new Version(versionValue));
                }
                // Processes are added in array order, so the script runs them in the order the
                // client listed them.
                for(Object jsonSQLProcess:scriptArray.values()) {
                    SQLProcess sqlProcess = createSQLProcess((JSONObject)jsonSQLProcess);
                    scriptBuilder.addSQLProcess(sqlProcess);
                }
                Script script = scriptBuilder.build();
                sqlDeps.log.finest("read input as json script document");
                return script;
            } else {
                // Plain document: the whole object is one request, wrapped in an "all" process
                // inside a one-process script.
                SQLRequest sqlRequest = createSQLRequest(jsonObject);
                SQLProcess.Builder sqlProcessBuilder = new SQLProcessAll.Builder();
                sqlProcessBuilder.addSQLRequest(sqlRequest);
                SQLProcess sqlProcess = sqlProcessBuilder.build();
                Script.Builder scriptBuilder = new ScriptImpl.Builder();
                scriptBuilder.addSQLProcess(sqlProcess);
                Script script = scriptBuilder.build();
                sqlDeps.log.finest("read input as json standard document");
                return script;
            }
            
        } catch(Throwable t) {
            // Catches Throwable, so cast errors, null dereferences and enum lookups from any
            // helper below all end up here with the original as the cause.
            throw new InputRecognitionException("Problem recognizing JSON", t);
        }
    }
    /**
     * Each script entry needs "processType" and "sqlRequests"; without either, a null dereference
     * aborts recognition through the catch in createScript.
     */
    private SQLProcess createSQLProcess(JSONObject jsonSQLProcess) {
        SQLProcess.Builder sqlProcessBuilder = null;
        String processType = (String)jsonSQLProcess.get("processType");
        Object processBuilder;
        // Case-insensitive: "One" or "ONE" selects the single-request process, and any other
        // value, such as "all", falls to SQLProcessAll.
        if(processType.equalsIgnoreCase("one")) {
            processBuilder = new SQLProcessOne.Builder();
        } else {
            processBuilder = new SQLProcessAll.Builder();
        
        }
        // A missing "properties" key passes null to JSONUtil.toMap.
        JSONObject properties = (JSONObject)jsonSQLProcess.get("properties");
        ((SQLProcess.Builder)processBuilder).setProperties(JSONUtil.toMap(properties));
        JSONArray sqlRequests = (JSONArray)jsonSQLProcess.get("sqlRequests");
        for(Object sqlRequest:sqlRequests.values()) {
          ((SQLProcess.Builder)processBuilder).addSQLRequest(createSQLRequest((JSONObject)sqlRequest));
        }
        return ((SQLProcess.Builder)processBuilder).build();
    }
    /**
     * "statementText" may be a single string or an array; getRequestType reads the same key to
     * pick BATCH or INDIVIDUAL.
     */
    private SQLRequest createSQLRequest(JSONObject jsonObject)  {
        List<String> statementTexts = JSONUtil.getList(jsonObject,"statementText");
        // The joined text is only parsed for named bind parameters; the builder below still
        // receives the original list of statements.
        NamedBinds st = new NamedBinds(getStatements(statementTexts,"\n"));
        // These parameter names are attached to every bind of this request, whatever its own name.
        List<String> statementParameters = st.parameters();
        SQLRequest sqlRequest = new SQLRequestImpl.Builder(sqlDeps,statementTexts).
            setLimit(JSONUtil.getNumber(jsonObject, "limit")).
            setOffset(JSONUtil.getNumber(jsonObject, "offset")).
            setBinds(getBinds(jsonObject,httpRequest.getParameterMap(),statementParameters)).
            setConditions(getConditions(jsonObject)).
            setRequestType(getRequestType(jsonObject)).
            setProperty(JSONUtil.toMap((JSONObject)jsonObject.get("properties"))).
            setSCN(getSCN(jsonObject)).
            setEmulateType(getEmulateType(jsonObject)).
            setExportDetails(getExportDetails((JSONObject)jsonObject.get("formatDetails"))).
            setIgnoreMaxRows(ignoreMaxRows).
            setResponseFormat(getResponseFormat((JSONObject)jsonObject.get("responseFormat"))).    
            build();
        return sqlRequest;
    }
    
    /**
     * With no "responseFormat" object the builder's defaults are used; otherwise each flag is read
     * as a Boolean, and a missing key passes null to its setter.
     */
    private ResponseFormat getResponseFormat(JSONObject responseFormatJSONObject) {
        ResponseFormat.Builder builder = new ResponseFormatImpl.Builder();
        if(responseFormatJSONObject == null) {
            return builder.build();
        }
        return builder.
            setResultSetMetaData((Boolean)responseFormatJSONObject.get("resultSetMetaData")).
            setStatementInformation((Boolean)responseFormatJSONObject.get("statementInformation")).
            setStatementText((Boolean)responseFormatJSONObject.get("statementText")).
            setBinds((Boolean)responseFormatJSONObject.get("binds")).
            setResponse((Boolean)responseFormatJSONObject.get("response")).
            setResult((Boolean)responseFormatJSONObject.get("result")).
            setNumberAsString((Boolean)responseFormatJSONObject.get("numberAsString")).
        build();
    }
    
    /**
     * Returns null when "formatDetails" is absent; each field is cast to its expected JSON type,
     * so a number given where a string is expected fails the cast.
     */
    private ExportDetails getExportDetails(JSONObject jsonObject) {
       if(jsonObject == null) {
           return null;
       }
       // The JSON key "isSeparateDataFile" feeds the builder's separateDataFile setter, unlike the
       // other keys, which match their setter names.
       return 
       new ExportDetailsImpl.Builder().
           format((String)jsonObject.get("format")).
           dataName((String)jsonObject.get("dataName")).
           delimiter((String)jsonObject.get("delimiter")).
           encoding((String)jsonObject.get("encoding")).
           header((Boolean)jsonObject.get("header")).
           isCompressed((Boolean)jsonObject.get("isCompressed")).
           isDeployCloud((Boolean)jsonObject.get("isDeployCloud")).
           isInsertCommit((Boolean)jsonObject.get("isInsertCommit")).
           isQuerySaved((Boolean)jsonObject.get("isQuerySaved")).
           leftEnclosure((String)jsonObject.get("leftEnclosure")).
           lineTerminator((String)jsonObject.get("lineTerminator")).
           queryName((String)jsonObject.get("queryName")).
           rightEnclosure((String)jsonObject.get("rightEnclosure")).
           rowInterval((Number)jsonObject.get("rowInterval")).
           separateDataFile((Boolean)jsonObject.get("isSeparateDataFile")).
           tableName((String)jsonObject.get("tableName")).
           build();
    }
    /**
     * Matching ignores case, so "SQLPlus" gives SQLPLUS, "JDBC" gives JDBC; a missing or
     * unrecognized value gives STANDARD.
     */
    private EmulateType getEmulateType(JSONObject jsonObject) {
        String emulate = (String)jsonObject.get("emulate");
        if(emulate == null) {
          return SQLRequest.EmulateType.STANDARD;
        }
        if(emulate.equalsIgnoreCase("jdbc")) {
            return SQLRequest.EmulateType.JDBC;
        }
        if(emulate.equalsIgnoreCase("sqlplus")) {
            return SQLRequest.EmulateType.SQLPLUS;
        }
        if(emulate.equalsIgnoreCase("standard")) {
            return SQLRequest.EmulateType.STANDARD;
        }
        return SQLRequest.EmulateType.STANDARD;      
    }
    
    /**
     * Appends the separator after every statement, trailing one included: ["a","b"] with "\n"
     * gives "a\nb\n", and an empty list gives "".
     */
    private String getStatements(List<String> statements, String separater) {
        StringBuilder sb = new StringBuilder();
        for(String statement:statements) {
            sb.append(statement+separater);
        }
        return sb.toString();
    }
    /**
     * Reads the SCN from {"$asof":{"$scn":...}}; it must be a JSON string, since a numeric SCN
     * fails the cast, and no "$asof" gives null.
     */
    private String getSCN(JSONObject jsonObject) {
        JSONObject asof = (JSONObject)jsonObject.get("$asof");
        if(asof == null) {
            return null;
        }
        return (String)asof.get("$scn");
    }
    /**
     * Only a JSON array of statements counts as a batch; a single string, or a missing key, is
     * INDIVIDUAL.
     */
    private RequestType getRequestType(JSONObject jsonObject) {
        Object statementText = jsonObject.get("statementText");
        if(statementText instanceof JSONArray) {
            return RequestType.BATCH;
        }
        return RequestType.INDIVIDUAL;
    }

    private List<Condition> getConditions(JSONObject jsonObject, String string) {
        return null;
    }

    private List<Condition> getConditions(JSONObject jsonObject) {
        return null;
    }
    
    /**
     * Builds one SQLBind per entry of "binds", in array order; an absent or empty array yields an
     * empty list, not null.
     */
    private List<SQLBind> getBinds(JSONObject jsonObject,Map<String,String[]> parameterMap, List<String> statementParameters) {
        List<SQLBind> sqlBinds = new ArrayList<>();
        JSONArray bindJsonArray = (JSONArray) jsonObject.get("binds");
        if (bindJsonArray != null && !bindJsonArray.isEmpty()) {
            Iterable<Object> bindJsonArrayValues = bindJsonArray.values();
            for(Object bindJsonObject:bindJsonArrayValues) {
              JSONObject bindJSONObject = (JSONObject)bindJsonObject;
              DataType dataType = getBindDataType(bindJSONObject);
              SQLBind sqlBind = new SQLBindImpl.Builder().
                  bindJSONObject(bindJSONObject).
                  bindDefinitionType(SQLBind.BindDefinitionType.JSON).
                  bindProcess(getBindProcess(bindJSONObject)).
                  dataType(dataType).
                  inDataValues(getBindDataValues(bindJSONObject,dataType)).
                  index(getBindIndex(bindJSONObject)).
                  mode(getBindMode(bindJSONObject)).
                  name(getBindName(bindJSONObject)).
                  parameters(statementParameters).
                  properties(getBindProperties(bindJSONObject)).
              build();
              sqlBinds.add(sqlBind);
            }
        }
        return sqlBinds;
    }
    /**
     * Bind keys with their own meaning; every other key of a bind object is treated as both a type
     * attribute and a bind property.
     */
    private static final List<String> NOT_ATTRIBUTES = // do not put in properties map
      Collections.unmodifiableList(
        Arrays.asList(
          new String[] 
      {"index","data_type","value","mode","name","batch"})); 
    
    /**
     * TreeMap keeps the copied property names in sorted order.
     */
    private Map<String,Object> getBindProperties(JSONObject bindJSONObject) {
      Map<String,Object> properties = new TreeMap<>();
      for(String propertyName:bindJSONObject.propertyNames()) {
        if(!NOT_ATTRIBUTES.contains(propertyName)) { // skip the bind's own keys such as "value"
        	properties.put(propertyName, bindJSONObject.get(propertyName));
        }
      }
      return properties;   
    }

    private String getBindName(JSONObject bindJSONObject) {
      return (String)bindJSONObject.get("name");
    }
    /**
     * Case-insensitive; "returning" maps to INOUT just like "inout", and a missing or unknown mode
     * gives IN.
     */
    private SQLBind.BindMode getBindMode(JSONObject bindJSONObject) {
      String mode = (String)bindJSONObject.get("mode");
      if(mode == null) {
          return SQLBind.BindMode.IN;
      }
      if(mode.equalsIgnoreCase("in")) {
          return SQLBind.BindMode.IN;
      }
      if(mode.equalsIgnoreCase("out")) {
          return SQLBind.BindMode.OUT;
      }
      if(mode.equalsIgnoreCase("inout")) {
          return SQLBind.BindMode.INOUT;
      }    
      if(mode.equalsIgnoreCase("returning")) {
          return SQLBind.BindMode.INOUT;
      }
      return SQLBind.BindMode.IN;
    }

    private Number getBindIndex(JSONObject bindJSONObject) {
        return (Number)bindJSONObject.get("index");
    }

    /**
     * Worked cases: value [1,2] with batch true gives two values, [1,2] without batch gives one
     * value for the whole array, 5 gives one value, and no "value" key gives an empty list.
     */
    private List<DataValue> getBindDataValues(JSONObject bindJSONObject, DataType dataType) {
        List<DataValue> dataValues = new ArrayList<>();
        Object bindValue = bindJSONObject.get("value");
        // Separates an explicit "value": null, which adds a null entry through getBindDataValue,
        // from a missing key, which adds nothing.
        boolean valueExists = JSONUtil.properyExists(bindJSONObject,"value");
        Boolean isBatch = (Boolean)bindJSONObject.get("batch");
        if(isBatch == null) {
            isBatch = false;
        }
        // "batch" only matters when the value is an array; a scalar with batch true still yields a
        // single value.
        if(bindValue instanceof JSONArray) {
          if(isBatch) {
            for(Object value:((JSONArray)bindValue).values()) { 
                dataValues.add(getBindDataValue(value,dataType));
            }
          } else {
            dataValues.add(getBindDataValue(bindValue,dataType));        	  
          }
        } else if(valueExists) {
          dataValues.add(getBindDataValue(bindJSONObject.get("value"),dataType));
        } 
        return dataValues;
    }

    /**
     * Every bind needs "data_type": getBindExtraAttributes upper-cases it, and a missing one
     * throws there.
     */
    private DataType getBindDataType(JSONObject bindJSONObject) {
        HashMap<Attribute,Object> extraAttributes = getBindExtraAttributes(bindJSONObject);
        String dataTypeName = (String)bindJSONObject.get("data_type");
        return createBindDataType(dataTypeName,extraAttributes);
    }
    
    /**
     * Only an explicit "batch": true gives BATCH; false or absent gives INDIVIDUAL.
     */
    private BindProcess getBindProcess(JSONObject bindJSONObject) {
        Boolean isBatch = (Boolean)bindJSONObject.get("batch");
        if(isBatch == null) {
            return SQLBind.BindProcess.INDIVIDUAL;
        }
        if(isBatch) {
            return SQLBind.BindProcess.BATCH;
        }
        return SQLBind.BindProcess.INDIVIDUAL;
    }
    
    /**
     * Converts one JSON value into a DataValue of the given type by re-reading it through the
     * data-type-aware unmarshaller; a null value short-circuits to null.
     */
    private DataValue getBindDataValue(Object value, DataType dataType) {
        if(value == null) {
            return null;
        }
        JSONDataValueUnmarshalEventHandler unmarshaller =  JSONDataValueUnmarshalEventHandler.builder().allowFragment(true).datatype(dataType).build();
        String input = null;

            input = JSONUtil.JSONToString(value);
            // The value is wrapped as a fragment under a dummy key, so 42 becomes { "key":42},
            // letting the reader produce the same events for scalars, arrays and objects.
            input = "{ \"key\":"+input+"}";
          
            JSONReader reader = sqlDeps.json.jsonReader(input);
            boolean finished = false;
            Object obj = null;
             // Skips the start-object and key events so the unmarshaller sees only the value's own
             // events.
             reader.next(); //object
             reader.next(); //key
             // Stops at the first produced result, or when the unmarshaller rejects or finishes;
             // if nothing is produced, obj stays null.
             while (reader.hasNext() && finished == false) {
               JSONUnmarshalEventHandler.Acceptance acceptance = unmarshaller.accept(reader.next());
               switch (acceptance) {
               case PRODUCED:
                 obj = unmarshaller.getResult();
                 finished = true;
                 break;
               case REJECTED:
               case FINISHED:
                 finished = true;
                 break;
               }
             }
             
        // obj may still be null here, and is passed on to the data type as is.
        DataValue dv = dataType.getDataValue(obj);       
        return dv;
    }

    /**
     * Builds the JDBC data type from the attribute map, resolving against sqlDeps.conn; the map is
     * changed in place.
     */
    private DataType createBindDataType(String dataTypeName, HashMap<Attribute, Object> attributes) {
        // get components (if any)
        if(attributes.containsKey(TypeMetadata.Attribute.TYPE_COMPONENTS)) {
          // TYPE_COMPONENTS arrives as the raw JSON array from the bind object and is replaced
          // below by a list of NamedValue built from each component's "data_type".
          Object typeComponents = attributes.remove(TypeMetadata.Attribute.TYPE_COMPONENTS);
          JSONArray typeComponentsJSONArray = (JSONArray)typeComponents;
          LinkedList<NamedValue> lnv = new LinkedList<>();
          for(Object typeComponentsJSONArrayValue:typeComponentsJSONArray.values()) {
              JSONObject typeComponentsJSONArrayObject = (JSONObject)typeComponentsJSONArrayValue;
              Object data_type = typeComponentsJSONArrayObject.get("data_type");
              HashMap<Attribute, Object> typeComponentsAttributes = new HashMap<>();
              typeComponentsAttributes.put(Attribute.DATA_TYPE, data_type);
              TypeMetadata baseTypeMetadata = JDBCDataTypeFactory.getInstance().getTypeMetadata(typeComponentsAttributes);
              
              NamedValue nv = new NamedValue(baseTypeMetadata);
              lnv.add(nv);
              // With an empty components array this put never runs, so the key stays removed from
              // the attributes.
              attributes.put(Attribute.TYPE_COMPONENTS, lnv);
          }
        }
        TypeMetadata typeMetadata = JDBCDataTypeFactory.getInstance().getTypeMetadata(attributes);
        return JDBCDataTypeFactory.getInstance().getDataType(sqlDeps.conn, typeMetadata);
    }

    /**
     * Maps every bind key outside NOT_ATTRIBUTES to a TypeMetadata attribute, alongside the
     * upper-cased data type name.
     */
    private HashMap<Attribute, Object> getBindExtraAttributes(JSONObject bindJSONObject) {
        String dataTypeName = (String)bindJSONObject.get("data_type");
        HashMap<Attribute,Object> attributes = new HashMap<>();
        // "varchar2" and "VARCHAR2" give the same attribute, since the name is upper-cased here.
        attributes.put(Attribute.DATA_TYPE, dataTypeName.toUpperCase());
        Iterator<String> bindPropertyIterator = bindJSONObject.propertyNames().iterator();
        while(bindPropertyIterator.hasNext()) {
            String key = bindPropertyIterator.next();
            // do not allow attribute that are not attributes
            if(!NOT_ATTRIBUTES.contains(key)) {
              // Keys are looked up as enum constants after upper-casing, so a key "foo" must match
              // a constant FOO; any unmatched key throws IllegalArgumentException, which
              // createScript wraps.
              attributes.put(Attribute.valueOf(key.toUpperCase()),bindJSONObject.get(key));
            }
        }
        return attributes;
    }
    
}
