package oracle.dbtools.crest.model.design;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.crest.model.IDGenerator;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.SetListener;
import oracle.dbtools.crest.model.StorableObject;
import oracle.dbtools.crest.model.SubViewObjectSet;
import oracle.dbtools.crest.model.Task;
import oracle.dbtools.crest.model.placeholder.DesignPartViewPlaceHolder;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.search.Searchable;
import oracle.dbtools.crest.util.GUID;

/**
 * Abstract base for a model part holding the part's views, subviews, pending tasks and the record
 * of objects stored as separate files.
 */
public  abstract class DesignPart extends ModelIDObject implements SetListener, Searchable {

    public static final String SUB_VIEW_TYPE = "SUB_VIEW_TYPE"; //$NON-NLS-1$
    private Set listeners = new HashSet();
    private boolean shouldBeOpen, loaded, objectListChanged;
    protected boolean listOfObjectsChanged = false;
    private String mainViewID;
    private List errorDescriptionList;
    private List tasks = Collections.synchronizedList(new ArrayList());
    protected Map f2tMap = null;
    protected Map dfMap = null;
    protected DesignPartView mainView;
    private IDGenerator globalGenerator;
    protected SubViewObjectSet subViews;
    protected DesignPartViewPlaceHolder dpvPlaceHolder;


	public DesignPart() {
        super();
        subViews = new SubViewObjectSet(this, Messages.getString("DesignPart.Subviews")); //$NON-NLS-1$
        subViews.setParent(this);
        subViews.setElementDescriptor(SUB_VIEW_TYPE);
    }

 
    // List of Task-s.
    public void addTask(Task task) { tasks.add(task); }

    public List getErrorDescriptionList() {
        if (errorDescriptionList == null) {
            errorDescriptionList = new ArrayList();
        }
        return errorDescriptionList;
    }

    public boolean isShouldBeOpen() {
        return shouldBeOpen;
    }

    public void setShouldBeOpen(boolean shouldBeOpen) {
        this.shouldBeOpen = shouldBeOpen;
    }

    public String getMainViewID() {
        return mainViewID;
    }

    public void setMainViewID(String mainViewID) {
        this.mainViewID = mainViewID;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setObjectListChanged(boolean objectListChanged) {
        this.objectListChanged = objectListChanged;
    }

    public boolean isObjectListChanged() {
        return objectListChanged;
    }

    /**
     * @return Returns all DS that have StorableObject.
     */
    public abstract List getStorableSets();

    /** Gives a set of the part its name, design and parent, and makes the part listen to it. */
    protected DesignObjectSet init(DesignObjectSet set, String name) {
        set.setName(name);
        set.setDesign(getDesign());
        set.setParent(this);
        set.addSetListener(this);
        return set;
    }

    // the part's folder, once the design has one
    private String partStoragePath;

    /**
     * The folder of the part under the design's folder, made canonical on first use; null while
     * the design has no folder.
     */
    protected String getPartStoragePath(String folder) throws IOException {
        if (partStoragePath == null) {
            String designPath = getDesign().getStoragePath();
            if (designPath != null && !designPath.isEmpty()) {
                partStoragePath = new File(designPath, folder).getCanonicalPath();
            }
        }
        return partStoragePath;
    }

    /**
     * Hook for sorting collections; does nothing by default.
     */
    public void sortCollections() {}

    /**
     * Adds a DesignPartListener listeners to the part.
     */
    public void addDesignPartListener(DesignPartListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a DesignPartListener from the part.
     */
    public void removeDesignPartListener(DesignPartListener listener) {
        listeners.remove(listener);
    }

    public List<StorableObject> getNotMarkedGenerateObjects() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Invoked after the part is saved.
     */
    public void doAfterSave() {}

    public abstract DesignPartView getMainView();

    public abstract Note createNote();

    /**
     * @return Collection of all objects in DesignPart that are to be
     * saved in the file system (StorableObject).
     * At the end we should have collection of all objects that have a
     * StorageName.
     */
    public Collection getStorableDesignObjects() {
        List collection = new ArrayList();
        Iterator it = getStorableSets().iterator();
        while (it.hasNext()) {
            DesignObjectSet set = (DesignObjectSet) it.next();
            set.addAllElementsTo(collection);
        }
        return collection;
    }
    
    /**
     * Returns true if there is some modified or deleted StorableObject.
     */
    public boolean hasDirtyStorableObjects() {
        Iterator it = getStorableDesignObjects().iterator();
        while (it.hasNext()) {
            DesignObject dobj = (DesignObject) it.next();
            if (dobj.isDirty()) {
                return true;
            }
        }
        // No live object is dirty, so the answer falls to whether any previously stored object has
        // since left the model.
        return hasDeletedObjects();
    }
    private TreeMap filesMap = new TreeMap();
    
    public boolean hasDeletedObjects() {
      Collection col =getStorableDesignObjects();
      TreeMap map = new TreeMap();
      Iterator it = col.iterator();
      while(it.hasNext()) {
        DesignObject dobj = (DesignObject)it.next();
        map.put(dobj.getObjectID(),dobj.getObjectID());
      }
      it = filesMap.entrySet().iterator();
      while(it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        // An ID recorded in filesMap but absent from the current model means that object's file is
        // still on disk, so the part counts as changed even when no live object is dirty.
        Object obj = map.get(entry.getKey());
        if((obj)==null) {
          return true;//STAGE contains object not present in model
        }
      }
      return false;
    }
    public void synchronizeFilesMap(boolean removeFromVCS) throws IOException {
      // Order matters: deleted objects are found against the old filesMap, so it must not be
      // rebuilt before removeDeletedObjects runs.
      removeDeletedObjects(removeFromVCS);
      createFilesMap();
    } 
    public void createFilesMap() throws IOException {
      filesMap.clear();
      Collection col =getStorableDesignObjects();
      Iterator it = col.iterator();
      while(it.hasNext()) {
        DesignObject dobj = (DesignObject)it.next();
        // Objects without a storage name are left out of filesMap; they have no file, so their
        // disappearance never counts as a deletion.
        if(dobj.getStorageName() != null) {
          filesMap.put(dobj.getObjectID(),dobj.getSegmentedStorageName());
        }
      }
    }
    private void removeDeletedObjects(boolean removeFromVCS) {
      Collection col =getStorableDesignObjects();
      TreeMap map = new TreeMap();
      Iterator it = col.iterator();
      while(it.hasNext()) {
        DesignObject dobj = (DesignObject)it.next();
        map.put(dobj.getObjectID(),dobj.getObjectID());
      }
      List deleted = new ArrayList();
      it = filesMap.entrySet().iterator();
      while(it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        // Collects the segmented storage names of objects that were in filesMap but are no longer
        // in the model.
        Object obj = map.get(entry.getKey());
        if((obj)==null) {
          deleted.add(entry.getValue());
        }
      }
      if(deleted.size()> 0) {
      }
    }


    public void executeTasks() {
        Task task;
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            boolean succeeded = false;
            task = (Task) it.next();
            try {
                // Any exception from a task is swallowed and treated as failure, so the task stays
                // queued and runs again on the next call.
                succeeded = task.execute();
            } catch(Exception e) {
            }
            if (succeeded) {
                // Only succeeded tasks leave the list; removal goes through the iterator to avoid
                // a ConcurrentModificationException on the synchronized list.
                it.remove();
            }
        }
    }

    /**
     * This is invoked after the part has been loaded.
     */
    public void doAfterLoad() throws IOException {
      int pers = getDesign().getLoadedModelPersistence();
      // In single-file persistence there are no per-object files, so filesMap stays as it was and
      // hasDeletedObjects finds nothing in it to compare.
      if(pers!=Design.PERS_MODEL_IN_ONE_FILE) {
        createFilesMap();
      }
      // Loading marks the part clean, so changes made during load do not count as user edits.
      setLoaded(true);
      setDirty(false);
      setObjectListChanged(false);
    }
   
    public void doBeforeLoad() {
    }
   
    /**
     * @return true if the list of objects in any collection has been
     * changed of if the object's changed his type.
     */
    public boolean isListOfObjectsChanged() {
        return listOfObjectsChanged;
    }

    /**
     * @return new instance of StorableObject
     */
    public abstract StorableObject createObject(String name, String shortName,
                                                String folderName);

    /**
     * Every stored object must have its unique name and its directory in the
     * file tree. This Map connects the folder where the object is to be saved
     * with its type. Objects of the same type are in the map where key is
     * their getStorageDirectory(String folder) attribute.
     */
    public Map getFolderToTypeMap() {
        if (f2tMap == null) {
            f2tMap = new LinkedHashMap();
        }
        return f2tMap;
    }

    /**
     * Every design model has its directories and for every directory its tree
     * of subdirectories. Every folder here is an attribute of one of the
     * objects in Collection of DesignSets. Map contains pairs of folder and its
     * label that are to be placed in the file system tree.
     */
    public Map getDiagramFolderMap() {
        if (dfMap == null) {
            dfMap = new LinkedHashMap();
            dfMap.put("subviews", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return dfMap;
    }

    public Label createLabel() {
        Label label = new Label(this);
        label.setObjectID(new GUID().toString());
        return label;
    }

    /**
     * @return Collection of all objects (should be instances of ContainerObject)
     * that exists for the part.
     */
    public abstract Collection getAllTopLevelObjects();

    /**
     * Returns the ID generator for objects that need unique IDs.
     */
    public IDGenerator getIDGenerator() {
        // Created lazily on first use and then shared by every caller of this part, so IDs stay
        // unique across all its subviews.
        if (globalGenerator == null) {
            globalGenerator = new IDGenerator();
            // Both bounds are fixed; every ID handed out by this part comes from the generator set
            // up with these two values.
            globalGenerator.initializeWith(
                10000L, 3000000L
            );
        }

        return globalGenerator;
    }

    public String getSubViewTypeName() {
        return "SubView";
    }

    protected abstract DesignPartView createDesignPartSubView(String id);

    public DesignPartView createDesignPartSubView() {
        DesignPartView dpv = createDesignPartSubView(
            getName() + " - " + getSubViewTypeName()
        );
        // The view gets a fresh generator ID here, separate from its display name, which is the
        // part name plus the subview type name.
        dpv.setDPVId(getIDGenerator().createNewID());
        return dpv;
    }

    // subviews -------------------------------------------------------
    private boolean componentsCollectionContainsName(
        SubViewObjectSet col,
        String name
    ) {
        Iterator it = col.iterator();
        while (it.hasNext()) {
            // Names are compared ignoring case, so "Diagram_1" and "diagram_1" count as the same
            // name.
            if (name.equalsIgnoreCase(((DesignObject) it.next()).getName())) {
                return true;
            }
        }
        return false;
    }

    public String getNameVersion(SubViewObjectSet col, String name) {
        boolean ok = false;
        String oldName = name;
        int i = 0;
        // Tries suffixes from 1 upward and returns the first free one; e.g. with "D_1" and "D_2"
        // taken, "D" gives "D_3". The bare name itself is never returned even if it is free.
        while (!ok) {
            i++;
            name = new StringBuffer(oldName)
            .append('_')
            .append(String.valueOf(i))
            .toString();
            if(!componentsCollectionContainsName(col, name)) {
                ok = true;
            }
        }
        return name;
    }

    public DesignPartView getSubViewGeneratedByDPV(String designPVId) {
        return subViews.getSubViewGeneratedByDPV(designPVId);
    }

    public DesignPartView getSubViewByID(String designPVId) {
        return subViews.getSubViewByID(designPVId);
    }

    public DesignPartView getSubViewByName(String name) {
        return subViews.getSubViewByName(name);
    }

    public DesignPartView[] getMainViewAndSubViews() {
        return subViews.getMainViewAndSubViews();
    }

    public SubViewObjectSet getDesignSubviews() {
        return subViews;
    }

    /**
     * This will return the list of all the diagram in this design part.
     *
     * @return the main view, if any, followed by all subviews
     */
    public List<DesignPartView> getAllDiagrams() {
        List<DesignPartView> allDiagrams = new ArrayList<DesignPartView>();
        DesignPartView mainView = getMainView();
        if (mainView != null) {
            allDiagrams.add(mainView);
        }
        Iterator iterator = subViews.iterator();
        while (iterator.hasNext()) {
            DesignPartViewPlaceHolder designPartViewPlaceholder =
                    (DesignPartViewPlaceHolder) iterator.next();
            // Every element of subViews is cast to DesignPartViewPlaceHolder; another element type
            // would throw ClassCastException here.
            allDiagrams.add(designPartViewPlaceholder.getDesignPartView());
        }
        return allDiagrams;
    }

    public List getAllDPVPlaceHoldersForObjects(
        List objects,
        boolean includeMainDiagram
    ) {
        Map map = new HashMap();
        DesignPartView mdpv = getMainView();
        Iterator it = objects.iterator();
        while (it.hasNext()) {
            Object object = it.next();
            if (!(object instanceof DesignObject)) {
                continue;
            }
            DesignObject dobj = (DesignObject) object;
            Iterator itd = dobj.getAffectedDPVs().iterator();
            while (itd.hasNext()) {
                DesignPartView dpv = (DesignPartView) itd.next();
                // The main view is kept out of the map so it can appear at most once, at the head
                // of the list, and only when includeMainDiagram is set.
                if(dpv != mdpv) {
                    // Keyed by view, so a view affected by several of the objects shows up once;
                    // the order after the main diagram follows HashMap iteration and is not
                    // stable.
                    map.put(dpv, dpv.getPlaceHolder());
                }
            }
        }
        List list = new ArrayList();
        if (includeMainDiagram && mdpv != null && getMainDPVPlaceHolder() != null) {
            list.add(getMainDPVPlaceHolder());
        }
        list.addAll(map.values());
        return list;
    }

    public DesignPartViewPlaceHolder getMainDPVPlaceHolder() {
        if (dpvPlaceHolder == null) {
            // Built once from whatever getMainView returns at first call; later changes to the
            // main view do not replace this placeholder.
            dpvPlaceHolder = new DesignPartViewPlaceHolder(this, getMainView());
            dpvPlaceHolder.setParent(this);
        }
        return dpvPlaceHolder;
    }
    
    
}
