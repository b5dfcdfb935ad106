package oracle.dbtools.crest.model.design.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;

/**
 * Makes and keeps the physical models (storage designs) of a relational model, one per site.
 */
public class StorageDesignFactory {

	private final RelationalDesign relationalDesign;

	private final Map storageDesigns = new LinkedHashMap();

	public StorageDesignFactory(RelationalDesign relationalDesign) {
		this.relationalDesign = relationalDesign;
	}

	/**
	 * The physical model for the site; the first call makes it, of the storage design class of
	 * the site's database type.
	 */
	public synchronized StorageDesign getStorageDesign(RDBMSSite site) {
		StorageDesign sd = (StorageDesign) storageDesigns.get(site);
		if (sd == null) {
			try {
				sd = (StorageDesign) Class.forName(site.getType().getStorageDesignClassName())
						.getConstructor(RelationalDesign.class, RDBMSSite.class, Design.class)
						.newInstance(relationalDesign, site, relationalDesign.getDesign());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("No physical model can be made for " + site.getName(), e); //$NON-NLS-1$
			}
			storageDesigns.put(site, sd);
		}
		return sd;
	}

	public synchronized void removeStorageDesign(StorageDesign storageDesign) {
		storageDesigns.values().remove(storageDesign);
	}

	public void sdTempStatusChanged(StorageDesign storageDesign) {
	}
}
