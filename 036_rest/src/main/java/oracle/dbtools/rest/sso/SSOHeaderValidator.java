/*
 * Accepts a header value only when it is non-empty and has no whitespace or single or double
 * quote. Anything else becomes "", so callers test a single empty case.
 */
package oracle.dbtools.rest.sso;

import jakarta.inject.Inject;

import java.util.regex.Pattern;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class SSOHeaderValidator {
    
    @Inject
    public SSOHeaderValidator() {
    }
    
    public String getValidatedValue(String rawEntityValue)
    {
        if (NullOrEmpty.nullOrEmpty(rawEntityValue))
            return "";

        return PATTERN.matcher(rawEntityValue).matches() ? rawEntityValue :"" ;
    }

    private static Pattern PATTERN = Pattern.compile("^[^\\s\"'\\n]+$");
}
