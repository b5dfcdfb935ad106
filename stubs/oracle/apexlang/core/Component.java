// Stands in for the APEXlang compiler library's oracle.apexlang.core.Component: a component of an
// application declared in a source file. No member of it is called by the code that compiles.
package oracle.apexlang.core;

public class Component {
}
