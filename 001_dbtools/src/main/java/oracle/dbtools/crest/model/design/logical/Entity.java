/*
 * Models one entity of a logical design: its attributes, its candidate keys, the relation
 * connections that touch it, its place in a supertype/subtype hierarchy, the arcs grouping its
 * relations, and volume and normalization properties. initIndexFilters builds five placeholder
 * collections and subscribes the entity to its key set, so the two changed callbacks can keep
 * primary and alternate keys sorted into pkSet and unSet; remove() and those callbacks need it to
 * have run first. The hierarchy is kept as a parent link plus a child list, with an
 * InheritanceRelation created or repointed whenever the parent changes. copy transfers properties,
 * attributes and keys into another entity, and updateStructure and createNestedAttributes rebuild
 * attributes from structured types.
 */
package oracle.dbtools.crest.model.design.logical;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObjectPlaceHolder;
import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectCollection;
import oracle.dbtools.crest.model.design.DesignObjectPlaceHolder;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.EditableFonts;
import oracle.dbtools.crest.model.design.FontObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.KeyObjectSet;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.DistinctType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.StructuredTypeSet;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.TableSet;

public class Entity extends ContainerWithKeyObject implements EditableFonts {
    /**
     * Zero-length CandidateKey array handed out by getKeyArrayPrototype so that key arrays built
     * by the superclass are typed CandidateKey[]; being empty it carries no state to share.
     */
    public static final KeyObject[] KEY_PROTOTYPE = new CandidateKey[0];
	/**
	 * Relation.Connection objects, changed only through the package-private add and remove
	 * overloads; getIndexOf reports positions in this list, so its order is the order connections
	 * were added.
	 */
	private List relationConnections = new ArrayList();
	/**
	 * Kept in step with the parent's hierarchicalChildren and with inheritanceRelation by the
	 * setHierarchicalParent overloads; null means this entity has no supertype.
	 */
	private Entity hierarchicalParent = null;
	private List hierarchicalChildren = new ArrayList();
	private Relation inheritanceRelation;
	/**
	 * allkeys and the five collections below stay null until initIndexFilters runs; changed,
	 * addRelationToRelationCollections and remove() dereference them.
	 */
	private KeyObjectSet allkeys;
	private DesignObjectCollection pkSet;
	private DesignObjectCollection unSet;
	private DesignObjectCollection inhSetParent;
	private DesignObjectCollection inhSetChild;
	private DesignObjectCollection relations;
	/**
	 * Created lazily by getReferIDMap on first request.
	 */
	private Map referIDMap;
	private String synonym = "";
	private String owner = "";
	private String source = "";
	/**
	 * The three volume fields are plain strings; their setters accept any non-null text without
	 * parsing it.
	 */
	private String minVolumes = "0";
	private String expectedVolumes = "0";
	private String maxVolumes = "9999999";
	/**
	 * Stored as an int although its public accessors use strings; setGrowthPercent keeps the old
	 * value when the text does not parse.
	 */
	private int growthPercent = 0;
	/**
	 * Defaults come from the constant arrays: GROWTH_TYPES[2] is "Year", NORMAL_FORMS[3] is
	 * "Third" and YES_NO_STATES[1] is "NO".
	 */
	private String growthType = GROWTH_TYPES[2];
	private String normalForm = NORMAL_FORMS[3];
	private String adequatelyNormalized = YES_NO_STATES[1];
	private String scope = "";

	public static final String[] GROWTH_TYPES =	{"Day", "Month", "Year"};

	/**
	 * Built on the first checkGrowth call and then shared by all entities, like normalFormSet and
	 * yesNoSet below.
	 */
	private static Set growthSet = null;

	public static final String[] NORMAL_FORMS = { "None", "First", "Second", "Third", "Fourth" };

	private static Set normalFormSet = null;

	public static final String[] YES_NO_STATES = { "YES", "NO" };

	private static Set yesNoSet = null;
	private List arcs;
	/**
	 * Step between arc size indexes; updateArcSizeIndexes gives the arc at list position i the
	 * value (i+1)*20.
	 */
	private static final int ARC_SIZE_INDEX = 20;
	/**
	 * FontObject entries searched by getFontObject by type name, ignoring case.
	 */
	private List editableFonts = new ArrayList();
	private String preferredAbbreviation = "";
	/**
	 * Replaced by a new list on every getRelations call.
	 */
	private List relationsList;
	private String synonymToDisplay = "";
	private String shortName = "";


	/**
	 * Empty when there is no parent; getHierarchicalParentID overwrites it from the live parent
	 * whenever one is set.
	 */
	private String hierarchicalParentID = "";


	/**
	 * TreeMap, so its keys are kept in their natural sort order; it is only exposed through
	 * getFoldedAttributesMap.
	 */
	private Map foldedAttributesMap = new TreeMap();

	//---------Dialog options-------------//
	//References from incoming relation
	public static final String REF_TYPE_NONE	   = "None";
	public static final String REF_TYPE_IDENTIFYING = "Identifying";
	public static final String REF_TYPE_ARC		 = "Arc implementation";

	/**
	 * Holds one of the REF_TYPE_* strings by default, but setSubtypesRefType stores any string it
	 * receives.
	 */
	private String subtypesRefType = REF_TYPE_IDENTIFYING;
	//Attribute Inherhitance
	public static final String ATTR_INH_TYPE_PK	= "Primary attributes only";
	public static final String ATTR_INH_TYPE_ALL   = "All atributes";
	private String attributeInherType = ATTR_INH_TYPE_PK;

	//Discriminator columns
	private boolean generateDiscriminatorColumn = false;
	/**
	 * The ID and the object are two views of one attribute: getDiscriminatorAttribute resolves the
	 * object from the ID on demand, and getDiscriminatorAttributeID refreshes the ID from the
	 * object.
	 */
	private String discriminatorAttributeID;
	private String discriminatorColumnName = "";
	private Attribute discriminatorAttribute;
	private String discriminatorValue;

	//Complete subtypes
	private boolean completeSubtypes = false;

	//Create surrogat
	private boolean createSurrogateKey = false;

	/**
	 * When set, getName returns this relation's name instead of the entity's own.
	 */
	private Relation containerRelation;
	public static final String TYPE_NAME = "Entity";
	/**
	 * The arcs list is created here, and the surrogate-key default is read from the design
	 * settings only when a design part is given; NULL_ENTITY passes null and so keeps false.
	 */
	public Entity(DesignPart designPart) {
		super(designPart);
		arcs = new ArrayList();
		if(designPart != null)
			setCreateSurrogateKey(designPart.getDesign().getSettings().isDefaultCreateSurrogateKey());
	}
	public KeyObject[] getKeyArrayPrototype() {
		return KEY_PROTOTYPE;
	}

	public Class getContainedClass() {
		return Attribute.class;
	}

	/**
	 * The set belongs to the whole logical design, not to this entity; createAttribute and
	 * recreateAttribute register each new attribute both here and in this container.
	 */
	public AttributeSet getAttributeSet() {
		return getDesign().getLogicalDesign().getAttributeSet();
	}

	/**
	 * Arrays.asList gives a fixed-size view of the element array, so add or remove on the returned
	 * list throws UnsupportedOperationException.
	 */
	public List getAttributes() {
		return Arrays.asList(getElements());
	}

	public DesignObjectSet getContainedSet() {
		return getAttributeSet();
	}

	/**
	 * Built through createAttribute, then moved out of the top-level element collection into the
	 * nested elements, so it stays in the design's attribute set but is not a direct element.
	 */
	public Attribute createNestedAttribute() {
	    Attribute nestedAttribute = createAttribute(null);
	    getElementsCollection().remove(nestedAttribute);
	    getNestedElements().add(nestedAttribute);
	    return nestedAttribute;
	}

	public Attribute createAttribute() {
		return createAttribute(null);
	}

	/**
	 * Each collection gets this entity as parent, the entity's design and a localized name;
	 * registering on the key set routes key additions and removals to changed(DesignObjectSet,
	 * SetEvent), and the element descriptors fix which object class each collection lists.
	 */
	public void initIndexFilters() {
		allkeys = getKeySet();
		pkSet = new DesignObjectCollection();
		unSet = new DesignObjectCollection();
		inhSetParent = new DesignObjectCollection();
		inhSetChild = new DesignObjectCollection();
		relations = new DesignObjectCollection();

		pkSet.setParent(this);
		pkSet.setDesign(getDesign());
		pkSet.setName(Messages.getString("Entity.PrimaryKeys")); //$NON-NLS-1$
		unSet.setParent(this);
		unSet.setDesign(getDesign());
		unSet.setName(Messages.getString("Entity.AlternateKeys")); //$NON-NLS-1$
		relations.setParent(this);
		relations.setDesign(getDesign());
		relations.setName(Messages.getString("Entity.Relations")); //$NON-NLS-1$
		inhSetParent.setParent(this);
		inhSetParent.setDesign(getDesign());
		inhSetParent.setName(Messages.getString("Entity.InheritanceFromSupertype")); //$NON-NLS-1$
		inhSetChild.setParent(this);
		inhSetChild.setDesign(getDesign());
		inhSetChild.setName(Messages.getString("Entity.InheritancesToSubtypes")); //$NON-NLS-1$

		allkeys.addSetListener(this);
		unSet.setElementDescriptor(CandidateKey.class);
		pkSet.setElementDescriptor(CandidateKey.class);
		relations.setElementDescriptor(Relation.class);
		inhSetParent.setElementDescriptor(InheritanceRelation.class);
		inhSetChild.setElementDescriptor(InheritanceRelation.class);
	}

	/**
	 * Structured-type changes go to the superclass; candidate key events move the key's
	 * placeholder between pkSet and unSet, with contains checks preventing duplicates. Example:
	 * KEY_CHANGED_TO_UNIQUE on a key listed in pkSet adds it to unSet and drops it from pkSet.
	 */
	public void changed(DesignObject object, ObjectChangeEvent event) {
	    if(object instanceof StructuredType){
	        super.changed(object, event);
	        return;
	    }
		if (object instanceof CandidateKey) {
			// KEY_CHANGED_NO_PK only takes the key out of pkSet and does not add it to unSet; the
			// PK_REMOVED and KEY_CHANGED_TO_UNIQUE branches below do both.
			if (event == ObjectChangeEvent.KEY_CHANGED_TO_PK) {
				if (! pkSet.containsPlaceHolderFor(object))
					pkSet.add(new ContainerObjectPlaceHolder(getDesignPart(), object));
				unSet.removePlaceHolderFor(object);
			}
			else if (event == ObjectChangeEvent.KEY_CHANGED_NO_PK)
				pkSet.removePlaceHolderFor(object);
			if (event == ObjectChangeEvent.PK_REMOVED) {
				if (! unSet.containsPlaceHolderFor(object))
					unSet.add(new ContainerObjectPlaceHolder(getDesignPart(), object));
				pkSet.removePlaceHolderFor(object);
			}
			if (event == ObjectChangeEvent.KEY_CHANGED_TO_UNIQUE) {
				if (! unSet.containsPlaceHolderFor(object))
					unSet.add(new ContainerObjectPlaceHolder(getDesignPart(), object));
				pkSet.removePlaceHolderFor(object);
			}
		}
		// Forget an arc once it has been removed
	    else if ( object instanceof Arc && event == ObjectChangeEvent.OBJECT_REMOVED) {
	        removeArc( (Arc ) object );
	    }
	}

	/**
	 * Any set other than a StructuredTypeSet is handled as the key set, and its affected object is
	 * cast to CandidateKey, so only key sets may have this entity as listener.
	 */
	public void changed(DesignObjectSet set, SetEvent event) {
	    if(set instanceof StructuredTypeSet){
	        super.changed(set, event);
	        return;
	    }
		if (event == SetEvent.OBJECT_ADDED) {
			CandidateKey obj = (CandidateKey) event.getAffected();
			// Subscribing to the new key is what makes its later PK/unique changes arrive in
			// changed(DesignObject, ObjectChangeEvent).
			obj.addObjectListener(this);
			if (obj.isPK())
				pkSet.add(new ContainerObjectPlaceHolder(getDesignPart(), obj));
			else
				unSet.add(new ContainerObjectPlaceHolder(getDesignPart(), obj));
		} else if (event == SetEvent.OBJECT_REMOVED) {
			CandidateKey obj = (CandidateKey) event.getAffected();
			if (obj.isPK()) {
				pkSet.removePlaceHolderFor(obj);
				// Removing the primary key also clears the entity's PK reference through
				// setPK(null).
				setPK(null);
			}
			else
				unSet.removePlaceHolderFor(obj);
		}
	}

	/**
	 * For an inheritance relation the subtype end (target) files it in inhSetParent and the
	 * supertype end (source) in inhSetChild; updateInheritanceRelation makes the parent the
	 * source. Other relations go into relations once, with no duplicate placeholder.
	 */
	public void addRelationToRelationCollections(Relation rel) {
		if (rel instanceof InheritanceRelation) {
			if (rel.getTargetEntity() == this) {
				inhSetParent.add(new DesignObjectPlaceHolder(getDesignPart(), rel));
			} else if (rel.getSourceEntity() == this)
				inhSetChild.add(new DesignObjectPlaceHolder(getDesignPart(), rel));
			return;
		}
		if (!relations.containsPlaceHolderFor(rel))
			relations.add(new DesignObjectPlaceHolder(getDesignPart(), rel));
	}

	/**
	 * Removing and re-adding replaces the placeholder for a relation whose state changed; for an
	 * inheritance relation the removal finds nothing and the re-add files it in an inheritance
	 * collection.
	 */
	public void updateRelationStatus(Relation rel) {
	    relations.removePlaceHolderFor(rel);
        addRelationToRelationCollections(rel);
	}

	/**
	 * Both paths fire ENTITY_IN_RELATION_REMOVED after the placeholder is dropped.
	 */
	public void removeRelationFromRelationCollections(Relation rel) {
		if (rel instanceof InheritanceRelation) {
			if (rel.getTargetEntity() == this) {
				inhSetParent.removePlaceHolderFor(rel);
			} else if (rel.getSourceEntity() == this)
				inhSetChild.removePlaceHolderFor(rel);
			fireChange(ObjectChangeEvent.ENTITY_IN_RELATION_REMOVED);
			return;
		}
		relations.removePlaceHolderFor(rel);
		fireChange(ObjectChangeEvent.ENTITY_IN_RELATION_REMOVED);
	}

	/**
	 * With removeRelations set, relations are removed before the entity, found through the
	 * design's relation sets by removeAllRelations rather than through the relations collection.
	 */
	public void remove(boolean removeRelations) {
	    if ( removeRelations )
	        removeAllRelations();
        clearViews();
        deleteAllArcs();
        super.remove();
	}

	/**
	 * Relations are copied out before super.remove() so they can be removed afterwards from a list
	 * that their own removal cannot change; while the design is closing none are removed and only
	 * the collection is emptied.
	 */
	public void remove() {
		List list = null;
		if ( !getDesign().isClosing() && relations.size() > 0) {
			list = new ArrayList();
			relations.addAllElementsTo(list);
		}
		clearViews();
		deleteAllArcs();
		super.remove();
		if (list != null) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
			    Object rel = it.next();
			    // The copied elements may include objects other than Relation; only Relation
			    // instances are removed.
			    if(rel instanceof Relation)
			        ((Relation)rel).remove();
			}
		}
		relations.removeAll();
	}

	/**
	 * The attribute is added to this container and then to the design's attribute set; a null name
	 * leaves the default name from the Attribute constructor.
	 */
	public Attribute createAttribute(String name) {
		Attribute attribute = new Attribute(getDesignPart());
		attribute.setDesign(getDesign());
		attribute.setContainer(this);
		add(attribute);
		getAttributeSet().add(attribute);
		if (name != null)
			attribute.setName(name);
		return attribute;
	}

	/**
	 * Like createAttribute but keeps a given object ID and sets no name.
	 */
	public Attribute recreateAttribute(String id) {
		Attribute attribute = new Attribute(getDesignPart());
		attribute.setObjectID(id);
		attribute.setDesign(getDesign());
		attribute.setContainer(this);
		add(attribute);
		getAttributeSet().add(attribute);
		return attribute;
	}

	public ContainedObject createContainedObject(String id) {
		// A read-only entity creates nothing and returns null.
		if (! isReadOnly())
			return recreateAttribute(id);
		return null;
	}

	public KeyObject createKeyObject(String id) {
		return createCandidateKey(id);
	}

	/**
	 * New keys are always marked unique; unlike createCandidateKeyNoAddToKeys this one also calls
	 * add(key).
	 */
	public CandidateKey createCandidateKey(String id) {
		CandidateKey key = new CandidateKey(getDesignPart());
        key.setObjectID(id);
        key.setDesign(getDesign());
        key.setContainerObject(this);
        key.setUnique(true);
        add(key);
		return key;
	}

	/**
	 * Builds a unique key with its container set but never adds it; the caller decides where it
	 * goes.
	 */
	public CandidateKey createCandidateKeyNoAddToKeys(String id) {
        CandidateKey key = new CandidateKey(getDesignPart());
        key.setObjectID(id);
        key.setDesign(getDesign());
        key.setContainerObject(this);
        key.setUnique(true);
        return key;
    }

	public CandidateKey createCandidateKey() {
		return createCandidateKey(null);
	}

	public String getIDPrefix() {
		return getPreference("entity id prefix"); //$NON-NLS-1$
	}

	/**
	 * Listeners read the connection from the shared event constant during fireChange; it is reset
	 * to null afterwards so the constant does not keep a reference to the connection.
	 */
	void add(Relation.Connection connection) {
		relationConnections.add(connection);
		ObjectChangeEvent.CONNECTION_ADDED.setAffected(connection);
		fireChange(ObjectChangeEvent.CONNECTION_ADDED);
		ObjectChangeEvent.CONNECTION_ADDED.setAffected(null);
	}

	void remove(Relation.Connection connection) {
		relationConnections.remove(connection);
		ObjectChangeEvent.CONNECTION_REMOVED.setAffected(connection);
		fireChange(ObjectChangeEvent.CONNECTION_REMOVED);
		ObjectChangeEvent.CONNECTION_REMOVED.setAffected(null);
	}

	/**
	 * The prototype array makes toArray return a Relation.Connection[] instead of Object[].
	 */
	public Relation.Connection[] getRelationConnections() {
		return (Relation.Connection[]) relationConnections
				.toArray(Relation.CONNECTION_PROTO_ARRAY);
	}

	public int getNumberOfRelationConnections() {
		return relationConnections.size();
	}

	/**
	 * Connections not used by the hierarchy. Example: 5 connections, 2 hierarchical children and a
	 * parent give 5 - 2 - 1 = 2.
	 */
	public int getNumberOfNormalRelationConnections() {
		int allRelations = getNumberOfRelationConnections();
		int children = getHierarchicalChildrenCount();
		int parents = hasHierarchicalParent() ? 1 : 0;
		return allRelations - children - parents;
	}

	/**
	 * Counts connections whose other end equals the given entity; null or a non-Entity container
	 * gives 0.
	 */
	public int countRelationsWith(ContainerWithKeyObject other) {
		if (other != null && other instanceof Entity) {
			Entity otherEntity = (Entity) other;
			int count = 0;
			Relation.Connection[] connections = getRelationConnections();
			for (int i = 0; i < connections.length; i++) {
				if (otherEntity.equals(connections[i].getOtherEntity())) {
					count++;
				}
			}
			return count;
		} else {
			return 0;
		}
	}

	/**
	 * A relation reached through more than one connection is listed once, in order of first
	 * appearance.
	 */
	public List getRelations() {
		relationsList = new ArrayList();
		Relation.Connection[] connections = getRelationConnections();
		for (int i = 0; i < connections.length; i++) {
			Relation.Connection connection = connections[i];
			Relation relation = connection.getRelation();
			if (!relationsList.contains(relation)){
				relationsList.add(relation);
			}
		}
		return relationsList;
	}

	/**
	 * Returns the relation of the first connection to otherEntity in connection order;
	 * getAllRelationsTo below returns every such relation.
	 */
	public Relation getRelationTo(Entity otherEntity) {
		if (otherEntity != null) {
			Relation.Connection[] connections = getRelationConnections();
			for (int i = 0; i < connections.length; i++) {
				if (otherEntity.equals(connections[i].getOtherEntity())) {
					return connections[i].getRelation();
				}
			}
		}
		return null;
	}

	public List getAllRelationsTo(Entity otherEntity) {
		List list = new ArrayList();
		if (otherEntity != null) {
			Relation.Connection[] connections = getRelationConnections();
			for (int i = 0; i < connections.length; i++) {
				if (otherEntity.equals(connections[i].getOtherEntity())) {
				    list.add(connections[i].getRelation());
				}
			}
		}
		return list;
	}

	public int countRelations() {
		return getNumberOfRelationConnections();
	}

	/**
	 * -1 when the connection is not held by this entity.
	 */
	public int getIndexOf(Relation.Connection connection) {
		return relationConnections.indexOf(connection);
	}

	protected KeyObjectSet createKeySet() {
		return new CandidateKeySet(getDesignPart());
	}

	public String getObjectTypeName() {
		return "Entity"; //$NON-NLS-1$
	}

	/**
	 * NullEntity and null both clear the parent and reset the stored ID. A parent equal to this
	 * entity or below it in the hierarchy is refused, which keeps the tree acyclic. Example: if A
	 * is B's parent, A.setHierarchicalParent(B) changes nothing.
	 */
	public void setHierarchicalParent(Entity parent) { // set both parent & child in this method
		if (parent instanceof NullEntity || parent == null) {
			parent = null;
			hierarchicalParentID = "";
		}
		if (hierarchicalParent != parent) {
			Entity oldParent = hierarchicalParent;
			Entity newParent = parent;
			// Order matters: detach from the old parent, store the new one, fix the inheritance
			// relation, then register with the new parent, so updateInheritanceRelation sees both
			// parents.
			if (newParent != this && (newParent == null || !isHierarchicalAncestorOf(newParent))) {
				if(parent != null)
				    hierarchicalParentID = parent.getObjectID();
				if (oldParent != null) {
					oldParent.removeHierarchicalChild(this);
				}
				hierarchicalParent = newParent;
				updateInheritanceRelation(oldParent, newParent);
				if (newParent != null) {
					newParent.addHierarchicalChild(this);
				}
				fireChange(ObjectChangeEvent.HIERARCHICAL_PARENT_CHANGED); //even if there is no parent
			}
		}
	}

	/**
	 * Stricter than the one-argument form: it refuses any entity in the same hierarchy as this
	 * one, not only descendants, and it leaves hierarchicalParentID alone.
	 */
	public void setHierarchicalParent(Entity parent,InheritanceRelation relation) {
		if (parent instanceof NullEntity) {
			parent = null;
		}
		if (hierarchicalParent != parent) {
			Entity oldParent = hierarchicalParent;
			Entity newParent = parent;
			if (newParent != this && (newParent == null || !hasHierarchicalRelationWith(newParent))) {
				if (oldParent != null) {
					oldParent.removeHierarchicalChild(this);
				}
				hierarchicalParent = newParent;
				// Storing the supplied relation first makes updateInheritanceRelation repoint it
				// rather than create a new one when a new parent is set.
				inheritanceRelation = relation;
				updateInheritanceRelation(oldParent, newParent);
				if (newParent != null) {
					newParent.addHierarchicalChild(this);
				}
				fireChange(ObjectChangeEvent.HIERARCHICAL_PARENT_CHANGED); //even if there is no parent
			}
		}
	}

	/**
	 * Clearing the parent removes and forgets the inheritance relation; a new parent either gets a
	 * relation created in the design's InheritanceRelationSet with the new parent as first entity
	 * argument and this entity as second, or has the existing relation's source switched to it.
	 */
	protected void updateInheritanceRelation(Entity oldParent, Entity newParent) {
		if (newParent == null) {
			if (inheritanceRelation != null) {
				inheritanceRelation.remove();
				inheritanceRelation = null;
			}
		} else if (oldParent != newParent) {
			if (inheritanceRelation == null) {
			    inheritanceRelation = ((InheritanceRelationSet)getDesign().getLogicalDesign().getInheritanceRelationSet()).createRelation(null, newParent, this);
			} else {
				// The source view is refreshed after the source entity changes.
				inheritanceRelation.setSourceEntity(newParent);
				inheritanceRelation.setSourceTV(inheritanceRelation.getSourceTVEntity());
			}
		}
	}

	/**
	 * Unlike setHierarchicalParent(null), this drops the links without removing the inheritance
	 * relation and fires no event.
	 */
	public void setHierarchicalParentToNull() {
		inheritanceRelation = null;
		if (hierarchicalParent != null) {
			hierarchicalParent.removeHierarchicalChild(this);
			hierarchicalParent = null;
		}
	}

	/**
	 * Only an InheritanceRelation is accepted; superType must not be null, and no cycle check or
	 * change event is made.
	 */
	public void joinInheritanceRelation(Relation inheritance,Entity superType){
		if(inheritance instanceof InheritanceRelation){
			inheritanceRelation = inheritance;
			hierarchicalParent = superType;
			hierarchicalParent.addHierarchicalChild(this);
		}
	}

	public Entity getHierarchicalParent() {
		return hierarchicalParent;
	}

	public void addHierarchicalChild(Entity child) {
		hierarchicalChildren.add(child);
	}

	/**
	 * Besides the child list, any placeholder for the child is dropped from inhSetChild.
	 */
	public void removeHierarchicalChild(Entity child) {
		hierarchicalChildren.remove(child);
		if(inhSetChild.containsPlaceHolderFor(child))
			inhSetChild.removePlaceHolderFor(child);
	}

	public boolean hasHierarchicalChildren() {
		return hierarchicalChildren.size() > 0;
	}

	public int getHierarchicalChildrenCount() {
		return hierarchicalChildren.size();
	}

	public Entity getHierarchicalChild(int index) {
		return (Entity) hierarchicalChildren.get(index);
	}

	public List getHierarchicalAttributes() {
		List list = new ArrayList();
		list.addAll(getElementsCollection());
		if (isHierarchicalEntityType()) {
			List entList = getHierarchicalLeaves();
			Iterator it = entList.iterator();
			while (it.hasNext()) {
				Entity ent = (Entity) it.next();
				list.addAll(ent.getElementsCollection());
			}
		}
		return list;
	}

	/**
	 * Leaves are collected depth-first in child order; an entity outside any hierarchy gets an
	 * empty list.
	 */
	public List getHierarchicalLeaves() {
		List list = new ArrayList();
		if (isHierarchicalEntityType())
			addHiearachicalLeavesFor(this, list);
		return list;
	}

	/**
	 * An entity with no children is itself a leaf; otherwise each child subtree is searched in
	 * turn.
	 */
	private void addHiearachicalLeavesFor(Entity entity, List list) {
		int count = entity.getHierarchicalChildrenCount();
		if (count == 0)
			list.add(entity);
		else
			for (int i = 0; i < count; i++) {
				Entity ch_ent = entity.getHierarchicalChild(i);
				addHiearachicalLeavesFor(ch_ent, list);
			}
	}

	public boolean isInheriting() {
	    return hasHierarchicalParent();
	}

	public boolean hasHierarchicalParent() {
		return getHierarchicalParent() != null;
	}

	public boolean isHierarchicalRoot() {
		return !hasHierarchicalParent() && hasHierarchicalChildren();
	}

	public boolean isHierarchicalEntityType() {
		return isInheriting() || hasHierarchicalChildren();
	}

	/**
	 * Depth-first search below this entity; a target with neither parent nor children cannot be a
	 * descendant, so it returns false at once.
	 */
	public boolean isHierarchicalAncestorOf(Entity entity) {
		if (entity == null || !entity.isHierarchicalEntityType())
			return false;
		int numChild = getHierarchicalChildrenCount();
		for (int i = 0; i < numChild; i++) {
			if (getHierarchicalChild(i) == entity || getHierarchicalChild(i).isHierarchicalAncestorOf(entity))
				return true;
		}
		return false;
	}

	/**
	 * True when the entity is the root of this entity's hierarchy or lies below it, that is, when
	 * both are in the same tree.
	 */
	public boolean hasHierarchicalRelationWith(Entity entity) {
		if (entity == null || !entity.isHierarchicalEntityType())
			return false;
		Entity root = getHierarchicalRoot();
		return root == entity || root.isHierarchicalAncestorOf(entity);
	}

	public Map getReferIDMap(){
		if(referIDMap == null)
			referIDMap = new HashMap();
		return referIDMap;
	}

	/**
	 * Walks parent links upward; setHierarchicalParent's guards keep this walk finite.
	 */
	public Entity getHierarchicalRoot() {
		if (getHierarchicalParent() != null)
			return getHierarchicalParent().getHierarchicalRoot();
		return this;
	}

	/**
	 * True when this entity or any ancestor has a PK.
	 */
	public boolean hasHierarchicalPK() {
		return hasPK() || (hasHierarchicalParent() && getHierarchicalParent().hasHierarchicalPK());
	}

	/**
	 * True when this entity or any ancestor hasUnique().
	 */
	public boolean hasHierarchicalFK() {
		return hasUnique() || (hasHierarchicalParent() && getHierarchicalParent().hasHierarchicalFK());
	}

	/**
	 * Returns the nearest PK walking upward. Example: with a PK only on the grandparent, the
	 * grandparent's PK is returned.
	 */
	public KeyObject getHierarchicalPK() {
		if (hasPK())
			return getPK();
		if (hasHierarchicalPK())
			return getHierarchicalParent().getHierarchicalPK();
		return null;
	}

	/**
	 * Returns getFirstFK() of the nearest entity, walking upward, that has one.
	 */
	public KeyObject getHierarchicalFK() {
		if (getFirstFK() != null)
			return getFirstFK();
		if (hasHierarchicalParent())
			return getHierarchicalParent().getHierarchicalFK();
		return null;
	}

	/**
	 * Ancestors' elements come first. Example: root R with a and b and subtype C with c gives [a,
	 * b, c] for C; each level returns a new ArrayList, so addAll on it is allowed.
	 */
	public List getAllElementsList() {
	    if (isInheriting()) {
	        List list = getHierarchicalParent().getAllElementsList();
	        list.addAll(Arrays.asList(getElements()));
	        return list;
	    } else {
	        List list = new ArrayList();
	        list.addAll(Arrays.asList(getElements()));
	        return list;
	    }
	}

	/**
	 * delegateID must not be null; both direct and nested attributes are searched and the first FK
	 * attribute whose delegate's generator ID matches wins.
	 */
	public Attribute getFKAttributeByDelegateGenerator(String delegateID) {
	    Iterator it = getElementsAndNestedElementsCollection().iterator();
	    while(it.hasNext()){
	        Attribute attr = (Attribute)it.next();
	        if(attr.isFKAttribute() && delegateID.equals(attr.getDelegate().getGeneratorID()))
	            return attr;
	    }
	    return null;
	}

	/**
	 * Matches by the attribute's referred-attribute ID; attributes with none are skipped.
	 */
	public Attribute getAttributeReferingDelegate(String delegateID){
		Iterator it = getElementsAndNestedElementsCollection().iterator();
	    while(it.hasNext()){
	        Attribute attr = (Attribute)it.next();
	        String refid = attr.getReferedAttribute();
	        if(refid != null && refid.equals(delegateID))
	            return attr;
	    }
	    return null;
	}

	/**
	 * @return Returns the synonym.
	 */
	public String getSynonym() {
		return synonym;
	}

	/**
	 * @param synonym The synonym to set.
	 */
	public void setSynonym(String synonym) {
		// NAME_CHANGED fires only when the value actually differs.
		if(!this.synonym.equals(synonym)) {
			this.synonym = synonym;
			fireChange(ObjectChangeEvent.NAME_CHANGED);
		}
	}

	/**
	 * Shared placeholder entity made with a null design part; the hierarchy setters treat it as no
	 * parent.
	 */
	public static final Entity NULL_ENTITY = new NullEntity(null);

	/**
	 * Shows a single space as both toString and name.
	 */
	public static class NullEntity extends Entity {
		public NullEntity(DesignPart designPart) {
			super(designPart);
		}

		public String toString() {
		    return " "; //$NON-NLS-1$
		}

		public String getName() {
		    return " "; //$NON-NLS-1$
		}
	}

	/**
	 * Case-sensitive membership test against GROWTH_TYPES; the set is built on first use.
	 */
	private boolean checkGrowth(String value){
		if(Entity.growthSet == null) {
			Entity.growthSet = new HashSet();
			Entity.growthSet.addAll(Arrays.asList(Entity.GROWTH_TYPES));
		}
		return Entity.growthSet.contains(value);
	}

	private boolean checkYesNo(String value){
		if(Entity.yesNoSet == null) {
			Entity.yesNoSet = new HashSet();
			Entity.yesNoSet.addAll(Arrays.asList(Entity.YES_NO_STATES));
		}
		return Entity.yesNoSet.contains(value);
	}

	private boolean checkNormalForm(String value){
		if(Entity.normalFormSet == null) {
			Entity.normalFormSet = new HashSet();
			Entity.normalFormSet.addAll(Arrays.asList(Entity.NORMAL_FORMS));
		}
		return Entity.normalFormSet.contains(value);
	}
	/**
	 * @return Returns the adequatelyNormalized.
	 */
	public String getAdequatelyNormalized() {
		return adequatelyNormalized;
	}

	/**
	 * @param adequatelyNormalized The adequatelyNormalized to set.
	 */
	public void setAdequatelyNormalized(String adequatelyNormalized) {
		// A value outside YES_NO_STATES is ignored and the old value kept.
		if(checkYesNo(adequatelyNormalized))
			this.adequatelyNormalized = adequatelyNormalized;
	}

	/**
	 * @return Returns the expectedVolumes.
	 */
	public String getExpectedVolumes() {
		return expectedVolumes;
	}

	/**
	 * @param expectedVolumes The expectedVolumes to set.
	 */
	public void setExpectedVolumes(String expectedVolumes) {
		try{
			// Null is ignored; any other string is stored as is.
			if(expectedVolumes != null){
				this.expectedVolumes = expectedVolumes;
			}
		} catch (NumberFormatException e){}

	}

	/**
	 * @return Returns the growthPercent.
	 */
	public String getGrowthPercent() {
		return Integer.toString(growthPercent);
	}

	public int getGrowthPercentInt(){
		return growthPercent;
	}
	/**
	 * @param growthPercent The growthPercent to set.
	 */
	public void setGrowthPercent(String growthPercent) {		
		// Parse failures, including null, keep the previous value. Example: "15" stores 15; "abc"
		// changes nothing.
		try{
			this.growthPercent = Integer.parseInt(growthPercent);
		} catch (NumberFormatException e){}
	}

	/**
	 * @return Returns the growthType.
	 */
	public String getGrowthType() {
		return growthType;
	}

	/**
	 * @param growthType The growthType to set.
	 */
	public void setGrowthType(String growthType) {
		if(checkGrowth(growthType))
			this.growthType = growthType;
	}

	/**
	 * @return Returns the maxVolumes.
	 */
	public String getMaxVolumes() {
		return maxVolumes;
	}

	/**
	 * @param maxVolumes The maxVolumes to set.
	 */
	public void setMaxVolumes(String maxVolumes) {
		try{
			if(maxVolumes != null){
				this.maxVolumes = maxVolumes;
			}
		} catch (NumberFormatException e){}

	}

	/**
	 * @return Returns the minVolumes.
	 */
	public String getMinVolumes() {
		return minVolumes;
	}

	/**
	 * @param minVolumes The minVolumes to set.
	 */
	public void setMinVolumes(String minVolumes) {
		try{
			if(minVolumes != null){
				this.minVolumes = minVolumes;
			}
		} catch (NumberFormatException e){}
	}

	/**
	 * @return Returns the normalForm.
	 */
	public String getNormalForm() {
		return normalForm;
	}

	/**
	 * @param normalForm The normalForm to set.
	 */
	public void setNormalForm(String normalForm) {
		if(checkNormalForm(normalForm))
			this.normalForm = normalForm;
	}


	/**
	 * "User generated", in any case, always counts as alive; any other generator ID must resolve
	 * to an object in the relational design's table set.
	 */
	public boolean hasAliveGenerator(){
	    TableSet set = getDesign().getRelationalDesign().getTableSet();
	    // The generator ID is looked up in the table set, so only a table can keep it alive.
	    if(!"User generated".equalsIgnoreCase( getGeneratorID() ) ) { //$NON-NLS-1$
	    	DesignObject obj = set.getObjectByID(getGeneratorID());
	        if(obj == null)
	            return false;
	    }
	    return true;
	}

	/**
	 * @return Returns the owner.
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @param owner The owner to set.
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * @return Returns the source.
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source The source to set.
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public String getScope() {
	    return scope;
	}

	public void setScope(String scope){
	    // Returns early only for an equal non-null value; null is always assigned.
	    if(scope != null && scope.equals(this.scope))
	        return;
	    this.scope = scope;
	}

	public void copy(DesignObject desObject) throws IOException {
		copy(desObject, null);
	}

	public void copy(DesignObject desObject, Map copyMap) throws IOException {
	    copy(desObject, copyMap, false);
	}

	/**
	 * Copies from this entity into desObject in stages: scalar properties, pruning of stale remote
	 * attributes, attribute matching, reference repair through copyMap, then keys. copyMap
	 * collects source object IDs mapped to their copies.
	 */
	public void copy(DesignObject desObject, Map copyMap, boolean remoteObject) throws IOException {
		Entity entity = (Entity) desObject;
		super.copy(entity);
		entity.setOwner(getOwner());
		entity.setSynonym(getSynonym());
		entity.setSource(getSource());
		entity.setTypeID(getTypeID());
		entity.getAdditionalClassificationTypes().clear();
		entity.getAdditionalClassificationTypes().addAll(getAdditionalClassificationTypes());
		entity.setScope(getScope());
        entity.setBasedOnStructuredType(getBasedOnStructuredType());
        entity.setAllowTypeSubstitution(isAllowTypeSubstitution());
		entity.setMinVolumes(getMinVolumes());
		entity.setExpectedVolumes(getExpectedVolumes());
		entity.setMaxVolumes(getMaxVolumes());
		entity.setGrowthPercent(getGrowthPercent());
		entity.setGrowthType(getGrowthType());
		entity.setNormalForm(getNormalForm());
		entity.setAdequatelyNormalized(getAdequatelyNormalized());
		entity.setShortName(getShortName());

		// For remote copies of a non-structured entity, target attributes whose remote ID no
		// longer names an element of this entity are removed; the array snapshot, walked backward,
		// is unaffected by the removals.
		if(!isBST() && remoteObject){
		    ContainedObject[] columns = entity.getElements();
	        for (int i = columns.length - 1; i >= 0; i--) {
	            ContainedObject column = columns[i];
	            String rcID = column.getRemoteObjectID();
	            if(!"".equalsIgnoreCase(rcID)){
	                ContainedObject rc = getElementByID(rcID);
	                if(rc == null)
	                    column.remove();
	            }
	        }
		}

        // Each source attribute is matched to a target attribute: for a structured-type entity the
        // OID element or the element with the same struct attribute ID, otherwise the target
        // attribute remotely pointing at the source, or a new one.
        ContainedObject[] cos = getElements();
		for (int i = 0; i < cos.length; i++) {
            Attribute old = (Attribute)cos[i];
            Attribute att = null;
            if(isBST()){
                if(old.isOid()){
                    att = (Attribute)entity.getOidElement();
                } else {
                    String typeElemId = old.getStructAttributeID();
                    if(!"".equals(typeElemId))
                        att = (Attribute)entity.getElementByStructAttributeID(typeElemId);

                }
            } else {
                att = (Attribute) entity.getElementByRemoteObjectID(old.getObjectID());
                if (att == null) {
                    att = entity.createAttribute(old.getName());
                }
                // A source that is itself a remote copy passes on its remote ID, so the target
                // points at the original object rather than at the intermediate copy.
                if(remoteObject){
                    if(old.isRemoteObject())
                        att.setRemoteObjectID(old.getRemoteObjectID());
                    else
                        att.setRemoteObjectID(old.getObjectID());
                }
            }
            if(att != null) {
                if(copyMap != null)
                    copyMap.put(old.getObjectID(), att);
                // Attribute details are copied only within one design; across designs just the
                // mapping is recorded.
                if(old.getDesign() == att.getDesign())
                    old.copy(att);
            }
       }

		// A second pass is needed because references can point at attributes copied later; the
		// referred-attribute ID takes priority over the delegate when both exist.
		if(copyMap != null){
            for (int i = 0; i < cos.length; i++) {
                Attribute old = (Attribute)cos[i];
                Attribute att = (Attribute)copyMap.get(old.getObjectID());
                if(att != null && old.getReferedAttribute() != null){
                    Attribute delegate = (Attribute) copyMap.get( old.getReferedAttribute() );
                    if(delegate != null)
                        att.setReferedAttribute( delegate.getObjectID() );
                } else if(att != null && old.getDelegate() != null){
                    Attribute delegate = (Attribute) copyMap.get( old.getDelegate().getObjectID() );
                    if(delegate != null)
                        att.setReferedAttribute( delegate.getObjectID() );
                }
            }
		}

		// Keys are copied after attributes so their elements can be found in copyMap or, failing
		// that, by name; an attribute missing from the target is left out of the key.
		for (int i = 0; i < getKeySet().size(); i++) {
			KeyObject oldKey = (KeyObject) getKeySet().getElement(i);
			// FK keys are copied only for remote copies.
			if(oldKey.isFK() && !remoteObject)
				continue;
			KeyObject key = null;
			// An OID key reuses the target's existing OID key; a new key is created only if the
			// target has none.
			if(oldKey.isOidKey()) {
			    key = entity.getOidKey();
			}

			if(key == null) {
			    key = entity.createKeyObject();
			}

			if(oldKey.isOidKey() && key != null) {
			    key.setOidKey(true);
			}

			oldKey.copy(key);

			if(remoteObject){
                if(oldKey.isRemoteObject())
                    key.setRemoteObjectID(oldKey.getRemoteObjectID());
                else
                    key.setRemoteObjectID(oldKey.getObjectID());
			}

			if(copyMap != null)
				copyMap.put(oldKey.getObjectID(), key);
			key.setContainerObject(entity);
			ContainedObject[] attributes = oldKey.getElements();
			for (int j = 0; j < attributes.length; j++) {
				Attribute att = null;
				if(copyMap != null)
					att = (Attribute) copyMap.get(attributes[j].getObjectID());
                // Name lookup is the fallback when copyMap is null or lacks the attribute.
                if(att == null)
                    att = (Attribute) entity.getElementByName(attributes[j].getName());
				if (att != null)
					key.add(att);
			}
			// Key state is set after the elements are added.
			if (oldKey instanceof CandidateKey)
				((CandidateKey) key).setKeyState(((CandidateKey) oldKey)
						.getKeyState());
		}

	}

	/**
	 * The delegate is compared by identity, and the attribute's generator must be the given
	 * relation.
	 */
	public Attribute getAttributeForDelegate(Attribute delegate, Relation rel) {
	    Iterator it = getElementsAndNestedElementsCollection().iterator();
	    while(it.hasNext()){
	        Attribute attr = (Attribute)it.next();
	        if(attr.getDelegateElement() == delegate && rel.getObjectID().equals(attr.getGeneratorID()))
	            return attr;
	    }
	    return null;
	}

	public Attribute getAttributeForDelegate(Attribute delegate) {
	    Iterator it = getElementsAndNestedElementsCollection().iterator();
	    while(it.hasNext()){
	        Attribute attr = (Attribute)it.next();
	        if(attr.getDelegateElement() == delegate)
	            return attr;
	    }
	    return null;
	}

	/**
	 * Removes relations, then keys, then attributes.
	 */
	protected void clearStructure() {
		removeAllRelations();
		removeAllKeys();
		removeAll();
	}

    /**
     * Queries the design's relation sets rather than the relations collection, so it needs no
     * initIndexFilters; inheritance relations come from their own set.
     */
    private void removeAllRelations() {
        Iterator it = getDesign().getLogicalDesign().getRelationSet().getRelationsTo(this).iterator();
        while(it.hasNext()){
            Relation rel = (Relation)it.next();
            rel.remove();
        }
        it = getDesign().getLogicalDesign().getInheritanceRelationSet().getRelationsTo(this).iterator();
        while(it.hasNext()){
            Relation rel = (Relation)it.next();
            rel.remove();
        }
    }

    /**
     * For a structured-type entity, attributes whose type element is gone are removed, an OID
     * attribute is added to an empty entity, attributes are synced, and each is moved to index
     * i+1, leaving index 0 for the OID. Example: elements [x, y] end at 1 and 2.
     */
    protected void updateStructure(){
        if(isBST()){
            StructuredType st = getBasedOnStructuredType();
            // An XMLTYPE base type, matched by name ignoring case, skips the whole rebuild.
            if(!"XMLTYPE".equalsIgnoreCase(st.getName())) { //$NON-NLS-1$
                List stElems = st.getAllElements();
				ContainedObject[] coar = getElements();
				for (int i = 0; i < coar.length; i++) {
					if (!coar[i].isOid()) {
						TypeElement te = findTypeElement(stElems, coar[i].getStructAttributeID()); // NB this is looping over all elements
						if (te == null) {
							coar[i].remove();
						}
					}
				}
                addOidAttribute();
                updateElements(stElems);
                for (int i = 0; i < stElems.size(); i++) {
                    TypeElement te = (TypeElement) stElems.get(i);
                    ContainedObject co = getElementByStructAttributeID(te.getObjectID());
                    if(co != null) {
                    	moveToIndex(co, i+1);
                    }
				}
            }
        }
        else {
        	// For a non-structured entity, each attribute typed by a structured type (not a
        	// reference) gets nested attributes for every type element, refreshed recursively.
        	ContainedObject[] cols = getElements();
        	for (int i = 0; i < cols.length; i++) {
				Attribute attr = (Attribute)cols[i];
				if(attr.getDataType() instanceof StructuredType && !attr.isReference()){
					List telems = ((StructuredType)attr.getDataType()).getAllElements();
					int j = 0;
					while (j < telems.size()) {
							TypeElement te = (TypeElement) telems.get(j);
							Attribute nestedAtt = (Attribute) getElementByStructAttributeID(te.getObjectID(),attr);
							if (nestedAtt == null) {
								nestedAtt = createNestedAttribute(te.getName(),attr);
								nestedAtt.setStructAttributeID(te.getObjectID());
							}
							copyTEtoAttribute(te, nestedAtt);
							// A StackOverflowError from a recursive type ends the whole update,
							// not just this attribute.
							try {
								createNestedAttributes(te, nestedAtt);
								j++;
							} catch (StackOverflowError e) {
								// just break
								return;
							}
					}
				}
			}
        }
    }
    
	/**
	 * Recurses through every non-reference structured element; a type containing itself recurses
	 * until StackOverflowError, which updateElements and updateStructure catch.
	 */
	public void createNestedAttributes(TypeElement te,Attribute parent) throws StackOverflowError {
		if (te.getType() instanceof StructuredType && !te.isReference()) {
			StructuredType st = (StructuredType)te.getType();
			TypeElement[] telems = st.getElements();
			for (int i = 0; i < telems.length; i++) {
				TypeElement tel = telems[i];
				Attribute attr = (Attribute) getElementByStructAttributeID(tel.getObjectID(),parent);
				if (attr == null) {
					// The new child is created with the outer element's name, which
					// copyTEtoAttribute then replaces with the inner element's name.
					attr = createNestedAttribute(te.getName(),parent);
					attr.setStructAttributeID(tel.getObjectID());
				}
				copyTEtoAttribute(tel, attr);
				createNestedAttributes(tel, attr);
			}
		}
	}

    /**
     * Reconciles one level of the parent's nested attributes with st; nested objects are copied to
     * an array first because the loops remove from the nested collection. Use code 3 is what
     * copyTEtoAttribute assigns for a structured type.
     */
    public void createNestedAttributes(StructuredType st,Attribute parent){
        Object[] coar = parent.getNestedObjects().toArray();
        // Anything but a non-reference structured type use drops all nested elements
        if(st == null || parent.isReference() || parent.getUse() != 3) {
            for (int i = 0; i < coar.length; i++) {
                ContainedObject cob = (ContainedObject)coar[i];
                removeNestedCOFor(cob);
                cob.remove();
                nestedElements.remove(cob);
            }
            return;
        }
        // Pruning keeps a nested object whose ID appears in getAllElements(), while the adding
        // loop below walks getElements().
        List stElems = st.getAllElements();
        //Remove an nested cos without a typeElem with matching id
        for (int i = 0; i < coar.length; i++) {
            ContainedObject cob = (ContainedObject)coar[i];
            TypeElement te = findTypeElement(stElems,cob.getStructAttributeID());
            if(te == null) {
                removeNestedCOFor(cob);
                cob.remove();
                nestedElements.remove(cob);
            }
        }

        //Add missing atts and consistency check
        TypeElement[] telems = st.getElements();
        for (int i = 0; i < telems.length; i++) {
            TypeElement tel = telems[i];
            Attribute nestedAtt = (Attribute)getElementByStructAttributeID(tel.getObjectID(),parent);
            if (nestedAtt == null) {
                // Attributes created here are added to the container but not to the design's
                // attribute set, unlike createNestedAttribute.
                nestedAtt = new Attribute(getDesignPart());
                nestedAtt.setStructAttributeID(tel.getObjectID());
                nestedAtt.setDesign(getDesign());
                nestedAtt.setContainer(this);
                nestedAtt.setParentObject(parent);
                add(nestedAtt);
            }
            copyTEtoAttribute(tel, nestedAtt);
        }
    }

	/**
	 * Registers the attribute in the design's attribute set before adding it to the container, the
	 * reverse of createAttribute's order.
	 */
	public Attribute createNestedAttribute(String name,Attribute parent) {
		Attribute attribute = new Attribute(getDesignPart());
		attribute.setDesign(getDesign());
		attribute.setContainer(this);
		attribute.setParentObject(parent);
		getAttributeSet().add(attribute);
		add(attribute);
		if (name != null)
			attribute.setName(name);
		return attribute;
	}

	private TypeElement findTypeElement(List list, String id) {
		for (int i = 0; i < list.size(); i++) {
			TypeElement te = (TypeElement) list.get(i);
			// IDs are compared ignoring case; a null id never matches, so the method returns null.
			if (te.getObjectID().equalsIgnoreCase(id))
				return te;
		}
		return null;
	}

	/**
	 * Runs only on an entity with no elements: creates a mandatory reference attribute to the
	 * based-on type with use code 3, and a PK candidate key flagged as OID and named by the
	 * design's naming standard.
	 */
	private void addOidAttribute() {
		if (getElementsCollection().size() == 0) {
			Attribute attribute = new Attribute(getDesignPart());
			attribute.setName("Oid"); //$NON-NLS-1$
			attribute.setOid(true);
			attribute.setUse((short) 3);
			attribute.setReference(true);
			attribute.setStructuredType(getBasedOnStructuredType());
			attribute.setDesign(getDesign());
			attribute.setContainer(this);
			attribute.setNullsAllowed(false);
			add(attribute);
			getDesign().getLogicalDesign().getAttributeSet().add(attribute);
			CandidateKey key = createCandidateKey();
			key.setPK(true);
			key.add(attribute);
			key.setName(ApplyAttributesNamingStandards.createPrimaryIdentifierName(this.getName(), this.getShortName(), 
	                this.getDesign().getDesignLevelSettings().getNamingStandardRule()));
			key.setOidKey(true);
		}
	}

	/**
	 * Creates an attribute for each type element that has none, syncs it and builds its nested
	 * attributes; a StackOverflowError skips the remaining elements.
	 */
	private void updateElements(List telems) {
		int i = 0;
		while (i < telems.size()) {
			TypeElement te = (TypeElement) telems.get(i);
			Attribute attribute = (Attribute) getElementByStructAttributeID(te.getObjectID());
			if (attribute == null) {
				attribute = new Attribute(getDesignPart());
				attribute.setName(te.getName());
				attribute.setStructAttributeID(te.getObjectID());
				attribute.setDesign(getDesign());
				attribute.setContainer(this);
				add(attribute);
				getAttributeSet().add(attribute);
			}
			copyTEtoAttribute(te, attribute);
			// i advances only after the nested build succeeds.
			try {
				createNestedAttributes(te, attribute);
				i++;
			} catch (StackOverflowError e) {
				// just break
				return;
			}
		}
	}

	/**
	 * Use codes follow the element type: 0 Domain, 1 LogicalDatatype, 2 DistinctType, 3
	 * StructuredType, 4 CollectionType; other types keep the previous use code.
	 */
	private void copyTEtoAttribute(TypeElement te,Attribute attribute) {
		attribute.setName(te.getName());
		DesignObject teType = te.getType();
		if (teType instanceof LogicalDatatype) {
			attribute.setUse((short) 1);
			attribute.setLogicalDatatype((LogicalDatatype)teType);
			attribute.setReference(false);
			String units = te.getUnits();
			// Units are appended only when both units and size are non-empty. Example: size 10
			// with units U gives "10 U".
			if(units != null && !"".equals(units) && !te.getSize().equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
				attribute.setDataTypeParameter("size", te.getSize() + " " + units); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				attribute.setDataTypeParameter("size", te.getSize()); //$NON-NLS-1$
			}
			attribute.setDataTypeParameter("precision", Integer.toString(te.getPrecision())); //$NON-NLS-1$
			attribute.setDataTypeParameter("scale", Integer.toString(te.getScale())); //$NON-NLS-1$
		}
		else if (teType instanceof DistinctType) {
			attribute.setUse((short) 2);
			attribute.setDistinctType((DistinctType)teType);
			attribute.setReference(false);
		}
		else if (teType instanceof StructuredType) {
			attribute.setUse((short) 3);
			attribute.setReference(te.isReference());
			attribute.setStructuredType((StructuredType)teType);
		}
		else if (teType instanceof CollectionType) {
			// The collection branch leaves the reference flag unchanged.
			attribute.setUse((short) 4);
			attribute.setCollectionType((CollectionType)teType);
		}
		else if (teType instanceof Domain) {
			Domain dom = (Domain)teType;
			attribute.setUse((short) 0);
			attribute.setDomain(dom);
			attribute.setReference(false);
			attribute.setDataTypeParameter("size", dom.getSize()); //$NON-NLS-1$
			attribute.setDataTypeParameter("precision", dom.getPrecision()); //$NON-NLS-1$
			attribute.setDataTypeParameter("scale", dom.getScale()); //$NON-NLS-1$
		}
		// Nullability is always set, from the element's mandatory flag, whatever its type.
		attribute.setNullsAllowed(!te.isMandatory());
	}

	/**
	 * Finds the attribute of this entity that references the OID of the given entity. A scoped
	 * exact reference already bound to that OID returns at once; otherwise, in order: an unscoped
	 * candidate bound to the OID, the first unscoped candidate, or a sole candidate. The last two
	 * are bound to the OID before being returned.
	 */
	public Attribute getExactRefToStructurtedType(StructuredType type,
			Entity entity) {
		List list = new ArrayList();
		Attribute oid = (Attribute) entity.getOidElement();
		if (oid != null) {
			String oidId = oid.getObjectID();
			Iterator it = getElementsAndNestedElementsCollection().iterator();
			while (it.hasNext()) {
				Attribute cod = (Attribute) it.next();
				if (!cod.isOid() && cod.isExactRefToStructuredType(type)) {
					if (cod.getScopeId() != null) {
						ContainerWithKeyObject scope = (ContainerWithKeyObject)getDesign().getDesignObject(cod.getScopeId());
						if (scope != null && scope.isBST() && scope.getBasedOnStructuredType() == type) {
							String refid = cod.getReferedAttribute();
							if (scope == entity && oidId.equalsIgnoreCase(refid))
								return cod;
						}
					}
					list.add(cod);
				}
			}
			//Sort out ref candidates
			it = list.iterator();
			// Every candidate, scoped or not, was collected above, but only unscoped ones are
			// considered in the next two passes.
			while (it.hasNext()) {
				Attribute cod = (Attribute) it.next();
				String refid = cod.getReferedAttribute();
				if (cod.getScopeId() == null && oidId.equalsIgnoreCase(refid))
					return cod;
			}
			it = list.iterator();
			while (it.hasNext()) {
				Attribute cod = (Attribute) it.next();
				if (cod.getScopeId() == null){
					cod.setReferedAttribute(oidId);
					return cod;
				}
			}
			// A single remaining candidate is returned even if it is scoped to another entity.
			if(list.size() == 1){
				Attribute cod = (Attribute)list.get(0);
				cod.setReferedAttribute(oidId);
				return cod;
			}
		}
		return null;
	}

	/**
	 * Same search as getExactRefToStructurtedType using isRefToStructuredType, but it never
	 * changes any attribute and returns a sole candidate before the other passes.
	 */
	public Attribute getRefToStructurtedType(StructuredType type,Entity entity) {
		List list = new ArrayList();
		Attribute oid = (Attribute) entity.getOidElement();
		if (oid != null) {
			String oidId = oid.getObjectID();
			Iterator it = getElementsAndNestedElementsCollection().iterator();
			while (it.hasNext()) {
				Attribute cod = (Attribute) it.next();
				if (!cod.isOid() && cod.isRefToStructuredType(type)) {
					if (cod.getScopeId() != null) {
						ContainerWithKeyObject scope = (ContainerWithKeyObject)getDesign().getDesignObject(cod.getScopeId());
						if (scope != null && scope.isBST() && scope.getBasedOnStructuredType() == type) {
							String refid = cod.getReferedAttribute();
							if (scope == entity && oidId.equalsIgnoreCase(refid))
								return cod;
						}
					}
					list.add(cod);
				}
			}
			if(list.size() == 1)
				return (Attribute) list.get(0);
			//Sort out ref candidates
			it = list.iterator();
			while (it.hasNext()) {
				Attribute cod = (Attribute) it.next();
				String refid = cod.getReferedAttribute();
				if (cod.getScopeId() == null && oidId.equalsIgnoreCase(refid))
					return cod;
			}
			it = list.iterator();
			while (it.hasNext()) {
				Attribute cod = (Attribute) it.next();
				if (cod.getScopeId() == null)
					return cod;
			}
		}
		return null;
	}

	/**
	 * Only plain attributes qualify: references and structured-typed attributes give null. An
	 * attribute already referring to fkattr wins at once; otherwise candidates share its datatype
	 * string, ignoring case, and are neither OID, FK nor excluded.
	 */
	public Attribute findBestMatchForFKattr(Attribute fkattr, List exclude) {
		if (!fkattr.isReference() && !(fkattr.getDataType() instanceof StructuredType)) {
			List list = new ArrayList();
			String fkid = fkattr.getObjectID();
			String fkdt = fkattr.getDataType().toString();
			String fkName = fkattr.getName();
			Iterator it = getElementsAndNestedElementsCollection().iterator();
			while (it.hasNext()) {
				Attribute attr = (Attribute) it.next();
				if (!attr.isOid() && !exclude.contains(attr)) { //exact match by delegate ID to fkattr
					if (fkid.equalsIgnoreCase(attr.getReferedAttribute()))
						return attr;
					if ( !attr.isReference() && !(attr.getDataType() instanceof StructuredType) && !attr.isFKAttribute() && attr.getDataType().toString().equalsIgnoreCase(fkdt))
						list.add(attr);
				}
			}

			// Candidates are ranked: same name ignoring case, then name containing fkName, then
			// containment ignoring case, then the first candidate. Example: for fkattr "ID",
			// candidates "DEPT_ID" and "Id" give "Id".
			it = list.iterator();
			while (it.hasNext()) {
				Attribute attr = (Attribute) it.next();
				if (fkName.equalsIgnoreCase(attr.getName()))
					return attr;
			}
			it = list.iterator();
			while (it.hasNext()) {
				Attribute attr = (Attribute) it.next();
				if (attr.getName().indexOf(fkName) > -1)
					return attr;
			}
			it = list.iterator();
			while (it.hasNext()) {
				Attribute attr = (Attribute) it.next();
				if (attr.getName().toUpperCase().indexOf(fkName.toUpperCase()) > -1)
					return attr;
			}
			if(list.size() > 0)
				return (Attribute) list.get(0);
		}
		return null;
	}

	public Relation getInheritanceRelation() {
		return inheritanceRelation;
	}

	/**
	 * An arc with the same relations as an existing one is not added; a new arc is bound to this
	 * entity and listened to, so its removal event reaches changed(), which calls removeArc.
	 */
	public void addArc(Arc arc) {
		if(!arcExists(arc)){
			arcs.add(arc);
			arc.setEntity(this);
			arc.addObjectListener(this);
			updateArcSizeIndexes();
		}
	}

	/**
	 * True for the same arc object or for an arc whose relation list has the same size and
	 * contains all of the given arc's relations.
	 */
	public boolean arcExists(Arc arc) {
		if (arcs.contains(arc))
			return true;
		Iterator it = arcs.iterator();
		while(it.hasNext()){
			Arc next = (Arc)it.next();
			if(next.getRelations().size() == arc.getRelations().size() && next.getRelations().containsAll(arc.getRelations()))
				return true;
		}
		return false;
	}

	/**
	 * True when some arc contains all given relations, so a superset counts; an empty list matches
	 * as soon as any arc exists.
	 */
	public boolean arcExists(List relations) {
		Iterator it = arcs.iterator();
		while(it.hasNext()){
			Arc next = (Arc)it.next();
			if(next.getRelations().containsAll(relations))
				return true;
		}

		return false;
	}

	/**
	 * Size indexes are recomputed, so arcs after the removed one move down one step.
	 */
	public void removeArc(Arc arc) {
		arcs.remove(arc);
		arc.removeObjectListener(this);
		updateArcSizeIndexes();
	}

	/**
	 * Iterating a copy keeps the loop independent of changes to arcs, which changed() makes when
	 * an arc reports OBJECT_REMOVED.
	 */
	public void deleteAllArcs() {
	    Object[] allArcs = arcs.toArray();
	    for(int i = allArcs.length - 1; i >= 0; i--) {
	        Arc arc = (Arc)allArcs[i];
	        arc.remove();
	    }
	}

	public List getArcs() {
	    return arcs;
	}

	public void clearArcs(){
		arcs.clear();
	}

	/**
	 * Example: three arcs get 20, 40 and 60 in list order.
	 */
	private void updateArcSizeIndexes(){
		Object[] allArcs = arcs.toArray();
		for (int i = 0; i < allArcs.length; i++) {
			Arc arc = (Arc)allArcs[i];
			arc.setSizeIndex((i+1)*ARC_SIZE_INDEX);
		}
	}

	/**
	 * Returns true if the given relation is associated with any arc.
	 */
	public boolean inArc(Relation relation) {
		Iterator it = arcs.iterator();
		while(it.hasNext()){
			Arc next = (Arc)it.next();
			if(next.containsRelation(relation))
				return true;
		}

		return false;
	}

	public String getFCObjectType() {
		return TYPE_NAME;
	}

	public List getEditableFonts(){
		return editableFonts;
	}

	/**
	 * Returns the first font whose type matches ignoring case, or null.
	 */
	public FontObject getFontObject(String type){
		Iterator it = editableFonts.iterator();
		while(it.hasNext()){
			FontObject next = (FontObject)it.next();
			if(type.equalsIgnoreCase(next.getType()))
				return next;
		}
		return null;
	}
	/**
	 * Searches depth-first from this entity through PK attributes that are FK attributes to the
	 * entities owning their delegates; the visited list stops cycles.
	 */
	public boolean hasFKPathTo(Entity entity) {
		List list = new ArrayList();
		return hasFKPathTo(entity,list);
	}

	/**
	 * An entity without a PK ends its branch; the target itself returns true before that check.
	 */
	private boolean hasFKPathTo(Entity entity, List list) {
		if (this == entity)
			return true;
		list.add(this);
		KeyObject pk = getPK();
		if (pk == null)
			return false;
		Iterator it = pk.getElementsCollection().iterator();
		while (it.hasNext()) {
			Attribute attr = (Attribute) it.next();
			if (attr.isFKAttribute()) {
				Attribute delegate = attr.getDelegate();
				if (delegate != null) {
					Entity ent = (Entity) delegate.getContainerWithKeyObject();
					if (list.contains(ent))
						continue;
					boolean result = ent.hasFKPathTo(entity, list);
					if (result)
						return true;
				}
			}
		}
		return false;
	}

	public boolean hasRelPathTo(Entity entity) {
		List list = new ArrayList();
		return hasRelPathTo(entity,list);
	}
	/**
	 * Returns true if the given entity is reachable using this enitty's parent relations.
	 */
	private boolean hasRelPathTo(Entity entity, List list) {
		if (this == entity)
			return true;
		list.add(this);
		// Only identifying relations whose single PK-provider end is the other entity are
		// followed, and the search continues from there with hasFKPathTo, sharing the visited
		// list.
		Iterator it = relationConnections.iterator();
		while (it.hasNext()) {
			Relation.Connection conn = (Relation.Connection)it.next();
			Entity ent = conn.getOtherEntity();
			if(ent == this)
				continue;
			Relation rel = conn.getRelation();
			if(rel.isIdentifying()){
			    int[] ends = rel.getPKProviderEndPoint();
			    if(ends.length == 1 && rel.getEntity(ends[0]) == ent){
					if (list.contains(ent))
						continue;
					boolean result = ent.hasFKPathTo(entity, list);
					if (result)
						return true;
			    }
			}
		}
		return false;
	}

	/**
	 * Returns true if there is a fk or relationship path to the given entity.
	 */
	public boolean hasFK_Rel_PathTo(Entity entity) {
        if (hasFKPathTo(entity))
            return true;
        if (hasRelPathTo(entity))
            return true;
        return false;
    }

	/**
	 * Identity comparison with the originating attribute; the first matching FK attribute, nested
	 * ones included, is returned.
	 */
	public Attribute getFKAttributeForOriginating(Attribute attribute) {
	    Iterator it = getElementsAndNestedElementsCollection().iterator();
	    while(it.hasNext()){
	        Attribute attr = (Attribute)it.next();
	        if(attr.isFKAttribute() && attr.getOriginatingAttribute() == attribute)
	            return attr;
	    }
	    return null;

	}

	/**
	 * Adds a match on generator ID, ignoring case, so a relation-specific FK attribute is found.
	 */
	public Attribute getFKAttributeForOriginating(Attribute attribute, Relation relation) {
		String relid = relation.getObjectID();
	    Iterator it = getElementsAndNestedElementsCollection().iterator();
	    while(it.hasNext()){
	        Attribute attr = (Attribute)it.next();
	        if(attr.isFKAttribute() && attr.getGeneratorID().equalsIgnoreCase(relid) && attr.getOriginatingAttribute() == attribute)
	            return attr;
	    }
	    return null;

	}

	/**
	 * @return Returns the preferredAbbreviation.
	 */
	public String getPreferredAbbreviation() {
		return preferredAbbreviation;
	}

	/**
	 * @param preferredAbbreviation The preferredAbbreviation to set.
	 */
	public void setPreferredAbbreviation(String preferredAbbreviation) {
		this.preferredAbbreviation = preferredAbbreviation;
	}

	/**
	 * Lists non-inheritance relations for which this entity isPKConsumer, one entry per
	 * connection.
	 */
	public List getPKProviderRelations(){
        List list = new ArrayList();
        Relation.Connection[] cons = getRelationConnections();
        for(int i = 0; i < cons.length; i++){
            Relation rel = cons[i].getRelation();
            if(!(rel instanceof InheritanceRelation) && rel.isPKConsumer(this))
                list.add(cons[i].getRelation());
        }
        return list;
    }

    public String getSynonymToDisplay() {
        return synonymToDisplay;
    }

    public void setSynonymToDisplay(String synonymToDisplay) {
        this.synonymToDisplay = synonymToDisplay;
    }

    /**
     * The design part must be a LogicalDesign; each entity view is told to drop this entity.
     */
    public void clearViews(){
        Iterator it = ((LogicalDesign)getDesignPart()).getEntityViewSet().iterator();
        while(it.hasNext()){
            EntityView view = (EntityView) it.next();
            view.clear(this);
        }
    }

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}


	/**
	 * Resolves to <storage path>/entity/<object ID>.xml in canonical form; an IOException gives
	 * null.
	 */
	public String getStorageName() {
		try {
			return new File(getDesignPart().getStoragePath(), "entity" + File.separatorChar + getObjectID() + ".xml").getCanonicalPath();
		}
		catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Returns a new list holding the key set's elements in set order.
	 */
	public List getUniqueIdentifiers(){
		List list = new ArrayList();
		getKeySet().addAllElementsTo(list);
		return list;
	}
	
	public void applyKeyOrderFromList(List orderedKeys) {
		getKeySet().applyOrderFromList(orderedKeys);
	}
	/**
	 * @return Returns the hierarchicalParentID.
	 */
	public String getHierarchicalParentID() {
	    // With a live parent the stored ID is refreshed from it; otherwise the value from
	    // setHierarchicalParentID is returned as stored.
	    if(getHierarchicalParent() != null)
	        hierarchicalParentID = getHierarchicalParent().getObjectID();
		return hierarchicalParentID;
	}

	/**
	 * @param hierarchicalParentID The hierarchicalParentID to set.
	 */
	public void setHierarchicalParentID(String hierarchicalParentID) {
		this.hierarchicalParentID = hierarchicalParentID;
	}

	/**
	 * @return Returns the foldedAttributesMap.
	 */
	public Map getFoldedAttributesMap() {
		return foldedAttributesMap;
	}

	public List getHierarchicalChildren(){
	    return hierarchicalChildren;
	}

	/**
	 * Direct children come first, then each child's descendants in turn. Example: A with children
	 * B and C, and D under B, gives [B, C, D].
	 */
	public List getAllHierarchicalChildren(){
		List list = new ArrayList();
		list.addAll(hierarchicalChildren);
	    Iterator it = hierarchicalChildren.iterator();
	    while(it.hasNext()){
	        Entity ent = (Entity)it.next();
	        list.addAll(ent.getAllHierarchicalChildren());
	    }
	    return list;
	}

    public String getSubtypesRefType() {
        return subtypesRefType;
    }

    public void setSubtypesRefType(String subtypesRefType) {
        this.subtypesRefType = subtypesRefType;
    }

    public String getAttributeInherType() {
        return attributeInherType;
    }

    public void setAttributeInherType(String attributeInherType) {
        this.attributeInherType = attributeInherType;
    }

    public boolean isGenerateDiscriminatorColumn() {
        return generateDiscriminatorColumn;
    }

    public void setGenerateDiscriminatorColumn(boolean generateDiscriminatorColumn) {
        this.generateDiscriminatorColumn = generateDiscriminatorColumn;
    }

    /**
     * A resolved attribute overrides the stored ID.
     */
    public String getDiscriminatorAttributeID() {
    	if(discriminatorAttribute != null)
    		discriminatorAttributeID = discriminatorAttribute.getObjectID();
        return discriminatorAttributeID;
    }

    public void setDiscriminatorAttributeID(String discriminatorAttributeID) {
        this.discriminatorAttributeID = discriminatorAttributeID;
    }

    /**
     * Resolved from the design by ID on first request and then cached.
     */
    public Attribute getDiscriminatorAttribute() {
        if(discriminatorAttribute == null)
            discriminatorAttribute = (Attribute)getDesign().getDesignObject(discriminatorAttributeID);
        return discriminatorAttribute;
    }

    public void setDiscriminatorAttribute(Attribute discriminatorAttribute) {
        // Clearing the attribute outside loading also clears the ID, so the getter cannot resolve
        // the old attribute again; during loading the ID is kept.
        if(this.discriminatorAttribute != null && discriminatorAttribute == null && !getDesign().isLoading())
            setDiscriminatorAttributeID(null);
        this.discriminatorAttribute = discriminatorAttribute;
    }

    public String getDiscriminatorColumnName() {
        return discriminatorColumnName;
    }

    public void setDiscriminatorColumnName(String discriminatorColumnName) {
        this.discriminatorColumnName = discriminatorColumnName;
    }

    public String getDiscriminatorValue() {
        return discriminatorValue;
    }
    
    public void setDiscriminatorValue(String discriminatorValue) {
        this.discriminatorValue = discriminatorValue;
    }
    
    public boolean isCompleteSubtypes() {
        return completeSubtypes;
    }

    public void setCompleteSubtypes(boolean completeSubtypes) {
        this.completeSubtypes = completeSubtypes;
    }

    public boolean isCreateSurrogateKey(){
        return createSurrogateKey;
    }

    public void setCreateSurrogateKey(boolean createSurrogateKey){
        this.createSurrogateKey = createSurrogateKey;
    }

    public Relation getContainerRelation() {
        return containerRelation;
    }

    public void setContainerRelation(Relation containerRelation) {
        this.containerRelation = containerRelation;
    }

    /**
     * Collects keys whose new-elements collection contains the relation; the list is created only
     * when a first match is found.
     */
    public List getKeysUsingRelationsip(Relation rel) {
    	List list = null;
    	Iterator it = getKeySet().iterator();
    	while (it.hasNext()) {
			CandidateKey key = (CandidateKey)it.next();
			if (key.getNewElementsCollection().contains(rel)) {
				if(list == null)
					list = new ArrayList();
				list.add(key);
			}
		}
    	if(list != null)
    		return list;
		// No match returns the shared immutable empty list, so callers must not add to the result.
		return Collections.EMPTY_LIST;
	}

    /**
     * A container relation's name takes precedence over the entity's own name.
     */
    public String getName() {
        Relation rel = getContainerRelation();
        if(rel != null)
            return rel.getName(); 
        return super.getName();
    }
}
