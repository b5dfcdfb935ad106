/*
 * A score that always matches, reports no cross-origin constraints (all three accessors return
 * null), and compares as 0 against any other matching score.
 */
package oracle.dbtools.http.dispatch;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.cors.CrossOriginSharingConstraints;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;

public class ServletRequestScore implements DispatchScore, CrossOriginSharingConstraints {

	public CrossOriginSharingPolicy policy() {
		return null;
	}
	
	public Iterable<String> allowedOrigins() {
		return null;
	}
	
	public String dynamicAllowedOriginsSource() {
		return null;
	}
	
	@Override
	public boolean isMatch() {
		return true;
	}

	@Override
	public int compareTo(DispatchScore o) {
		// A null or non-matching other score gives Integer.MAX_VALUE, so this score ranks above
		// it; any matching score, including this one, gives 0.
		if(o == null || !o.isMatch())
			return Integer.MAX_VALUE;
		if(this == o)
			return 0;
		return 0;
	}

}
