// Stands in for the APEXlang compiler library's oracle.apexlang.metametadata.Property: the definition
// of a property components may have: its name, its property type, the group it is written in (none
// for a property written directly in the component) and the list of values it takes, if any.
package oracle.apexlang.metametadata;

public class Property {
    private final String name;
    private final String type;
    private final String groupId;
    private final LOV lov;

    Property(String name, String type, String groupId, LOV lov) {
        this.name = name;
        this.type = type;
        this.groupId = groupId;
        this.lov = lov;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the id of the property's type in {@link Metametadata#getPropertyTypes()}
     */
    public String getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }

    public LOV getLov() {
        return lov;
    }

    /**
     * @return the delimiter of this property's values when it differs from its type's; never here
     */
    public String getMultiValueDelimiter() {
        return null;
    }
}
