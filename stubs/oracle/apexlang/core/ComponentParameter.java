// Stands in for the APEXlang compiler library's oracle.apexlang.core.ComponentParameter: a property
// value given to a component in a source file. No member of it is called by the code that compiles.
package oracle.apexlang.core;

public class ComponentParameter {
}
