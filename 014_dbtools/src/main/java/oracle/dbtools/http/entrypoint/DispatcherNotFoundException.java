/*
 * A 404 error that also carries the annotated servlets considered for the path, so the code that
 * handles it can report them.
 */
package oracle.dbtools.http.entrypoint;

import java.util.Set;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.dispatch.DispatchableServletsChooser.AnnotatedServlet;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;

/**
 * No dispatcher serves the requested path (404).
 */
class DispatcherNotFoundException extends NotFoundException {
	private static final long serialVersionUID = 1L;

	/**
	 * Being transient, the set is not serialized and is null after deserialization.
	 */
	private final transient Set<AnnotatedServlet> candidates;

	DispatcherNotFoundException(Set<AnnotatedServlet> candidates) {
		super(Reason.reason("url", new TranslatableMessage(HttpMessages.class, HttpMessages.ResourceNotFound, "")));
		this.candidates = candidates;
	}

	/**
	 * The annotated servlets that were considered.
	 */
	Set<AnnotatedServlet> candidates() {
		return candidates;
	}
}
