/*
 * Dispatch result for a full match of path and method. Its priority is the caller's value plus the
 * template's. Its common settings are layered method over template over resource, so the most
 * specific setting wins, and CORS queries read the merged result. merged is shared with
 * AllowedMethodsScore, which passes no method.
 */
package oracle.dbtools.http.dispatch;

import oracle.dbtools.http.cors.CrossOriginSharingConstraints;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;

/**
 * The score of a request whose path and method both matched a resource's metadata.
 */
public class MetaDataScore extends PatternDispatchScore implements HasCommonMetaData, CrossOriginSharingConstraints {

	private final DispatchMetaData metadata;
	private final PathTemplateMetaData pathTemplate;
	private final MethodMetaData method;
	private final CommonMetaData common;

	public MetaDataScore(int priority, DispatchMetaData metadata, PathTemplateMetaData pathTemplate, MethodMetaData method) {
		super(metadata.type(), priority + pathTemplate.priority(), pathTemplate.name(), pathTemplate.pattern(), pathTemplate.hasOverlaps());
		this.metadata = metadata;
		this.pathTemplate = pathTemplate;
		this.method = method;
		this.common = merged(metadata, pathTemplate, method);
	}

	/**
	 * The method's settings, falling back to the template's, then to the resource's.
	 */
	static CommonMetaData merged(DispatchMetaData metadata, PathTemplateMetaData pathTemplate, MethodMetaData method) {
		// Merges inner first, template over resource, then the method over that; e.g. a page size
		// set only on the resource reaches the method unchanged.
		CommonMetaData common = pathTemplate.common().merge(metadata.common());
		return method == null ? common : method.common().merge(common);
	}

	public DispatchMetaData metadata() {
		return metadata;
	}

	public PathTemplateMetaData pathTemplate() {
		return pathTemplate;
	}

	public MethodMetaData method() {
		return method;
	}

	/**
	 * The handle of the matched method.
	 */
	public Object handle() {
		// For annotated servlets this is the doXxx Method, or the servlet class when none was
		// found.
		return method.handle();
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
		return "MetaDataScore [pattern=" + pattern() + ", method=" + method.method() + "]";
	}
}
