/*
 * Keeps a sorted map from object names to objects so that names within one namespace can be
 * checked for clashes. addElementSet fills the map from an element set, addObject and removeObject
 * keep it in step, and the updateNamesMap methods move an entry when an object is renamed or
 * changes schema. getValidName and createNameVariant read the same map to turn a clashing name
 * into a free variant such as EMPv1. Keys are built as SCHEMA.NAME when a schema is given and are
 * upper-cased unless the controller is case sensitive.
 */
package oracle.dbtools.crest.model;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.relational.SchemaObject;

public class NameSpaceController implements ModelObjectSetListener, SetListener
{
  /**
   * Name key to object; a TreeMap keeps the keys ordered and throws on a null key.
   */
  protected Map<String,Object> names = new TreeMap<String,Object>();
  /**
   * False by default, so keys are upper-cased unless the one-argument constructor passes true.
   */
  boolean caseSensitive = false;

  ElementSet set;

    public NameSpaceController(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }
   
    public NameSpaceController()
    {

    }

  public void addElementSet(ElementSet set)
  {
    this.set = set;
    initNames(set);
  }

  /**
   * The map is cleared first, so a second call replaces the names rather than merging them.
   * Listener hooks are chosen by the set's runtime type and are empty in this class.
   */
  void initNames(ElementSet set)
  {
    names.clear();
    Iterator it = set.iterator();
    Object obj;
    while (it.hasNext()) {
      obj = it.next();
      addObject(obj);
    }

    if(set instanceof ModelObjectSet)
        addModelObjectSetListener((ModelObjectSet)set);
    else if(set instanceof DesignObjectSet)
        addDesignObjectSetListener((DesignObjectSet)set);
  }

  protected void addModelObjectSetListener(ModelObjectSet set)
  {

  }

    protected void addDesignObjectSetListener(DesignObjectSet set)
    {

    }

  /**
   * A second object with the same key replaces the first; objects that are not model objects are
   * keyed by their toString.
   */
  public synchronized void addObject(Object obj) {
    if (obj instanceof ModelObject) {
      String name = ((ModelIDObject)obj).getLongName();
      if (!caseSensitive)
          names.put(name.toUpperCase(), obj);
      else
          names.put(name, obj);

    } else {
      names.put(obj.toString(), obj);
    }
  }

  public String getValidName(ModelIDObject obj,String schema,String name) {
    return getValidName(obj,schema,name,names);
  }

  /**
   * Returns the name unchanged and without schema prefix unless the qualified key is held by a
   * different object, meaning not identical and with another object ID; only then is a variant
   * returned. Example: schema HR and name emp in a case-insensitive controller look up HR.EMP, and
   * if another table holds it a variant such as empv1 comes back.
   */
  protected String getValidName(ModelIDObject obj,String schema,String name,Map names) {
	  String prefix = "";
	  if(schema != null && (!"".equals(schema))) {
		  prefix = schema + '.';
	  }
	  String newName = prefix + name;
	  if (!caseSensitive) newName = newName.toUpperCase();
	    ModelIDObject ex_obj = (ModelIDObject)names.get(newName);
	    if (ex_obj != null && ex_obj != obj
	    		&& !ex_obj.getObjectID().equals(obj.getObjectID()))
	    {
	    		newName = createNameVariant(schema,name,obj);
	    		return newName;
	    }
	    return name;
	  }

	@Override
	public void changed(ModelObjectSet set, ModelObjectSetEvent event) {
	}

	@Override
	public void changed(DesignObjectSet set, SetEvent event) {
	}

	/**
	 * Appends the variant separator and tries 1, 2, and so on up to the map size, returning the
	 * first candidate whose key is absent; the returned text keeps the caller's case. With EMPv1
	 * taken it returns EMPv2. On an empty map no candidate is tried and the name itself is
	 * returned.
	 */
	public String createNameVariant(String name,Map names)
	  {
	    StringBuffer buffer = new StringBuffer(name);
	    String newName = name;
	    buffer.append(getVariantSeparator());
	    int length = buffer.length();
	    for (int i = 1; i <= names.size(); i++) {
	    	// Cutting back to name plus separator makes the second candidate EMPv2 rather than
	    	// EMPv12.
	    	buffer.setLength(length);
	    	buffer.append(i);
			newName = buffer.toString();
			if (!caseSensitive) {
				if (!names.containsKey(newName.toUpperCase())) {
					return newName;
				}
			} else {
				if (!names.containsKey(newName)) {
					return newName;
				}
			}
		}
	    return newName;
	  }

  protected String getSeparator() {
    return "_";
  }

  protected String getVariantSeparator()
  {
    return "v";
  }

  public String createNameVariant(String name)
  {
    return createNameVariant(name,names);
  }

  /**
   * Each candidate is checked as SCHEMA.candidate, and a key held by this same object or one with
   * an equal ID also counts as free. If none of the first map-size candidates is free, including
   * the empty-map case, IllegalStateException is thrown.
   */
  protected String createNameVariant(String schema,String name,Map names, ModelIDObject object)
  {
	  if(schema == null || "".equals(schema)) {
		  return createNameVariant(name, names);
	  }
    StringBuffer buffer = new StringBuffer(name);
    String newName = name;
    buffer.append(getVariantSeparator());
    int length = buffer.length();
    for (int i = 1; i <= names.size(); i++) {
    	buffer.setLength(length);
    	buffer.append(i);
		newName = buffer.toString();
		String longName = schema + '.' + newName;
		if (!caseSensitive) 
			longName = longName.toUpperCase();
	    	ModelIDObject obj = (ModelIDObject)names.get(longName);
	    	if(obj == null || obj == object || obj.getObjectID().equals(object.getObjectID())) 
   				return newName;
    }
    throw new IllegalStateException("NoNameVariantFound");
  }

  public String createNameVariant(String schema, String name,ModelIDObject object)
  {
	 return createNameVariant(schema,name,names,object);
  }
  
  public void objectStatusChanged(Map oldStatus, ModelIDObject object)
  {
  }

  public void removeObject(Object obj)
  {
    removeObject(obj,names);
  }

  /**
   * The key is first derived as in addObject; if that removes nothing, the map is scanned for the
   * first entry whose value is this exact instance, and that entry is removed.
   */
  public synchronized void removeObject(Object obj,Map<String, Object> names)
  {
    Object rem = null;
    if (obj instanceof ModelObject) {
      String name = ((ModelIDObject)obj).getLongName();
      if (!caseSensitive)
        rem = names.remove(name.toUpperCase());
      else
        rem = names.remove(name);
    } else {
      rem = names.remove(obj.toString());
    }
    if (rem == null) {
      Map.Entry fent = null;
      // not found by name: look the object up by identity
      Iterator it = names.entrySet().iterator();
      synchronized (this)
      {
	      while (it.hasNext()){
	    	Map.Entry ent = (Map.Entry)it.next();
	        if (ent.getValue() == obj) {
	          fent=ent;
	          break;
	        }
	      }
         if (fent != null)
        	   names.remove(fent.getKey());
      }
    }
  }

  public void updateNamesMap(String schema,String oldName, String newName,ModelIDObject object)
  {
    updateNamesMap(schema,oldName,newName,object,names);
  }

  /**
   * The old qualified key is removed only when it maps to this object or one with the same ID,
   * then the new key is put, overwriting any holder. The stored value is the passed object if it
   * is a non-backup DesignObject, else the DesignObject found under the old key, else the passed
   * object.
   */
  protected synchronized void updateNamesMap(String schema,String oldName, String newName,ModelIDObject object, Map names)
  {
	  ModelIDObject nonBackUp = null;
    if(object instanceof DesignObject && !((DesignObject)object).isBackup()){
    	nonBackUp = object;
    }
    if (oldName != null) {
    	String oname = oldName;
    	if(schema != null && (!"".equals(schema))) {
    		oname = schema + '.' + oname;
		
    	}
      if (!caseSensitive) {
    	  	oname = oname.toUpperCase();
      }
      ModelIDObject dobj = (ModelIDObject)names.get(oname);
      if (dobj != null && (dobj == object
    		  || dobj.getObjectID().equals(object.getObjectID()))) {
        names.remove(oname);
        if (nonBackUp == null && dobj instanceof DesignObject){
        	nonBackUp = dobj;
        }
      }
    }
	String oname = newName;
	if(schema != null && (!"".equals(schema))) {
		oname = schema + '.' + oname;
	}
	if(nonBackUp == null){
		nonBackUp = object;
	}
	if (!caseSensitive) {
	  names.put(oname.toUpperCase(), nonBackUp);
	} else {
	names.put(oname, nonBackUp);
  }
  }

  public boolean updateNamesMap(SchemaObject oldSchema, String oldName, SchemaObject newSchema, String newName, DesignObject object)
  {
	  return updateNamesMap(oldSchema, oldName, newSchema, newName, object, names);
  }

  /**
   * Both names are upper-cased unless the controller is case sensitive. It returns false when
   * either name belongs to another object, leaving the old key in place.
   */
  @SuppressWarnings({"rawtypes","unchecked"})
  public synchronized boolean updateNamesMap(SchemaObject oldSchema, String oldName, SchemaObject newSchema, String newName, DesignObject object, Map<String, Object> names)
  {
    String oldLongName;
    if (oldSchema != null)
        oldLongName = (oldSchema.getName()+"."+oldName);
    else
      oldLongName = oldName;
    if (!caseSensitive)
      oldLongName = oldLongName.toUpperCase();
    String newLongName;
    if (newSchema != null)
      newLongName = (newSchema.getName()+"."+newName);
    else
      newLongName = newName;
    if (!caseSensitive)
      newLongName = newLongName.toUpperCase();
    // For example, Emp and EMP give the same key when case-insensitive, so there is nothing to
    // move.
    if (oldLongName.equals(newLongName))
      return true;

    Object obj1 = names.get(oldLongName);
    if (obj1 != null)
    {
      // The old key belongs to another object, so the rename is refused and the map is left
      // unchanged.
      if (obj1 != object)
        return false;

      Object obj2 = names.get(newLongName);
      if (obj2 != null && obj2 != object)
        return false;

      names.remove(oldLongName);

      // When the new key already maps to this object, only the old key needs dropping.
      if (obj2 == null)
          names.put(newLongName,object);
    }
    else
    {
      Object obj2 = names.get(newLongName);
      if (obj2 != null && obj2 != object)
        return false;

      if (obj2 == null)
          names.put(newLongName,object);
    }
    return true;
  }

  public void clear()
  {
    names.clear();
  }


    public boolean updateNamesMapStr(String oldSchema, String oldName, String newSchema, String newName, DesignObject object)
    {
        return updateNamesMapStr(oldSchema, oldName, newSchema, newName, object, names);
    }

    /**
     * Follows the same steps as the SchemaObject overload, but an empty schema string counts as no
     * schema, so both null and the empty string give the bare name.
     */
    @SuppressWarnings({"rawtypes","unchecked"})
    public synchronized boolean updateNamesMapStr(String oldSchema, String oldName, String newSchema, String newName, DesignObject object, Map names)
    {
        String oldLongName;
        if (oldSchema != null && (!"".equals(oldSchema)))
            oldLongName = (oldSchema + "." + oldName);
        else
            oldLongName = oldName;
        // Both names are folded only when case-insensitive.
        if(!caseSensitive)
            oldLongName = oldLongName.toUpperCase();
        String newLongName;
        if (newSchema != null && (!"".equals(newSchema)))
            newLongName = (newSchema + "." + newName);
        else
            newLongName = newName;
        if(!caseSensitive)
            newLongName = newLongName.toUpperCase();
        if (oldLongName.equals(newLongName))
            return true;

        Object obj1 = names.get(oldLongName);
        if (obj1 != null)
        {
            if (obj1 != object)
                return false;

            Object obj2 = names.get(newLongName);
            if (obj2 != null && obj2 != object)
                return false;

            names.remove(oldLongName);

            if (obj2 == null)
                names.put(newLongName,object);
        }
        else
        {
            Object obj2 = names.get(newLongName);
            if (obj2 != null && obj2 != object)
                return false;

            if (obj2 == null)
                names.put(newLongName,object);
        }
        return true;
    }
}
