/*
 * Tracks names in one namespace with two registries: the inherited names map holds plain indexes,
 * and constrNames holds primary and unique keys plus every object that is not a KeyObject. Each
 * method routes its object by the same test, PK or unique to constrNames, other keys to names, and
 * anything else to constrNames. Foreign keys are skipped by add, getValidName and updates.
 * objectStatusChanged moves a key between the registries after its flags change. Callers pass it
 * the flags the key had before the change.
 */
package oracle.dbtools.crest.model;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.relational.SchemaObject;

public class IndexAndConstraintNameController extends NameSpaceController {

    /**
     * Sorted map from long name to object; keys are uppercased when caseSensitive is false, so
     * HR_PK and hr_pk collide.
     */
    Map constrNames = new TreeMap();

    public IndexAndConstraintNameController() {
    }

    public synchronized void addObject(Object obj) {
        if (obj instanceof KeyObject) {
            KeyObject ind = (KeyObject) obj;
            // Foreign keys are never registered, so they cannot clash with other names.
            if (ind.isFK()) {
                return;
            }
            String name = ind.getLongName();
            if (ind.isPK() || ind.isUnique()) {
                // A backup PK or unique key is not registered in either map.
                if (!ind.isBackup()) {
                    if (!caseSensitive) {
                        constrNames.put(name.toUpperCase(), obj);
                    } else {
                        constrNames.put(name, obj);
                    }
                }
            } else {
                // A key that is neither PK nor unique is registered by the inherited addObject,
                // which fills names.
                super.addObject(obj);
            }
        }
        else {
            String longName;
            if (obj instanceof ModelIDObject) {
                longName = ((ModelIDObject) obj).getLongName();
            }
            else {
                // Objects without a model long name are keyed by their string form.
                longName = obj.toString();
            }
            if (!caseSensitive) {
                longName = longName.toUpperCase();
            }
            // Map.put replaces any object already held under the same key.
            constrNames.put(longName, obj);
        }
    }

    public void removeObject(Object obj) {
        if (obj instanceof KeyObject) {
            KeyObject ind = (KeyObject) obj;
            // There is no FK check here, so a foreign key that is neither PK nor unique is removed
            // from names.
            if (ind.isPK() || ind.isUnique()) {
                removeObject(obj, constrNames);
            } else {
                removeObject(obj, names);
            }
        } else {
            removeObject(obj, constrNames);
        }
    }

    /**
     * Moves a key object between the index and the constraint name maps
     * when its primary/unique status has changed.
     * @param oldStatus map with the previous primary and unique flags
     * @param obj changed object
     */
    public void objectStatusChanged(Map oldStatus, ModelIDObject obj) {
      if (obj instanceof KeyObject) {
         KeyObject ind = (KeyObject)obj;
         // Old flags are read by these literal keys; a missing entry is treated as false.
         Boolean primary = (Boolean)oldStatus.get( "Primary Constraint");
         Boolean unique = (Boolean)oldStatus.get( "Unique Constraint");
         if (ind.isPK() || ind.isUnique()) {
            // Example: a plain index made unique, with old primary null and old unique false, is
            // removed from names, and addObject then puts it in constrNames; a key that was
            // already PK and is now unique stays where it is.
            if ((primary == null || !primary.booleanValue()) && (unique == null || !unique.booleanValue())) {
               removeObject( obj, names);
               addObject( obj);
            }
         }
         else
            if (primary != null && primary.booleanValue() || unique != null && unique.booleanValue()) {
               removeObject( obj, constrNames);
               addObject( obj);
            }
      }
    }
    
    public String createNameVariant(String schema, String name, ModelIDObject obj) {
        if (obj instanceof KeyObject) {
            KeyObject ind = (KeyObject) obj;
            if (ind.isPK() || ind.isUnique()) {
                // Variants are checked against the map the object would be registered in, so a
                // clash is judged only within that map.
                return createNameVariant(schema, name, constrNames, obj);
            } else {
                return createNameVariant(schema, name, names, obj);
            }
        } else {
            return createNameVariant(schema, name, constrNames, obj);
        }
    }

    public String getValidName(ModelIDObject obj, String schema, String name) {
        if (obj instanceof KeyObject) {
            KeyObject ind = (KeyObject) obj;
            if (ind.isFK()) {
                // A foreign key name is returned as given, without checking it against either map.
                return name;
            }
            if (ind.isPK() || ind.isUnique()) {
                return getValidName(obj, schema, name, constrNames);
            } else {
                return getValidName(obj, schema, name, names);
            }
        } else {
            return getValidName(obj, schema, name, constrNames);
        }
    }

    public void updateNamesMap(String schema, String oldName, String newName, ModelIDObject obj) {
        if (obj instanceof KeyObject) {
            KeyObject ind = (KeyObject) obj;
            if (ind.isFK()) {
                return;
            }
            if (ind.isPK() || ind.isUnique()) {
                updateNamesMap(schema, oldName, newName, obj, constrNames);
            } else {
                updateNamesMap(schema, oldName, newName, obj, names);
            }
        } else {
            updateNamesMap(schema, oldName, newName, obj, constrNames);
        }
    }
    
    /**
     * Both registries are emptied, so every name becomes available again.
     */
    public void clear() {
        names.clear();
        constrNames.clear();
    }

    @Override
    public boolean updateNamesMap(SchemaObject oldSchema, String oldName, SchemaObject newSchema, String newName, DesignObject obj) {
        if (obj instanceof KeyObject) {
            KeyObject ind = (KeyObject) obj;
            if (ind.isFK()) {
                // Foreign key renames report success without touching either map.
                return true;
            }
            if (ind.isPK() || ind.isUnique()) {
                return updateNamesMap(oldSchema, oldName, newSchema, newName, obj, constrNames);
            } else {
                return updateNamesMap(oldSchema, oldName, newSchema, newName, obj, names);
            }
        } else {
            return updateNamesMap(oldSchema, oldName, newSchema, newName, obj, constrNames);
        }
    }

    @Override
    public boolean updateNamesMapStr(String oldSchema, String oldName, String newSchema, String newName, DesignObject obj) {
        if (obj instanceof KeyObject) {
            KeyObject ind = (KeyObject) obj;
            if (ind.isFK()) {
                return true;
            }
            if (ind.isPK() || ind.isUnique()) {
                return updateNamesMapStr(oldSchema, oldName, newSchema, newName, obj, constrNames);
            } else {
                return updateNamesMapStr(oldSchema, oldName, newSchema, newName, obj, names);
            }
        } else {
            return updateNamesMapStr(oldSchema, oldName, newSchema, newName, obj, constrNames);
        }
    }

}
