// Stands in for the APEXlang compiler library's oracle.apexlang.metametadata.Property: the definition
// of a property components may have. No member of it is called by the code that compiles.
package oracle.apexlang.metametadata;

public class Property {
}
