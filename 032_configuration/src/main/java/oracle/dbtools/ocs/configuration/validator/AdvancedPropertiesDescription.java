/*
 * Plain holder for one advanced property's description: its key, the name of its data type and its
 * allowed values. Each is set and read through its accessor with no checks.
 */
package oracle.dbtools.ocs.configuration.validator;

/**
 * Describes one advanced property of an instance configuration: its key, its data type and, for
 * a STRING property with fixed choices, the values allowed (upper case).
 */
public class AdvancedPropertiesDescription {
    private String key;
    private String dataType;
    private String[] listOfValues;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String[] getListOfValues() {
        return listOfValues;
    }

    /**
     * Keeps the array passed in, so changes made to it afterwards are seen by getListOfValues.
     */
    public void setListOfValues(String[] listOfValues) {
        this.listOfValues = listOfValues;
    }
}
