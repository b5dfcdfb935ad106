/*
 * Builds a TashTemplate straight from text held in memory, for callers that have no resource to
 * load from, and hands them out as an injectable stateless service.
 */
package oracle.dbtools.common.tash;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Parses {@link TashTemplate}s.
 */
@Provides
public class TashTemplates {

	@Inject
	public TashTemplates() {
	}

	/**
	 * @param text the template text
	 * @param name the name of the template, used in error messages, may be <code>null</code>
	 * @return the template
	 * @throws IllegalArgumentException if the text is not a well formed template
	 */
	public TashTemplate template(String text, String name) {
		// Parsing happens in the TashTemplate constructor, so a malformed text throws here, not at
		// render.
		return new TashTemplate(name, text);
	}
}
