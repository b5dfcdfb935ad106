/*
 * Looks up resource generators by source type through the named qualifier. TypeLocator answers
 * which generator classes exist without making one, and InstanceLocator makes the instance for a
 * request. generator() and isSupported() share the same existence check, and paginationStrategy()
 * reads the annotation off the class it finds, so none of them needs a generator instance to
 * decide.
 */
package oracle.dbtools.rest.resource.generator;

import jakarta.inject.Inject;

import java.util.Set;

import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.types.TypeLocator;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflection;

/**
 * Finds the {@link ResourceGenerator} provided for a handler source type: generators are provided
 * under the name of the source type they serve, for example {@code @Named("json/collection")}.
 */
@Provides
public class ResourceGenerators {

	@Inject
	public ResourceGenerators(TypeLocator types) {
		this.types = types;
	}

	/**
	 * The generator for the source type, made by the given (request) instances.
	 *
	 * @throws IllegalArgumentException when no generator serves the source type
	 */
	public ResourceGenerator generator(String sourceType, InstanceLocator instances) {
		// Checks for the type first, so an unserved or null source type fails here with
		// IllegalArgumentException before any instance is selected.
		if (sourceType == null || generatorType(sourceType) == null) {
			throw new IllegalArgumentException("No resource generator for: " + sourceType);
		}
		return instances.select(TypeQualifier.named(ResourceGenerator.class, sourceType)).get();
	}

	/**
	 * Whether a generator serves the source type.
	 */
	public boolean isSupported(String sourceType) {
		return sourceType != null && generatorType(sourceType) != null;
	}

	/**
	 * The pagination strategy the generator of the source type applies, as its
	 * {@link ResourceGeneratorPagination} says; {@link PaginationStrategy#NONE} when it says
	 * nothing or no generator serves the source type.
	 */
	public PaginationStrategy paginationStrategy(String sourceType) {
		if (sourceType == null) {
			return PaginationStrategy.NONE;
		}
		TypeReflection<? extends ResourceGenerator> type = generatorType(sourceType);
		if (type == null) {
			return PaginationStrategy.NONE;
		}
		// Read from the generator class itself; no generator is created for this.
		ResourceGeneratorPagination pagination = type.type().getAnnotation(ResourceGeneratorPagination.class);
		return pagination == null ? PaginationStrategy.NONE : pagination.value();
	}

	private TypeReflection<? extends ResourceGenerator> generatorType(String sourceType) {
		Set<TypeReflection<? extends ResourceGenerator>> matches = types
				.selectType(TypeQualifier.named(ResourceGenerator.class, sourceType));
		// When several classes carry the same name, the first one the set iterates is taken.
		return matches.isEmpty() ? null : matches.iterator().next();
	}

	private final TypeLocator types;
}
