// Stands in for the APEXlang compiler library's oracle.apexlang.core.APEXLangStarterApp: what a new
// application is made with.
package oracle.apexlang.core;

public class APEXLangStarterApp {
    /** The alias of a new application that is given none. */
    public static final String DEFAULT_APP_ALIAS = "MY_APP";
}
