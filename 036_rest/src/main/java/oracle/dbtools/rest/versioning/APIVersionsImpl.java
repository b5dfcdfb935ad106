/*
 * Builds the fixed registry of API versions once, in the constructor, as a doubly linked chain.
 * Each addVersion call links the new version back to the one added before it and rebuilds that
 * previous version with a forward link. Every version except the last is deprecated with a
 * termination instant, and the last one is active. Once the chain is complete, a lookup map from
 * number to version is built, and queries only read these two structures.
 */
package oracle.dbtools.rest.versioning;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.http.versioning.APIVersionLifecycle;

public class APIVersionsImpl implements APIVersions {
	
	/**
	 * Versions must be added in ascending order, because addVersion treats versions.last() as the
	 * predecessor of each new version.
	 */
	public APIVersionsImpl() {
		addVersion(VERSION_19_1_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2021-06-01T00:00:00.00Z"));
		addVersion(VERSION_19_2_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2021-09-01T00:00:00.00Z"));
		addVersion(VERSION_19_3_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2021-12-01T00:00:00.00Z"));
		addVersion(VERSION_19_4_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2022-03-01T00:00:00.00Z"));
		addVersion(VERSION_20_1_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2022-06-01T00:00:00.00Z"));
		addVersion(VERSION_20_2_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2022-09-01T00:00:00.00Z"));
		addVersion(VERSION_20_3_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2022-12-01T00:00:00.00Z"));
		addVersion("20.4.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2023-03-01T00:00:00.00Z"));
		addVersion("21.1.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2023-06-01T00:00:00.00Z"));
		addVersion("21.2.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2023-09-01T00:00:00.00Z"));
		addVersion("21.3.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2023-12-01T00:00:00.00Z"));
		addVersion("21.4.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2024-03-01T00:00:00.00Z"));
		addVersion(VERSION_22_1_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2024-06-01T00:00:00.00Z"));
		addVersion(VERSION_22_2_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2024-09-01T00:00:00.00Z"));
		addVersion(VERSION_22_3_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2024-12-01T00:00:00.00Z"));
		addVersion("22.4.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2025-03-01T00:00:00.00Z"));
		addVersion(VERSION_23_1_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2025-06-01T00:00:00.00Z"));
		addVersion(VERSION_23_2_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2025-09-01T00:00:00.00Z"));
		addVersion("23.3.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2025-12-01T00:00:00.00Z"));
		addVersion("23.4.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2026-03-01T00:00:00.00Z"));
		addVersion(VERSION_24_1_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2026-06-01T00:00:00.00Z"));
		addVersion(VERSION_24_2_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2026-09-01T00:00:00.00Z"));
		addVersion("24.3.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2026-12-01T00:00:00.00Z"));
		addVersion("24.4.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2027-03-01T00:00:00.00Z"));
		addVersion("25.1.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2027-06-01T00:00:00.00Z"));
		addVersion("25.2.0", APIVersionLifecycle.DEPRECATED, Instant.parse("2027-09-01T00:00:00.00Z"));
		addVersion(VERSION_25_3_0, APIVersionLifecycle.DEPRECATED, Instant.parse("2027-12-01T00:00:00.00Z"));
		addVersion(VERSION_25_4_0, APIVersionLifecycle.ACTIVE, null);
		// The map is built only after all addVersion calls, so it holds the final rebuilt
		// instances carrying both links, not the copies that were replaced along the way.
		versionLookup = new HashMap<>();
		for (APIVersion version : versions) {
			versionLookup.put(version.versionNumber(), version);
		}
	}
	
	@Override
	public APIVersion latest() {
		// The set is never empty after construction, so this returns the 25.4.0 version.
		return versions.last();
	}
	
	@Override
	public APIVersion version(CharSequence versionNumber) {
		if (versionNumber == null) {
			return null;
		}
		String text = versionNumber.toString();
		return versionLookup.get(text);
	}

	@Override
	public Set<APIVersion> versions() {
		// Returns a newest-first copy, so callers cannot change the registry.
		Set<APIVersion> copyVersions = new LinkedHashSet<>();
		copyVersions.addAll(versions.descendingSet());
		return copyVersions;		
	}
	
	private void addVersion(String versionNumber, APIVersionLifecycle lifecycle, Instant terminationDate) {
		APIVersion previous = versions.isEmpty() ? null : versions.last();
		// The active branch sets only the back link and leaves lifecycle and termination instant
		// unset. Any other lifecycle value adds nothing.
		if (lifecycle == APIVersionLifecycle.ACTIVE) {
			APIVersion activeVersion = APIVersion.valueOf(versionNumber).modify().previous(previous).build();
			versions.add(activeVersion);
			if (null != previous) {
				APIVersion modifiedPrevious = previous.modify().next(activeVersion).build();
				versions.remove(previous);
				versions.add(modifiedPrevious);
			}
		}
		if (lifecycle == APIVersionLifecycle.DEPRECATED) {
			APIVersion newVersion = APIVersion.valueOf(versionNumber).modify()
																	 .lifecycle(lifecycle)
																	 .terminationDate(terminationDate)
																	 .previous(previous).build();
			versions.add(newVersion);
			// The predecessor gets its forward link through a rebuilt copy that replaces it in the
			// set. Removing first keeps the add from being ignored if the copy compares equal to
			// the old instance.
			if (null != previous) {
				APIVersion modifiedPrevious = previous.modify().next(newVersion).build();
				versions.remove(previous);
				versions.add(modifiedPrevious);
			}
		}
	}
	
	/**
	 * Ordered ascending; last() is both the newest version and the predecessor for the next
	 * addVersion call.
	 */
	private final TreeSet<APIVersion> versions = new TreeSet<>();
	private final Map<String, APIVersion> versionLookup;
	
}
