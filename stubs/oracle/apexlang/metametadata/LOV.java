// Stands in for the APEXlang compiler library's oracle.apexlang.metametadata.LOV: the values a property
// may take: a fixed list, or a reference (@identifier) to a component of a given type.
package oracle.apexlang.metametadata;

import java.util.List;

public class LOV {
    private final LOVType type;
    private final List<String> values;
    private final String componentTypeId;

    LOV(List<String> values) {
        this.type = LOVType.STATIC;
        this.values = values;
        this.componentTypeId = null;
    }

    LOV(String componentTypeId) {
        this.type = LOVType.COMPONENT;
        this.values = null;
        this.componentTypeId = componentTypeId;
    }

    public LOVType getType() {
        return type;
    }

    /**
     * @return the allowed values, in lower case, of a fixed list; null for a reference
     */
    public List<String> getValues() {
        return values;
    }

    /**
     * @return the type of the components a reference points at; null for a fixed list
     */
    public String getComponentTypeId() {
        return componentTypeId;
    }

    /** The kinds of list. */
    public enum LOVType {
        STATIC, COMPONENT;

        public String getValue() {
            return name();
        }
    }
}
