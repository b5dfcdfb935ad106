/*
 * Pairs a translatable reason with a string target and passes every text request through to that
 * reason. The sanitized variants here return the reason unchanged. Because the class is not final
 * and its constructor is protected, subclasses can override them.
 */
package oracle.dbtools.common.errors;

import java.util.Locale;

import oracle.dbtools.plugin.api.i18n.Translatable;

public class Reason implements Translatable {
    
    private final Translatable reason;
    private final String target;

    protected Reason(String target, Translatable reason) {
        this.target = target;
        this.reason = reason;
    }

    public Translatable reason() {
        return reason;
    }

    public String target() {
        return target;
    }

    @Override
    public String toString() {
        return reason.toString();
    }
    
    @Override
    public String toString(Iterable<Locale> localePreference) {
        return reason.toString(localePreference);
    }

    public String sanitizedMessage(Iterable<Locale> localePreference) {
        return toString(localePreference);
    }
    
    public Translatable sanitizedReason() {
        return reason();
    }

    public static Reason of(String target, Translatable reason) {
        return new Reason(target, reason);
    }
    
}
