/*
 * Holds the metadata for one model class: its properties, read-only properties, collections, proxy
 * property groups and property dependencies, along with reflective Method handles for getters,
 * setters and hook methods. Callers fill the public fields and the live lists returned by the
 * getters, then look entries up by name, XML name or searchability. The XML name and the attribute
 * subset are worked out on first request and cached, so they reflect the state at that moment. The
 * searchable lists are rebuilt and sorted on every call. clone gives each copy its own lists, but
 * the description objects inside them stay shared.
 */
package oracle.dbtools.crest.model.metadata;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.swingui.search.PropertyObject;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.propertymap.PropertyTranslator;

public class ClassDescription implements Cloneable, MDXMLConstants {

    public static void main(String[] args) {
    }

    /**
     * Values for PropertyDescription.propType; isAttribute and isElement compare against them.
     */
    public static final int PROP_TYPE_ATTRIBUTE = 1;
    public static final int PROP_TYPE_ELEMENT = 2;

    private List<PropertyDescription> propertiesList =
        new ArrayList<PropertyDescription>();
    /**
     * Created by the first call to getAttributePropertiesList and never rebuilt, so properties
     * added to or removed from propertiesList afterwards do not show up in it.
     */
    private List<PropertyDescription> attributePropertiesList;
    private List<CollectionDescription> collectionsList =
        new ArrayList<CollectionDescription>();
    private List<PropertyDescription> roPropertiesList =
        new ArrayList<PropertyDescription>();
    private List<PropertyDescription> roSearchablePropertiesList =
        new ArrayList<PropertyDescription>();

    private String className;
    private String parentClassName;
    public Class objectClass;
    private String xmlName;
    /**
     * Holds MetaDataManager.ObjectDependence entries; updatePropertyDependencies rewrites them
     * when one property description replaces another.
     */
    public List propertiesDependency = new ArrayList();
    public List<ProxyProperties>proxyProperties = new ArrayList<ProxyProperties>();
    public boolean isPropertyMap = false;
    public boolean isCreateAllExtItemsFirst = false;

    private static final String ITEM_NAME = "item";
    private static final String KEY_NAME = "key";
    private static final String VALUE_NAME = "value";
    /**
     * Looked up by getOrderedCollectionsList with the key formed from a context name plus
     * "collectionOrder"; the value stored there must be a List of CollectionDescription.
     */
    private Map contextMap = new HashMap();
    private List contexts = new ArrayList();
    public String beforeTransformName;
    public String beforeTransformExtName;
    public String afterInitName;
    public String afterInitExtName;
    public Method beforeTransform;
    public Method beforeTransformExt;
    public Method afterInit;
    public Method afterInitExt;
    /**
     * Starts as true and only changes when resetElementsAndCollectionsFlag is called, so it can be
     * stale until that call.
     */
    private boolean hasElementsOrCollections = true;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, including the cached
        // attributePropertiesList and the className and xmlName strings. The copies below give the
        // clone its own list and map objects, so adding or removing entries on one instance does
        // not touch the other. The PropertyDescription, CollectionDescription and dependency
        // objects inside the lists are still the same instances, so editing one of them is visible
        // from both.
        ClassDescription cd = (ClassDescription)super.clone();
        List<PropertyDescription> list = new ArrayList<PropertyDescription>(propertiesList);
        cd.propertiesList = list;
        List<CollectionDescription> clist = new ArrayList<CollectionDescription>(collectionsList);
        cd.collectionsList = clist;
        List<PropertyDescription> roList = new ArrayList<PropertyDescription>(roPropertiesList);
        cd.roPropertiesList = roList;
        List<PropertyDescription> roSearchableList = new ArrayList<PropertyDescription>(roSearchablePropertiesList);
        cd.roSearchablePropertiesList = roSearchableList;
        cd.proxyProperties = new ArrayList<ProxyProperties>(proxyProperties);
        List pdList = new ArrayList(propertiesDependency);
        cd.propertiesDependency = pdList;
        cd.contextMap = new HashMap(contextMap);
        cd.contexts = new ArrayList(contexts);
        cd.beforeTransformExtName = beforeTransformExtName;
        cd.beforeTransformName =beforeTransformName;
        cd.beforeTransformExt =beforeTransformExt;
        cd.beforeTransform =beforeTransform;
        cd.afterInitName =afterInitName;
        cd.afterInit =afterInit;
        cd.afterInitExtName =afterInitExtName;
        cd.afterInitExt =afterInitExt;
        return cd;
    }

    /**
     * Describes a single property: how it maps to XML, its type flags, and the accessor names
     * together with the Method objects resolved from them.
     */
    public static class PropertyDescription implements Cloneable {
        public String name; // name of this property
        public String className; // datatype of this property, it can be
                                 // java.util.List for example


        public String xmlName;
        public String oldXmlName;
        public String defaultValue;
        // getters and setters do not have to have the similar names as the
        // properties, moreover they can have different number of parameters
        // (e.g. getter with parameter or setter with two parameteres)
        // that is why we have to handle getters and setters dynamically
        public String getterName;
        public String setterName;
        public String createPropertyName; // generic property method for
                                          // properties with parameter or
                                          // propertyMap
        public String itemClassName; //for java List property this is class of the item. 
        /**
         * Defaults to element, so a property counts as an attribute only when PROP_TYPE_ATTRIBUTE
         * is set explicitly.
         */
        public int propType = PROP_TYPE_ELEMENT;
        public Method getter;
        public Method setter;
        public Method createPMap; // generic property method for
                                  // propertyMap
        public Method createProperty;
        public Method removeProperty;
        public String relatedValue;
        public String relatedPropertyName;
        public boolean referred = false; // determine if object is defined in
                                         // parent.xsd (if so then do not
                                         // generate getter, setter and fields
                                         // for this property in child class
        public boolean ddlRelated = false;
        public boolean idObjecttranslator = false;
        public boolean simpleClass;
        /**
         * Defaults to true, so isContainedClass stays false until this flag is cleared.
         */
        public boolean stringClass = true;
        public boolean isBoolean = false;

        public boolean isNumeric = false;
        public boolean isPropertyMap = false;
        public boolean isMap = false;
        public boolean isRectangle = false;
        public boolean isLoggingProp = false;
        public boolean isCreatedTimeProp = false;
        public boolean isColorProperty = false;
        public boolean isListOfRefs = false;
        public boolean isMergeCompare = false;
        /**
         * Default tag names used for entries of a property map; a description can override each
         * one.
         */
        public String pmItemName = ITEM_NAME;
        public String pmKeyName = KEY_NAME;
        public String pmValueName = VALUE_NAME;
        public String createPMapName;
        public PropertyTranslator propertyTranslator;
        public String presentationName;
        public String removePropertyName;
        public boolean isID = false;
        public boolean isAfterCollectionProcessing = false;
        public boolean isExternalProperty = false;
        public String beforeCollection;
        public String afterCollection;
        public boolean search = false;
        public boolean skipClassName = false; // true for properties coming from properties of properties (e.g. TEColumn#MDPRopertyedElementIDProperty#prop)

        public PropertyDescription relatedProperty;

        public boolean useInReport = false;

        public boolean dateTime = false;

        public String toString() {
            return "name=" + name + "/n className(datatype)=" + className;
        }



        /**
         * Shallow copy: Method handles, the translator, relatedProperty and the coded-enum map are
         * shared with the original. The catch only logs the error, and in that case null is
         * returned, so callers would get null instead of an exception.
         */
        public Object clone() {
            PropertyDescription pd = null;
            try {
            pd = (PropertyDescription) super.clone();
            } catch (CloneNotSupportedException e) {
                Logger.error(e);
            }
            return pd;
        }

        public boolean isAttribute() {
            return propType == PROP_TYPE_ATTRIBUTE;
        }

        public boolean isElement() {
            return propType == PROP_TYPE_ELEMENT;
        }

        public boolean isDdlRelated() {
            return ddlRelated;
        }

        public boolean isSimpleClass() {
            return simpleClass;
        }

        public boolean isStringClass() {
            return stringClass;
        }

        public boolean isReferred() {
            return referred;
        }

        public boolean isSearch() {
            return search;
        }

        public boolean isContainedClass() {
            // True only when the property is neither referred, a simple class, nor a string class;
            // repeating the isReferred test does not change the result.
            return !this.isReferred() && !this.isSimpleClass() && !this.isStringClass()&& !this.isReferred();
        }

        public boolean isIdObjecttranslator() {
            return idObjecttranslator;
        }

        private Map encodedEnumMap;

        /**
         * Creates the map on first access, so the result is never null and callers fill it
         * directly. Copies made by clone share the same map once it exists.
         */
        public Map getCoddedEnumMap() {
            if (encodedEnumMap == null) {
                encodedEnumMap = new HashMap();
            }
            return encodedEnumMap;
        }

        /**
         * Reads the field without creating it, so a property never given entries reports false
         * with no side effect.
         */
        public boolean hasCodedEnum() {
            if (encodedEnumMap == null || (encodedEnumMap.isEmpty())) {
                return false;
            }
            return true;
        }

        public boolean isUseInReport() {
            return useInReport;
        }

        public boolean isDateTime() {
            return dateTime;
        }

    }
    
    /**
     * Groups property names served through a proxy object: proxyGetter is expected to return that
     * object, and proxyProperties holds the matching descriptions. clone is shallow, so both lists
     * are shared with the copy.
     */
    public static class ProxyProperties implements Cloneable{
        public List <String> propertiesNames = new ArrayList<String>();
        public String proxyClassString = null;
        public Class proxyClass = null;
        public Method proxyGetter = null;
        public List <PropertyDescription> proxyProperties = new ArrayList <PropertyDescription>();
        public List <PropertyDescription> getProxyProperties(){
            return proxyProperties;
        }
        public Object clone() {
             ProxyProperties pd = null;
             try {
             pd = (ProxyProperties) super.clone();
             } catch (CloneNotSupportedException e) {
            Logger.error(e);
             }
        return pd;
        }
    }

    /**
     * Returns the live list; callers add descriptions straight into it, and the cached attribute
     * subset does not follow those changes.
     */
    public List<PropertyDescription> getPropertiesList() {
        return propertiesList;
    }

    /**
     * Filters propertiesList by isAttribute on the first call only, then returns the same list
     * object. For example, with properties [a(attr), b(elem)] the first call caches [a]; a later
     * attribute c added to propertiesList is not included.
     */
    public List<PropertyDescription> getAttributePropertiesList(){
       if (attributePropertiesList == null) {
           attributePropertiesList = new ArrayList<PropertyDescription>();
           for(PropertyDescription pd:propertiesList) {
                     if (pd.isAttribute()) {
                         attributePropertiesList.add(pd);
                     }
                 }
       }
       return attributePropertiesList;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String toString(){
        return getClassName();
    }
    
    /**
     * Without an explicit value the short class name is used and cached: "x.y.Table" gives
     * lastIndexOf 3, plus 1 is 4, giving "Table". A name with no dot gives index -1 + 1 = 0, so
     * the whole name is kept. className must be set before the first call.
     */
    public String getXmlName() {
        if (xmlName == null) {
            int ind = className.lastIndexOf('.') + 1;
            xmlName = className.substring(ind);
        }
        return xmlName;
    }

    public void setXmlName(String xmlName) {
        this.xmlName = xmlName;
    }

    /**
     * Describes a collection-valued property of the class: XML tag names, accessor and
     * item-handling method names, their resolved Methods, and flags for how items are treated.
     */
    public static class CollectionDescription {
        public String name; // name of the property holding Collection
        public String className;
        public String itemClassName;
        public String xmlName; // xml parent tag related
        public String itemXmlName;
        public String itemContainment;

        public String getterName;
        public String setterName;
        public String createItemName;
        public String removeItemName;
        public String addItemName;
        public String applyListName;
        public String getItemByIDName;
        public String moveMethodName;
        public boolean keepOrder = false;
        public boolean isMapItem = false;
        public boolean isEngPropertyHolderItem; 
        //identification that item is instance of objects performing as engine property holder
        public boolean isObjectViewItem = false;
        public boolean isTVConnectorItem = false; 
        public boolean isTVDiagramItem = false;

        public Method getter;
        public Method setter;
        public Method createItem;
        public Method removeItem;
        public Method applyList;
        public Method getItemByID;
        public Method moveMethod;
        public Method addItem;
        public boolean itemIsRef = false;
        public boolean listOfRefs = false;
        public boolean nativeList = false;
        public boolean orderTheList = false;
        public String idName = "IDREF";
        public String refsXMLName = "IDREFS";
        public boolean isIDObjectSet = false;
        public boolean isProxyitem = false;
        /**
         * Defaults to true, so item order is part of equality unless this is cleared.
         */
        public boolean isOrderImportant = true; //determines whether order of items is important for equals
        public boolean isExternalCollection = false;
        public boolean createAllItemsFirst = false;
        public String preProcessName;
        public Method preProcess;
        public boolean isPhysicalModelItem = false;
        public boolean useInReport = false;

        public boolean isUseInReport() {
            return useInReport;
        }
    }

    public List<CollectionDescription> getCollectionsList() {
        return collectionsList;
    }

    /**
     * A null or empty context falls back to the declared collection order. Otherwise the key is
     * the context plus "collectionOrder", e.g. context "rep" looks up "repcollectionOrder"; if
     * nothing is stored under it, collectionsList is returned.
     */
    public List<CollectionDescription> getOrderedCollectionsList(String context) {
        if (context == null || "".equals(context)) {
            return collectionsList;
        }
        List<CollectionDescription> list =
            (List<CollectionDescription>)contextMap.get(context + "collectionOrder");
        if (list != null) {
            return list;
        }
        return collectionsList;
    }
    /**
     * Case-insensitive match on name, first match in list order wins. A null argument never
     * matches and gives null, and every stored description must have a non-null name.
     */
    public PropertyDescription getPropertyDescriptionByName(String name) {
        for (Iterator it = propertiesList.iterator(); it.hasNext();) {
            PropertyDescription pd = (PropertyDescription)it.next();
            if (pd.name.equalsIgnoreCase(name)) {
                return pd;
            }
        }
        return null;
    }

    /**
     * Same as the name lookup but compares xmlName, which therefore must be set on every
     * description in propertiesList.
     */
    public PropertyDescription getPropertyDescriptionByXMLName(String name) {
        for (Iterator it = propertiesList.iterator(); it.hasNext();) {
            PropertyDescription pd = (PropertyDescription)it.next();
            if (pd.xmlName.equalsIgnoreCase(name)) {
                return pd;
            }
        }
        return null;
    }

    public PropertyDescription getROPropertyDescriptionByName(String name) {
        for (Iterator it = getROPropertiesList().iterator(); it.hasNext();) {
            PropertyDescription pd = (PropertyDescription)it.next();
            if (pd.name.equalsIgnoreCase(name)) {
                return pd;
            }
        }
        return null;
    }

    /**
     * Searches regular properties before read-only ones, so when both hold the same name ignoring
     * case, the regular one is returned.
     */
    public PropertyDescription getPropertyDescriptionByNameInclRO(String name) {
        for (Iterator it = propertiesList.iterator(); it.hasNext();) {
            PropertyDescription pd = (PropertyDescription)it.next();
            if (pd.name.equalsIgnoreCase(name)) {
                return pd;
            }
        }
        for (Iterator it = roPropertiesList.iterator(); it.hasNext();) {
            PropertyDescription pd = (PropertyDescription)it.next();
            if (pd.name.equalsIgnoreCase(name)) {
                return pd;
            }
        }
        return null;
    }

    /**
     * Rebuilds and sorts the whole searchable list on every call before scanning it, so the cost
     * grows with all properties, not just the searchable ones.
     */
    public PropertyDescription getSearchablePropertyDescriptionByName(String name) {
        for (Iterator it = (getSearchablePropertyDescriptionsList()).iterator();
             it.hasNext();) {
            PropertyDescription pd = (PropertyDescription)it.next();
            if (pd.name.equalsIgnoreCase(name)) {
                return pd;
            }
        }
        return null;
    }

    public Map getContextMap() {
        return contextMap;
    }

    /**
     * Unlike the property lookups this match is case-sensitive, and a null name returns null
     * without scanning.
     */
    public CollectionDescription getCollectionDescriptionByName(String name) {
        if (name != null) {
            for (Iterator it = getCollectionsList().iterator();
                 it.hasNext();) {
                CollectionDescription cold = (CollectionDescription)it.next();
                if (name.equals(cold.name)) {
                    return cold;
                }
            }
        }
        return null;
    }

    public List getContexts() {
        return contexts;
    }

    /**
     * List.remove drops only the first equal entry. The cached attribute subset keeps the removed
     * description.
     */
    public void removePropertyDescription(PropertyDescription pd) {
        propertiesList.remove(pd);
    }

    public void removeROPropertyDescription(PropertyDescription pd) {
        roPropertiesList.remove(pd);
    }

    public void removeCollectionDescription(CollectionDescription cold) {
        collectionsList.remove(cold);
    }

    public boolean isHasElementsOrCollections() {
        return hasElementsOrCollections;
    }

    /**
     * The flag becomes true for a property-map class, for any element-type property, or for a
     * non-empty collections list; otherwise it is false. For example, a class whose properties are
     * all attributes and which has no collections ends up false.
     */
    public void resetElementsAndCollectionsFlag() {
        if (isPropertyMap) {
            hasElementsOrCollections = true;
            return;
        }
        for (PropertyDescription pd : propertiesList) {

            if (pd.isElement()) {
                hasElementsOrCollections = true;
                return;
            }
        }
        if (collectionsList.size() > 0) {
            hasElementsOrCollections = true;
            return;
        } else {
            hasElementsOrCollections = false;
        }
    }

    public List<PropertyDescription> getROPropertiesList() {
        return roPropertiesList;
    }

    public List<PropertyDescription> getSearchableROPropertiesList() {
        return roSearchablePropertiesList;
    }

    /**
     * Wraps each searchable description in a PropertyObject; regular and read-only properties pass
     * different boolean flags, so the two sources can be told apart later. Only getters taking no
     * parameters qualify. Read-only entries with no resolved getter are skipped, but regular
     * searchable entries are expected to have a getter already.
     */
    public List<PropertyDescription> getSearchablePropertyObjectsList() {
        List list = new ArrayList();
        for (Iterator it = getPropertiesList().iterator(); it.hasNext();) {
            PropertyDescription pd = (PropertyDescription)it.next();
            if (pd.isSearch() && hasNoArgument(pd.getter)) {
                PropertyObject po =
                    new PropertyObject(pd, "", false, false, true, false);
                list.add(po);
            }
        }
        for (Iterator it = getROPropertiesList().iterator();
             it.hasNext();) {
            PropertyDescription pd = (PropertyDescription)it.next();
            if (pd.isSearch() && pd.getter != null &&
                hasNoArgument(pd.getter)) {
                PropertyObject po =
                    new PropertyObject(pd, "", false, false, false, true);
                list.add(po);
            }
        }
        // Sorts in place by the wrapped description's name, using the comparator below.
        Collections.sort(list, new PropertyObjectsComparator());
        return list;
    }

    /**
     * Orders by String.compareTo on the description names, which is case-sensitive: "Zeta" sorts
     * before "alpha" because uppercase letters come first. Null names would throw.
     */
    private static class PropertyObjectsComparator implements Comparator {
        public int compare(Object one, Object two) {
            PropertyObject s1 = (PropertyObject)one;
            PropertyObject s2 = (PropertyObject)two;
            String name1 = s1.getPropertyDescription().name;
            String name2 = s2.getPropertyDescription().name;
            return name1.compareTo(name2);
        }
    }

    // here we need PD, not PO objects
    public List<PropertyDescription> getSearchablePropertyDescriptionsList() {
        List list = new ArrayList();
        for (Iterator it = getPropertiesList().iterator(); it.hasNext();) {
            PropertyDescription pd = (PropertyDescription)it.next();
            if (pd.isSearch() && hasNoArgument(pd.getter)) {
                list.add(pd);
            }
        }
        for (Iterator it = getROPropertiesList().iterator();
             it.hasNext();) {
            PropertyDescription pd = (PropertyDescription)it.next();
            if (pd.isSearch() && pd.getter != null &&
                hasNoArgument(pd.getter)) {
                list.add(pd);
            }
        }
        Collections.sort(list, new PropertyDescriptionsComparator());
        return list;
    }

    /**
     * Same case-sensitive name ordering as PropertyObjectsComparator, applied directly to
     * descriptions.
     */
    private static class PropertyDescriptionsComparator implements Comparator {
        public int compare(Object one, Object two) {
            PropertyDescription s1 = (PropertyDescription)one;
            PropertyDescription s2 = (PropertyDescription)two;
            String name1 = s1.name;
            String name2 = s2.name;
            return name1.compareTo(name2);
        }
    }

    /**
     * Lets getters that need a parameter be left out of search, since they cannot be called
     * without one; a null Method would throw here.
     */
    private static boolean hasNoArgument(Method method) {
        return (method.getParameterTypes().length == 0);
    }

    public String getParentClassName() {
        return parentClassName;
    }

    public void setParentClassName(String parentClassName) {
        this.parentClassName = parentClassName;
    }

    /**
     * Swaps oprop for nprop by identity in every dependency entry: as the dependent object, and
     * inside its dependOn collection. nprop is added only when removing oprop succeeded, so
     * entries that never depended on oprop are left alone. Each entry has at most one occurrence
     * replaced, and the new one is appended instead of taking the old one's position.
     */
    public void updatePropertyDependencies(PropertyDescription oprop,
                                           PropertyDescription nprop) {
        for (Iterator it = propertiesDependency.iterator(); it.hasNext();) {
            MetaDataManager.ObjectDependence od =
                (MetaDataManager.ObjectDependence)it.next();
            if (od.object == oprop) {
                od.object = nprop;
            }
            if (od.dependOn.remove(oprop)) {
                od.dependOn.add(nprop);
            }
        }
    }
}
