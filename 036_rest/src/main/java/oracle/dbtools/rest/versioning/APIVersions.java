/*
 * Declares the known API version numbers as string constants, together with the lookups a version
 * registry offers: the newest version, a version looked up by its exact number, and the full set
 * of versions.
 */
package oracle.dbtools.rest.versioning;

import java.util.Set;

import oracle.dbtools.http.versioning.APIVersion;

public interface APIVersions {
	
	String VERSION_19_1_0 = "19.1.0";
	String VERSION_19_2_0 = "19.2.0";
	String VERSION_19_3_0 = "19.3.0";
	String VERSION_19_4_0 = "19.4.0";
	String VERSION_20_1_0 = "20.1.0";
	String VERSION_20_2_0 = "20.2.0";
	String VERSION_20_3_0 = "20.3.0";
	String VERSION_21_4_3 = "21.4.3";
	String VERSION_22_1_0 = "22.1.0";
	String VERSION_22_2_0 = "22.2.0";
	String VERSION_22_3_0 = "22.3.0";
	String VERSION_23_1_0 = "23.1.0";
	String VERSION_23_2_0 = "23.2.0";
	String VERSION_24_1_0 = "24.1.0";
	String VERSION_24_2_0 = "24.2.0";
	String VERSION_25_3_0 = "25.3.0";
	String VERSION_25_4_0 = "25.4.0";
	
	APIVersion latest();
	APIVersion version(CharSequence versionNumber);
	Set<APIVersion> versions();
	
}
