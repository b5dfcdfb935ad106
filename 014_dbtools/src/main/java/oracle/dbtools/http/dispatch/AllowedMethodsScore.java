/*
 * Dispatch result for a path that matched a resource where no handler served the request's method.
 * Its priority and pattern come from the path template, as for a full match. Its common settings
 * merge the template's over the resource's with no method layer, and CORS questions are answered
 * from them. An optional GET handler score is kept for HEAD requests, and adaptGetHandler rebuilds
 * the score around a transformed GET score.
 */
package oracle.dbtools.http.dispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.cors.CrossOriginSharingConstraints;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;

/**
 * The score of a request whose path matched a resource but whose method is not served there. It
 * names the methods that are, and, for a HEAD request, carries the score of the GET handler that
 * can answer it.
 */
public class AllowedMethodsScore extends PatternDispatchScore implements HasAllowedMethods, HasCommonMetaData, CrossOriginSharingConstraints {

	private final DispatchMetaData metadata;
	private final PathTemplateMetaData pathTemplate;
	private final DispatchScore getHandler;
	/**
	 * The priority before the template's priority is added; kept so adaptGetHandler can rebuild
	 * with the same total.
	 */
	private final int basePriority;
	private final CommonMetaData common;

	public AllowedMethodsScore(int priority, DispatchMetaData metadata, PathTemplateMetaData pathTemplate, DispatchScore getHandler) {
		// The total priority is the caller's value plus the template's; e.g. 10 and a template
		// priority of 5 give 15.
		super(metadata.type(), priority + pathTemplate.priority(), pathTemplate.name(), pathTemplate.pattern(), pathTemplate.hasOverlaps());
		this.basePriority = priority;
		this.metadata = metadata;
		this.pathTemplate = pathTemplate;
		this.getHandler = getHandler;
		// No method is passed, so the merge covers only the template and resource layers.
		this.common = MetaDataScore.merged(metadata, pathTemplate, null);
	}

	@Override
	public Iterable<String> allowedMethods() {
		// Collects distinct method names in the template's declared order; e.g. GET, POST, GET
		// gives [GET, POST].
		List<String> methods = new ArrayList<>();
		for (MethodMetaData method : pathTemplate.methods()) {
			if (!methods.contains(method.method())) {
				methods.add(method.method());
			}
		}
		return methods;
	}

	/**
	 * The score of the GET handler that answers a HEAD request, or null.
	 */
	public DispatchScore getHandler() {
		return getHandler;
	}

	/**
	 * The same score with its GET handler's score replaced by what the function makes of it; the
	 * score itself when there is no GET handler.
	 */
	public DispatchScore adaptGetHandler(Function<DispatchScore, DispatchScore> adaptor) {
		if (getHandler == null) {
			return this;
		}
		// Passes basePriority rather than the total, so the template priority is not added twice.
		return new AllowedMethodsScore(basePriority, metadata, pathTemplate, adaptor.apply(getHandler));
	}

	/**
	 * The handle of the resource whose path matched.
	 */
	public Object handle() {
		return metadata.handle();
	}

	public DispatchMetaData metadata() {
		return metadata;
	}

	public PathTemplateMetaData pathTemplate() {
		return pathTemplate;
	}

	@Override
	public CommonMetaData common() {
		return common;
	}

	@Override
	public CrossOriginSharingPolicy policy() {
		return common.cors();
	}

	@Override
	public Iterable<String> allowedOrigins() {
		return common.allowedOrigins();
	}

	@Override
	public String dynamicAllowedOriginsSource() {
		return common.dynamicAllowedOriginsSource();
	}

	@Override
	public String toString() {
		// Calls allowedMethods, so each toString builds a new list.
		return "AllowedMethodsScore [pattern=" + pattern() + ", allowed=" + allowedMethods() + "]";
	}
}
