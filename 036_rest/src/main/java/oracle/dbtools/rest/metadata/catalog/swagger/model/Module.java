/*
 * Holds one module's settings, its templates keyed by name and its primary-key parameters.
 * Templates start as an empty sorted map and primary keys as an empty list; both are reached
 * through accessors that return the stored objects themselves. The flags isAutoREST, isDuality and
 * isExecute start false, and autoRESTObjectType starts as "UNKNOWN". The payload prefix is set
 * only by setPayloadPrefix, which derives it from a name.
 */
package oracle.dbtools.rest.metadata.catalog.swagger.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.rest.metadata.catalog.swagger.Template;

public class Module {
    public String name;
    public String prefix;
    public Integer items;
    public String status;
	public String comments;
    public Boolean isProtected;
    public String jsonSchema;
    public BigDecimal id;
    public Boolean isAutoREST = false;
    public boolean isDuality = false;
    public Boolean isExecute = false;
    public String autoRESTObjectType = "UNKNOWN";
    private String payloadPrefix;
    
    public Map<String, Template> getTemplates() {
		return templates;
	}

	public void setTemplates(Map<String, Template> templates) {
		this.templates = templates;
	}

	public List<Parameter> getPrimaryKeys() {
		return primaryKeys;
	}

    /**
     * Slashes become underscores, dots are dropped, and then one underscore is trimmed from each
     * end. For example "/hr/emp.v1/" becomes "_hr_empv1_" and then "hr_empv1", "." becomes "" and
     * then "PAYLOAD", and "/" stays "_" because the length guard stops a one-character trim.
     */
    public void setPayloadPrefix(String name) {
       payloadPrefix = name.replace("/","_");
       payloadPrefix = payloadPrefix.replace(".","");
       payloadPrefix = payloadPrefix.startsWith("_") && payloadPrefix.length() > 1?payloadPrefix.substring(1):payloadPrefix;
       payloadPrefix = payloadPrefix.endsWith("_") && payloadPrefix.length() > 1?payloadPrefix.substring(0,payloadPrefix.length() - 1):payloadPrefix;
       if (payloadPrefix.length() == 0) {
    	   payloadPrefix = "PAYLOAD";
       }
    }

    public String getPayloadPrefix() {
       return payloadPrefix;
    }

	/**
	 * The list has no setter, so keys are added through the list returned by getPrimaryKeys.
	 */
	public boolean hasPrimaryKeys() {
		return primaryKeys.size() > 0;
	}

	/**
	 * setTemplates replaces this map, so after that call the key order is whatever the given map
	 * keeps.
	 */
	Map<String,Template> templates=new TreeMap<String,Template>();
	List<Parameter> primaryKeys = new ArrayList<Parameter>();
	
}
