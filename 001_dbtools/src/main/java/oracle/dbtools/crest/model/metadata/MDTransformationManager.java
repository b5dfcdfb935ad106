/*
 * Caches transformers by exact class. Subclasses choose the transformer kind through
 * createTransformer, and each new transformer is initialised with its class, its description, the
 * metadata manager and this manager.
 */
package oracle.dbtools.crest.model.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives the transformers that turn model objects into their XML form and back: one transformer
 * for each described class, made on first use.
 */
public abstract class MDTransformationManager {

	private final MetaDataManager metaDataManager;
	private final Map<Class<?>, MDTransformer> transformers = new HashMap<>();

	protected MDTransformationManager(MetaDataManager metaDataManager) {
		this.metaDataManager = metaDataManager;
	}

	public MetaDataManager getMetaDataManager() {
		return metaDataManager;
	}

	/** The transformer of the objects of the class; null when no description covers the class. */
	public synchronized MDTransformer getTransformer(Class<?> objectClass) {
		MDTransformer transformer = transformers.get(objectClass);
		// Synchronized, so two threads missing at once cannot build and cache two transformers for
		// one class.
		if (transformer == null) {
			ClassDescription cd = metaDataManager.getClassDescription(objectClass);
			// Nothing is cached for an undescribed class, so each later call looks it up again.
			if (cd == null) {
				return null;
			}
			transformer = createTransformer();
			transformer.init(objectClass, cd, metaDataManager, this);
			// The key is the requested class rather than the described superclass, so subclasses
			// that share one description each get a transformer of their own.
			transformers.put(objectClass, transformer);
		}
		return transformer;
	}

	/** A new transformer of the kind this manager drives. */
	protected abstract MDTransformer createTransformer();
}
