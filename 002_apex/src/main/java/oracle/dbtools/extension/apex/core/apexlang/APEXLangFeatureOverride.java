/*
 * Holds a per-thread Boolean override; get returns null on any thread that has not set one,
 * meaning no override.
 */
package oracle.dbtools.extension.apex.core.apexlang;

public class APEXLangFeatureOverride {

    private static final ThreadLocal<Boolean> apexLangEnabledOverride = new ThreadLocal<>();

    public static final void setApexLangEnabledOverride(Boolean enabled){
        apexLangEnabledOverride.set(enabled);
    }

    public static final Boolean getApexLangEnabledOverride(){
        return apexLangEnabledOverride.get();
    }
}
