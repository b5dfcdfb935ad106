package oracle.dbtools.conf.rest;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.common.zip.ZipBuilder;

/**
 * Stores configuration resources, such as settings files and wallets, where the configuration is
 * kept. Changes are made through an {@link Updater} and take effect when it finishes.
 */
public interface ConfigurationSerializer {

	/**
	 * @return an update of the configuration resources
	 */
	Updater startUpdate();

	/**
	 * Adds the configuration resources to the archive, under their names relative to the
	 * configuration location. Serializers with nothing to add leave the archive unchanged.
	 */
	default void retrieveConfiguration(ZipBuilder zip) throws IOException {
	}

	/**
	 * A set of changes to the configuration resources.
	 */
	interface Updater {

		/**
		 * @param name    the name of the resource, relative to the configuration location
		 * @param content its content
		 * @return true if the resource was stored
		 */
		boolean storeConfigurationResource(String name, InputStream content) throws IOException;

		/**
		 * @param name the name of the resource, relative to the configuration location
		 * @return true if the resource existed and was removed
		 */
		boolean removeConfigurationResource(String name) throws IOException;

		/**
		 * Completes the update, so that the changes take effect.
		 */
		void finish();
	}
}
