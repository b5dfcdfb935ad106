/*
 * Caches one storage design per site in a HashMap, building it on the first request through
 * StorageDesign.createStorageDesign from the relational design and its design. RDBMSSite defines
 * no equals or hashCode, so sites match by identity: a second site object with the same name and
 * ID gets a design of its own.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.crest.model.design.relational.RelationalDesign;

/**
 * Makes and keeps the physical models (storage designs) of a relational model, one per site.
 */
public class StorageDesignFactory {

	private final RelationalDesign relationalDesign;

	private final Map<RDBMSSite, StorageDesign> storageDesigns = new HashMap<>();

	public StorageDesignFactory(RelationalDesign relationalDesign) {
		this.relationalDesign = relationalDesign;
	}

	/**
	 * The physical model of the site, made on the first call (a NullStorageDesign when the site's
	 * storage design cannot be made).
	 */
	public StorageDesign getStorageDesign(RDBMSSite site) {
		StorageDesign storageDesign = storageDesigns.get(site);
		if (storageDesign == null) {
			storageDesign = StorageDesign.createStorageDesign(relationalDesign, site, relationalDesign.getDesign());
			storageDesigns.put(site, storageDesign);
		}
		return storageDesign;
	}

	public void removeStorageDesign(StorageDesign storageDesign) {
		// values().remove drops the first entry whose design equals the argument; an unknown
		// design changes nothing.
		storageDesigns.values().remove(storageDesign);
	}

	/**
	 * Whether a physical model is kept only for the session changes nothing the factory keeps.
	 */
	public void sdTempStatusChanged(StorageDesign storageDesign) {
	}
}
