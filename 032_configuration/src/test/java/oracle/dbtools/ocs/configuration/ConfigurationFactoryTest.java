/*
 * Checks how a global configuration's advanced properties are validated. A document whose values
 * fit their properties yields no errors, and a value outside a property's allowed choices yields
 * one error naming its path.
 */
package oracle.dbtools.ocs.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigurationFactoryTest {

	@Test
	void advancedPropertiesAreCheckedAgainstTheirDescriptions() {
		List<String> valid = OrdsConfigurationFactory.validateGlobalConfiguration(
				"{\"advancedProperties\":{\"error.responseFormat\":\"json\",\"debug.printDebugToScreen\":true,\"security.maxEntries\":5}}");
		// Passing the list as the message shows the errors found when this check fails.
		assertTrue(valid.isEmpty(), valid.toString());

		List<String> invalid = OrdsConfigurationFactory.validateGlobalConfiguration(
				"{\"advancedProperties\":{\"error.responseFormat\":\"xml\"}}");
		assertEquals(List.of("Invalid value for: advancedProperties/error.responseFormat"), invalid);
	}
}
