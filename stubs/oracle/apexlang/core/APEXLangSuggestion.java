// Stands in for the APEXlang compiler library's oracle.apexlang.core.APEXLangSuggestion: what an
// editor may insert at a place of a source file: a value, a property, a group or a component, with
// what goes in it.
package oracle.apexlang.core;

import java.util.ArrayList;
import java.util.List;

import oracle.apexlang.metametadata.Property;

public class APEXLangSuggestion {
    private final SuggestionType type;
    private final String value;
    private final String detail;
    private final Property property;
    private final List<APEXLangSuggestion> children = new ArrayList<>();

    public APEXLangSuggestion(SuggestionType type, String value, String detail, Property property) {
        this.type = type;
        this.value = value;
        this.detail = detail;
        this.property = property;
    }

    public SuggestionType getType() {
        return type;
    }

    /**
     * @return the text suggested; "group.property" for a property in a group
     */
    public String getValue() {
        return value;
    }

    public String getDetail() {
        return detail;
    }

    public Property getProperty() {
        return property;
    }

    /**
     * @return the values of a property, or the properties of a component, the list itself
     */
    public List<APEXLangSuggestion> getChildren() {
        return children;
    }

    /** The kinds of suggestion. */
    public enum SuggestionType {
        VALUE, PROPERTY_IN_CURRENT_GROUP, PROPERTY_IN_NEW_GROUP, PROPERTY_IN_EXISTING_GROUP, GROUP, COMPONENT
    }
}
