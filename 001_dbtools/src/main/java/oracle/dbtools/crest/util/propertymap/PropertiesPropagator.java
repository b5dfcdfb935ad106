/*
 * Exposes an object's properties as a raw list of property wrappers, for carrying them over to
 * peers.
 */
package oracle.dbtools.crest.util.propertymap;

import java.util.List;

/**
 * An object whose properties can be carried over to other objects of its kind: it lists them as
 * property wrappers.
 */
public interface PropertiesPropagator {

	List getPropertyWrapperList();
}
