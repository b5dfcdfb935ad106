/*
 * Declares three global, modifiable configuration settings for change-notification polling. Each
 * setting is bound to its public key through @Named, so constructors that inject a value by that
 * key receive the configured value or the default given here.
 */
package oracle.dbtools.websocket.cqn;

import jakarta.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class CQNSettings {

    public static final String CQN_PULL_SCHEDULER_THREADS = "cqn.pull.scheduler.threads";

    public static final String CQN_PULL_SCHEDULER_RATE = "cqn.pull.scheduler.rate";

    public static final String CQN_PULL_MAX_MESSAGES = "cqn.pull.maxMessages";

    /**
     * The default is 10 threads. The pull scheduler uses this as the maximum size of its
     * change-capture pool.
     */
    @Named(CQN_PULL_SCHEDULER_THREADS)
    private static final ConfigurationSetting _CQN_PULL_SCHEDULER_THREADS =
            ConfigurationSetting.setting(10)
            .modify()
            .global(true)
            .build();

    /**
     * The default is two seconds. The pull scheduler uses it as the capture period and uses twice
     * it as the keep-alive of its pool's extra threads.
     */
    @Named(CQN_PULL_SCHEDULER_RATE)
    private static final ConfigurationSetting _CQN_PULL_SCHEDULER_RATE =
            ConfigurationSetting.setting(TimeDuration.parse("2s"))
            .modify()
            .global(true)
            .build();

    /**
     * The default is 512. The value is passed to every ChangeCapture task the pull scheduler
     * creates.
     */
    @Named(CQN_PULL_MAX_MESSAGES)
    private static final ConfigurationSetting _CQN_PULL_MAX_MESSAGES =
            ConfigurationSetting.setting(512)
                    .modify()
                    .global(true)
                    .build();
    
}
