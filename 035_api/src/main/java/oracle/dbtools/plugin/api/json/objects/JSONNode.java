package oracle.dbtools.plugin.api.json.objects;

/**
 * A JSON object or array read into memory.
 */
public interface JSONNode {
}
