package oracle.dbtools.rest.resource.generator.mle.mutators;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Wraps the source of an MLE resource handler in the code its language needs to run it as a
 * handler.
 */
public interface Mutator {

	/**
	 * The handler's source, wrapped.
	 */
	String getWrappedSource(ResourceGeneratorMetadata metadata);
}
