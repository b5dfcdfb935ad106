/*
 * Picks one dispatcher for a request by asking each Dispatchable for a DispatchScore and keeping
 * the highest-scoring match, in iteration order. The search ends early as soon as the winning
 * score marks a built-in resource. If no dispatcher matches, the result is a ChosenDispatcher
 * holding CANNOT_DISPATCH and a null dispatcher.
 */
package oracle.dbtools.dispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.plugin.api.logging.Log;

public class DispatchableChooser<T> {

	
	private final Iterable<? extends Dispatchable<T>> dispatchers; 
	private final Log log;
	
	public DispatchableChooser(Log log, Iterable<? extends Dispatchable<T>> dispatchers) {
		this.log = log;
		this.dispatchers = dispatchers;
	}

	public ChosenDispatcher<T> choose(T request) {
		List<DispatchScore> candidates = new ArrayList<DispatchScore>();
		Dispatchable<T> candidate = null;
		DispatchScore score = DispatchScore.CANNOT_DISPATCH;
		ChosenDispatcher<T> chosen = null;
		
		 for (Dispatchable<T> dispatcher : dispatchers) {
			DispatchScore weighting = dispatcher.canDispatch(request);
			if (weighting != null && weighting.isMatch()) {
				candidates.add(weighting);
				// The comparison is strictly greater, so on equal scores the earlier dispatcher is
				// kept. Because the starting score is CANNOT_DISPATCH, a match must rank above it
				// to be chosen at all.
				if (weighting.compareTo(score) > 0) {
					if (log.isLoggable(Level.FINE)) {
						log.fine("Choosing: " + dispatcher.getClass().getName() + " as current candidate with score: " + weighting);
					}
					candidate = dispatcher;
					score = weighting;
					// Once a built-in score wins, no later dispatcher is asked.
					if(stopSearch(score)) {
						break;
					}
				}
			}
		}
		if(candidate == null)
			chosen = new ChosenDispatcher<T>(DispatchScore.CANNOT_DISPATCH, null);
		else
			chosen = new ChosenDispatcher<T>(score, candidate);
		return chosen;
	}

	private boolean isBuiltInResource(DispatchScore score) {
		if(score instanceof DispatchScoreBase) {
			return ((DispatchScoreBase)score).type() == DispatchableResourceType.BUILT_IN_RESOURCE;
		}
		return false;
	}
	
	/**
	 * Stops for a DispatchScoreBase of type BUILT_IN_RESOURCE, or for an XMLResourceType that
	 * reports itself as built-in. Any other score keeps the search going.
	 */
	private boolean stopSearch(DispatchScore score) {
		if(isBuiltInResource(score))
			return true;
		else if (score instanceof XMLResourceType) {
			XMLResourceType xmlResource = (XMLResourceType)score;
			return xmlResource.isBuiltInXMLResource();
		}
		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Dispatchables [dispatchers=");
		builder.append(dispatchers);
		builder.append("]");
		return builder.toString();
	}
}
