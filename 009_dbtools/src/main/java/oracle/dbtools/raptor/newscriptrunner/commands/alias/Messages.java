/*
 * Looks up localized alias-command messages by key. It uses the connection-aware NLSMessages
 * lookup when a script runner context is active and this package's resource bundle otherwise.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.sql.Connection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

public class Messages extends NLSMessages {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.commands.alias.Messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
        .getBundle(Messages.BUNDLE_NAME);


        /**
         * A missing key from either lookup returns the key wrapped in '!', e.g. "!Aliases.9!",
         * instead of throwing.
         */
        public static String getString(String key) {
            try {
                if (ScriptRunnerContext.getCurrentContext() != null) {
                  Connection conn =  ScriptRunnerContext.getCurrentContext().getCurrentConnection();
			return getString(BUNDLE_NAME, key, conn);
                } else {
                    return RESOURCE_BUNDLE.getString(key);
                }
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private Messages() {
	}
}
