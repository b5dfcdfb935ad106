/*
 * Declares the single callback through which container changes are reported.
 */
package oracle.dbtools.crest.model.design;

/**
 * Told when a container object changes.
 */
public interface ContainerObjectListener {

	void changed(ContainerObject containerObject, ContainerObjectEvent containerObjectEvent);
}
