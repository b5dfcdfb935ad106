package oracle.arbori.scripting;

import javax.script.SimpleBindings;

/**
 * The variables that scripts run by {@link Scripting} share with the Java side.
 */
public class GlobalMap extends SimpleBindings {
}
