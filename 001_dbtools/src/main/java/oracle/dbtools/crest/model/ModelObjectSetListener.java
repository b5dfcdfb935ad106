/*
 * Callback that ModelObjectSet calls after each add or remove.
 */
package oracle.dbtools.crest.model;

/** Told of the changes of a model object set. */
public interface ModelObjectSetListener {

	void changed(ModelObjectSet set, ModelObjectSetEvent event);
}
