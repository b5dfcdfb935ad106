// Stands in for the APEXlang compiler library's oracle.apexlang.metametadata.PropertyType: the kind of
// value a property holds: its data type, the language of embedded code, whether it spans lines, the
// delimiter of a list, and the letter case its values must have.
package oracle.apexlang.metametadata;

public class PropertyType {
    private final String dataType;
    private final String language;
    private final String delimiter;
    private final String letterCase;

    PropertyType(String dataType, String language, String delimiter, String letterCase) {
        this.dataType = dataType;
        this.language = language;
        this.delimiter = delimiter;
        this.letterCase = letterCase;
    }

    /**
     * @return string, integer or boolean
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * @return the language of the code the value holds, or null for a plain value
     */
    public String getLanguage() {
        return language;
    }

    public boolean isMultiLine() {
        return language != null;
    }

    /**
     * @return the delimiter between the values of a list written in brackets, or null
     */
    public String getDefaultMultiValueDelimiter() {
        return delimiter;
    }

    /**
     * @return "upper" when the values must be in upper case, else null
     */
    public String getLetterCase() {
        return letterCase;
    }
}
