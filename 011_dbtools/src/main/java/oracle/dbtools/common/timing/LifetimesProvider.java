/*
 * Creates Lifetime objects tied to the injected clock, with a duration given directly or read from
 * a configuration property. The property overload reads the text from the secure configuration and
 * parses it as a TimeDuration. It uses the supplied default only when the property is absent.
 */
package oracle.dbtools.common.timing;

import jakarta.inject.Inject;

import java.time.Clock;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class LifetimesProvider implements Lifetimes {

    private final Clock clock;
    private final SecureConfiguration conf;

    @Inject
    LifetimesProvider( Clock clock, SecureConfiguration conf ) {
        this.clock = clock;
        this.conf = conf;
    }

    @Override
    public Lifetime lifetime( String propName, TimeDuration defaultDuration ) {
        TimeDuration duration = duration(propName, defaultDuration);
        return lifetime(duration);
    }

    @Override
    public Lifetime lifetime( TimeDuration duration ) {
        return new LifetimeImpl(clock, duration);
    }

    /**
     * Only a null value selects the default; any text that is present, even malformed, goes to
     * TimeDuration.parse.
     */
    private TimeDuration duration( String propName, TimeDuration defaultDuration ) {
        String text = conf.get(propName);
        if ( text == null ) {
            return defaultDuration;
        }
        return TimeDuration.parse(text);
    }
}
