/*
 * Models the logical part of a design: entities, entity views, attributes, relations, inheritance
 * relations, arcs, notes and type substitutions, each kept in its own set. Every set is created
 * lazily by its getter, which links it to the owning design and parent and registers this object
 * as its listener. Loading calls createObject per stored object and then doAfterLoad to rebuild
 * parent entities, keys, foreign-key attributes and view listeners. The layout helpers share a
 * cursor held in the left, top, width, height and count fields, so rearrangeEntities must run
 * before rearrangeViews for views to land below entities.
 */
package oracle.dbtools.crest.model.design.logical;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ModelObjectSetEvent;
import oracle.dbtools.crest.model.ModelObjectSetListener;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.StorableObject;
import oracle.dbtools.crest.model.SubViewObjectSet;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.TypeSubstitutionSet;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectPlaceHolder;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.LogicalDatatypeSet;
import oracle.dbtools.crest.model.design.Note;
import oracle.dbtools.crest.model.design.NoteSet;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.placeholder.DesignPartViewPlaceHolder;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TopView;
import oracle.dbtools.crest.swingui.editor.viewbuilder.SQLNameHelper;
import oracle.dbtools.crest.swingui.logical.DPVLogical;
import oracle.dbtools.crest.swingui.logical.DPVLogicalSubView;
import oracle.dbtools.crest.swingui.logical.TVInheritanceRelation;
import oracle.dbtools.crest.swingui.logical.TVRelation;
import oracle.dbtools.crest.util.logging.Logger;

public class LogicalDesign extends DesignPart implements ModelObjectSetListener {
  /**
   * Type name string that matches what getObjectTypeName returns.
   */
  public static final String OBJECT_TYPE_NAME = "LogicalDesign";
  public static final String ENTITY_SET_NAME = Messages.getString("LogicalDesign.Entities");
  public static final String ATTRIBUTE_SET_NAME = Messages.getString("LogicalDesign.Attributes");
  public static final String RELATION_SET_NAME = Messages.getString("LogicalDesign.Relations");
  public static final String INHERITANCE_RELATION_SET_NAME = Messages.getString("LogicalDesign.Inheritances");
  public static final String ARC_SET_NAME = Messages.getString("LogicalDesign.Arcs");
  public static final String NOTE_SET_NAME = Messages.getString("LogicalDesign.Notes");
  public static final String IMAGE_SET_NAME = Messages.getString("LogicalDesign.Images");
  public static final String MEASUREMENT_SET_NAME = Messages.getString("LogicalDesign.Measurement");
  public static final String ATTRIBUTE_VIEW_SET_NAME = Messages.getString("LogicalDesign.AttributeViews");
  public static final String VIEW_SET_NAME = Messages.getString("LogicalDesign.Views");
  public static final String DIAGRAM_SET_NAME = "Diagrams";
  /**
   * Each set field stays null until its getter runs first, so read the sets through their getters
   * and never through the fields.
   */
  private EntitySet entitySet;
  private AttributeSet attributeSet;
  private RelationSet relationSet;
  private RelationSet inheritanceRelationSet;
  private ArcSet arcSet;
  private LogicalDatatypeSet logicalTypeSet;
  private NoteSet noteSet;
  private TypeSubstitutionSet typeSubstitutionSet;
  private AttributeViewSet attributeViewSet;
  private EntityViewSet viewSet;
  
  /**
   * Layout cursor shared by rearrangeEntities and rearrangeViews: left and top are where the next
   * box goes, height is the tallest box in the current row, and count is the number of boxes
   * placed in that row.
   */
  private int left = 20;
  private int top = 20;
  private int width = 35;
  private int height = 25;
  private int count = 0;
  
  /**
   * Relation type codes accepted by createRelation(int); any other value leaves the cardinalities
   * as the relation set created them.
   */
  public static int MANY_TO_MANY = 0; 
  public static int ONE_TO_MANY = 1;
  public static int ONE_TO_MANY_IDENTIFYING = 2;
  public static int ONE_TO_ONE = 3;
  public static int ONE_TO_ONE_IDENTIFYING = 4;

  /**
   * Plain flag held for callers, read and written only through its accessors.
   */
  private boolean subviewToNewDesign = false;

  
  private LogicalDesignEstimates logicalDesignEstimates = new LogicalDesignEstimates();

  
  private static final Logger LOGGER = new Logger(oracle.dbtools.crest.model.design.logical.LogicalDesign.class);

  /**
   * The fixed name also forms the storage file name, giving logical/Logical.xml under the design
   * path.
   */
  public String getName() {
    return "Logical";
  }

  public String toString() {
    return Messages.getString("Design.LogicalModel");
  }


  /**
   * Unlike the other lazy getters, this one sets no design, name or parent on the set, and it adds
   * the unknown type once when it first creates the set.
   */
  public LogicalDatatypeSet getLogicalTypeSet() {
    if (this.logicalTypeSet == null) {
      this.logicalTypeSet = new LogicalDatatypeSet(this);
      this.logicalTypeSet.addSetListener(this);
      this.logicalTypeSet.createUnknownType();
    }
    return this.logicalTypeSet;
  }

  /**
   * getDesign() is read when the set is first created, so the design must already be set by then.
   * The global candidate key set inside the entity set gets the same design and this object as its
   * parent.
   */
  public EntitySet getEntitySet() {
    if (this.entitySet == null) {
      this.entitySet = new EntitySet(this);
      this.entitySet.setDesign(getDesign());
      this.entitySet.setName(ENTITY_SET_NAME);
      this.entitySet.setParent(this);
      this.entitySet.addSetListener(this);
      
      this.entitySet.getGlobalCandidateKeySet().setDesign(getDesign());
      this.entitySet.getGlobalCandidateKeySet().setParent(this);
    }
    return this.entitySet;
  }

  public AttributeSet getAttributeSet() {
    if (this.attributeSet == null) {
      this.attributeSet = new AttributeSet(this);
      this.attributeSet.setDesign(getDesign());
      this.attributeSet.setName(ATTRIBUTE_SET_NAME);
      this.attributeSet.setParent(this);
      this.attributeSet.addSetListener(this);
    }
    return this.attributeSet;
  }

  public RelationSet getRelationSet() {
    if (this.relationSet == null) {
      this.relationSet = new RelationSet(this);
      this.relationSet.setDesign(getDesign());
      this.relationSet.setName(RELATION_SET_NAME);
      this.relationSet.setParent(this);
      this.relationSet.addSetListener(this);
    }
    return this.relationSet;
  }

  /**
   * The field is typed RelationSet but always holds an InheritanceRelationSet, which the casts in
   * createNewInheritanceRelation and recreateInheritanceRelation depend on.
   */
  public RelationSet getInheritanceRelationSet() {
    if (this.inheritanceRelationSet == null) {
      this.inheritanceRelationSet = new InheritanceRelationSet(this);
      this.inheritanceRelationSet.setDesign(getDesign());
      this.inheritanceRelationSet.setParent(this);
      this.inheritanceRelationSet.setName(INHERITANCE_RELATION_SET_NAME);
      this.inheritanceRelationSet.addSetListener(this);
    }
    return this.inheritanceRelationSet;
  }

  /**
   * Candidate keys are owned by the entity set, so this call also creates the entity set if it
   * does not exist yet.
   */
  public GlobalCandidateKeySet getGlobalCandidateKeySet() {
    return getEntitySet().getGlobalCandidateKeySet();
  }

  public ArcSet getArcSet() {
    if (this.arcSet == null) {
      this.arcSet = new ArcSet(this);
      this.arcSet.setDesign(getDesign());
      this.arcSet.setName(ARC_SET_NAME);
      this.arcSet.setParent(this);
      this.arcSet.addSetListener(this);
    }
    return this.arcSet;
  }

  public NoteSet getNoteSet() {
    if (this.noteSet == null) {
      this.noteSet = new NoteSet(this);
      this.noteSet.setDesign(getDesign());
      this.noteSet.setName(NOTE_SET_NAME);
      this.noteSet.setParent(this);
      this.noteSet.addSetListener(this);
    }
    return this.noteSet;
  }

  public AttributeViewSet getAttributeViewSet() {
    if (this.attributeViewSet == null) {
      this.attributeViewSet = new AttributeViewSet(this);
      this.attributeViewSet.setDesign(getDesign());
      this.attributeViewSet.setName(ATTRIBUTE_VIEW_SET_NAME);
      this.attributeViewSet.setParent(this);
      this.attributeViewSet.addSetListener(this);
    }
    return this.attributeViewSet;
  }

  public EntityViewSet getEntityViewSet() {
    if (this.viewSet == null) {
      this.viewSet = new EntityViewSet(this);
      this.viewSet.setDesign(getDesign());
      this.viewSet.setParent(this);
      this.viewSet.addSetListener(this);
      this.viewSet.setName(VIEW_SET_NAME);
    }
    return this.viewSet;
  }
  
  /**
   * Listener callback for the registered sets; events are ignored.
   */
  public void changed(DesignObjectSet set, SetEvent event) {
  }
  /**
   * Passing a null ID lets the set assign a new one; the recreate methods pass a stored ID
   * instead.
   */
  public Entity createEntity() {
    return getEntitySet().createEntity(null);
  }
 
  public EntityView createEntityView() {
    return getEntityViewSet().createEntityView(null);
  }
  
  public Entity createEntity(String name){
    Entity entity = getEntitySet().createEntity(null);
    entity.setName(name);
    return entity;
  }
  
  public EntityView createEntityView(String name){
    EntityView view = getEntityViewSet().createEntityView(null);
    view.setName(name);
    return view;
  }
  
  public Arc createArc() {
    return getArcSet().createArc(null);
  }

  public Arc createArc(String name) {
    Arc arc = getArcSet().createArc(null);
    arc.setName(name);
    return arc;
  }

  public Arc recreateArc(String id) {
    return getArcSet().createArc(id);
  }

  public Entity recreateEntity(String id) {
    return getEntitySet().createEntity(id);
  }
  
  public EntityView recreateEntityView(String id) {
    return getEntityViewSet().createEntityView(id);
  }

  /**
   * New relations take their source and target optionality from the design settings.
   */
  public Relation createRelation() {
    Relation relation = getRelationSet().createRelation(null);
    relation.setOptionalSource(getDesign().getSettings().isSourceOptional());
    relation.setOptionalTarget(getDesign().getSettings().isTargetOptional());
    return relation;
  }

  /**
   * Selects cardinalities by index into Relation.CARDINALITY_CHOICES: MANY_TO_MANY puts index 0 on
   * both ends, the ONE_TO_MANY kinds put 1 at the source and 0 at the target, and the ONE_TO_ONE
   * kinds put 1 on both ends. The _IDENTIFYING variants also mark the relation identifying. For
   * example, ONE_TO_MANY_IDENTIFYING (2) gives source index 1, target index 0, identifying true.
   */
  public Relation createRelation(int relationType) {
	    Relation relation = getRelationSet().createRelation(null);
	    relation.setOptionalSource(getDesign().getSettings().isSourceOptional());
	    relation.setOptionalTarget(getDesign().getSettings().isTargetOptional());
	    
	    if(relationType == LogicalDesign.MANY_TO_MANY){
    		relation.setSourceCardinality(Relation.CARDINALITY_CHOICES[0]);
    		relation.setTargetCardinality(Relation.CARDINALITY_CHOICES[0]);
	    }
	    else if(relationType == LogicalDesign.ONE_TO_MANY){
	        relation.setSourceCardinality(Relation.CARDINALITY_CHOICES[1]);
	        relation.setTargetCardinality(Relation.CARDINALITY_CHOICES[0]);
	    }
	    else if(relationType == LogicalDesign.ONE_TO_MANY_IDENTIFYING){
	        relation.setSourceCardinality(Relation.CARDINALITY_CHOICES[1]);
	        relation.setTargetCardinality(Relation.CARDINALITY_CHOICES[0]);
	        relation.setIdentifying(true);
	    }
	    else if(relationType == LogicalDesign.ONE_TO_ONE){
	        relation.setSourceCardinality(Relation.CARDINALITY_CHOICES[1]);
	        relation.setTargetCardinality(Relation.CARDINALITY_CHOICES[1]);
	    }
	    else if(relationType == LogicalDesign.ONE_TO_ONE_IDENTIFYING){
	        relation.setSourceCardinality(Relation.CARDINALITY_CHOICES[1]);
	        relation.setTargetCardinality(Relation.CARDINALITY_CHOICES[1]);
	        relation.setIdentifying(true);
	    }
	    
	    return relation;
	  }

  
  /**
   * Applies the same optionality defaults as createRelation; createNewInheritanceRelation leaves
   * them to the set.
   */
  public InheritanceRelation createInheritanceRelation() {
    InheritanceRelation relation = (InheritanceRelation) getInheritanceRelationSet().createRelation(null);
    relation.setOptionalSource(getDesign().getSettings().isSourceOptional());
    relation.setOptionalTarget(getDesign().getSettings().isTargetOptional());
    return relation;
  }
  
  public InheritanceRelation createNewInheritanceRelation() {
	    return ((InheritanceRelationSet)getInheritanceRelationSet()).createInheritanceRelation();
  }


  /**
   * The name is set before the optionality defaults, unlike createEntity(String), which only names
   * the entity.
   */
  public Relation createRelation(String name){
    Relation relation = getRelationSet().createRelation(null);
    relation.setName(name);
    relation.setOptionalSource(getDesign().getSettings().isSourceOptional());
    relation.setOptionalTarget(getDesign().getSettings().isTargetOptional());
    return relation;
  }

  public Note createNote() {
    return getNoteSet().createNote(null);
  }
  
  public Note recreateNote(String id){
    return getNoteSet().createNote(id);
  }
  
  public Relation recreateRelation(String id){
    return getRelationSet().createRelation(id);
  }

  public InheritanceRelation recreateInheritanceRelation(String id){
    return (InheritanceRelation) getInheritanceRelationSet().createRelation(id);
  }

  /**
   * Attributes, attribute views and type substitutions are left out; only entities, views,
   * relations, inheritances, arcs and notes count as top level.
   */
  public Collection getAllTopLevelObjects() {
    List collection = new ArrayList();
    getEntitySet().addAllElementsTo(collection);
    getEntityViewSet().addAllElementsTo(collection);
    getRelationSet().addAllElementsTo(collection);
    getInheritanceRelationSet().addAllElementsTo(collection);
    getArcSet().addAllElementsTo(collection);
    getNoteSet().addAllElementsTo(collection);
    return collection;
  }

  /**
   * Empties the sets in this fixed order and resets comment, notes and the repository and
   * check-out state; the logical type set, subviews and main view are not touched.
   */
  public void clearAll() {
    getTypeSubstitutionSet().removeAll();
    getEntityViewSet().removeAll();
    getAttributeSet().removeAll();
    getRelationSet().removeAll();
    getInheritanceRelationSet().removeAll();
    getEntitySet().removeAll();
    getAttributeViewSet().removeAll();
    getArcSet().removeAll();
    getNoteSet().removeAll();
    setComment("");
    setNotes("");
    setRepositoryOID(null);
    setRepositoryOVID(null);
    setCheckedOut(false);
    setCheckedOutByMe(false);
    setCheckedOutBy("");
    
  }


  /**
   * Global candidate keys are sorted by long name; arcs and notes keep their order.
   */
  public void sortCollections() {
    getAttributeSet().sort();
    getRelationSet().sort();
    getInheritanceRelationSet().sort();
    getEntitySet().sort();
    getAttributeViewSet().sort();
    getEntityViewSet().sort();
    getGlobalCandidateKeySet().sortByLongName();
    getLogicalDesignSubviews().sort();
  }

  public boolean isLeaf() {
    return false;
  }

  public Object getParent() {
    return getDesign();
  }

  /**
   * getNameVersion adjusts the requested name against the existing subviews, and the placeholder
   * wrapping the new view is what puts it in the subview set.
   */
  protected DesignPartView createDesignPartSubView(String name) {
    DesignPartView dpv = new DPVLogicalSubView(this);
    name = getNameVersion(subViews, name);
    dpv.setName(name);
    DesignPartViewPlaceHolder dpvPH = new DesignPartViewPlaceHolder(this, dpv);
    dpvPH.setParent(subViews);
    subViews.add(dpvPH);

    return dpv;
  }

  public SubViewObjectSet getLogicalDesignSubviews() {
    return subViews;
  }


  /**
   * Created once, with a fresh ID from the design's ID generator.
   */
  public DesignPartView getMainView() {
    if (this.mainView == null) {
      this.mainView = new DPVLogical(this);
      this.mainView.setDPVId(getIDGenerator().createNewID());
    }
    return this.mainView;
  }

  public String getObjectTypeName() {
    return "LogicalDesign";
  }

  public String getIDPrefix() {
    return "LogDes";
  }

  /**
   * Empty override, so change events on this design part are not forwarded.
   */
  protected void fireChange(ObjectChangeEvent event) {
  }

  /**
   * Only entities, views, relations, inheritances and arcs are returned here; notes are not in
   * this list.
   */
  public List getStorableSets() {
    List list = new ArrayList();
    list.add(getEntitySet());
    list.add(getEntityViewSet());
    list.add(getRelationSet());
    list.add(getInheritanceRelationSet());
    list.add(getArcSet());
    return list;
  }

  /**
   * Arcs, type substitutions and the global candidate keys are not checked, so a design holding
   * only those still counts as empty.
   */
  public boolean isEmpty() {
    if (getEntitySet().size() != 0) {
      return false;
    } else if (getEntityViewSet().size() != 0){
      return false;
    } else if (getAttributeSet().size() != 0) {
      return false;
    } else if (getAttributeViewSet().size() != 0) {
      return false;
    } else if (getRelationSet().size() != 0) {
      return false;
    } else if (getInheritanceRelationSet().size() != 0) {
      return false;
    } else if (getNoteSet().size() != 0) {
      return false;
    }
    return true;
  }

  public void changed(ModelObjectSet set, ModelObjectSetEvent event) {
  }

  /**
   * Returns null, so callers must handle a missing list.
   */
  public List getSearchableSets() {
    return null;
  }

  /**
   * Created as a LogTypeSubstitutionSet and wired like the other lazy sets.
   */
  public TypeSubstitutionSet getTypeSubstitutionSet() {
    if (this.typeSubstitutionSet == null) {
      this.typeSubstitutionSet = new LogTypeSubstitutionSet(this);
      this.typeSubstitutionSet.setDesign(getDesign());
      this.typeSubstitutionSet.setName(Messages.getString("LogicalDesign.TypeSubstitutions"));
      this.typeSubstitutionSet.setParent(this);
      this.typeSubstitutionSet.addSetListener(this);
    }
    return this.typeSubstitutionSet;

  }
  
  public TypeSubstitution createTypeSubstitution() {
    return getTypeSubstitutionSet().createTypeSubstitution(null);
  }
  
  public TypeSubstitution createTypeSubstitution(String id) {
    return getTypeSubstitutionSet().createTypeSubstitution(id);
  }

  /**
   * Resets the shared cursor to (20, 20) and places entity boxes in rows. The row length starts
   * from the integer part of the square root of the entity count, may grow by one in the float
   * check, and always grows by one more afterward. Example with 9 entities: the root is exactly
   * 3.0, the check adds nothing, so rows hold 4 boxes. Boxes sit 50 apart horizontally, and a full
   * row moves top down by the tallest box plus 150. Entities without a top view are skipped and
   * take no slot.
   */
  public void rearrangeEntities(){
    left = 20;
    top = 20;
    width = 35;
    height = 25;
    count = 0;
    EntitySet entitySet = getEntitySet();
    if(entitySet.size()>0){
      Iterator it = entitySet.iterator();
      float square = (float)Math.sqrt(entitySet.size());
      long maxTablePerRow = (int)square;
      if(Math.sqrt(square*square)!=square){
    	  maxTablePerRow++;
      }
      maxTablePerRow++;
      while(it.hasNext()){
        Entity entity = (Entity)it.next();
        TopView topView = entity.getTopView();
        if(topView!=null){
            count++;
            Dimension dim = getEntitySize(entity);
            width = dim.width;
            height = Math.max(dim.height, height);
            topView.setBounds(new Rectangle(new Point(left, top), dim));
            left = left+width+50;
            if(count == maxTablePerRow){
                count = 0;
                left = 20;
                top = top + height+150;
                height = 25;
            }
        }
      }
    }
  }
  
  /**
   * Estimates a box size in pixels: height is 25 plus 14 per column, plus 4 and 14 per non-FK key
   * when any key is not an FK. Width is 35 plus the widest label and the widest data type.
   * Example: 3 columns, names of up to 8 characters, type strings of up to 7, entity name of 6
   * characters and no keys give height 25+42=67 and width 35+56+(49+20)=160.
   */
  private Dimension getEntitySize(Entity entity){
    int w = 35;
    int h = 25;
    int colCount = 0;
    StructuredType st = null;
    // For an entity based on a structured type through a type substitution, the columns come from
    // the structured type's elements instead of the entity's own elements.
    if(entity.isBST()&&entity.getTypeSubstitution()!=null){
      st = entity.getBasedOnStructuredType();
      if(st!=null){
        colCount=st.getElements().length;
      }
    }else{
      colCount=entity.getElements().length;
    }
    h = h+colCount*14;
    if(entity.getKeys().length>0&&!allKeysAreFK(entity.getKeys())){
        h=h+4;
        for(int i=0; i<entity.getKeys().length;i++){
            if(!entity.getKeys()[i].isFK())
                h+=14;
        }
    }
    // The entity name at 6 pixels per character sets the minimum label width.
    int colLength = entity.getName().length()*6;
    int dtLength = 1;
    for(int i=0;i<colCount; i++){
      if(st!=null){
        TypeElement element = st.getElements()[i]; 
        int cl = element.getName().length()*7;
        int dtl = element.getDataType().length()*7;
        colLength= Math.max(cl, colLength);
        dtLength = Math.max(dtl, dtLength);
      }else{
        ContainedObjectWithDomain element = (ContainedObjectWithDomain) entity.getElement(i);
        int cl = element.getName().length()*7;
        int dtl = element.getDataType().toString().length()*7+20;
        colLength= Math.max(cl, colLength);
        dtLength = Math.max(dtl, dtLength);
      }
    }
    if(colLength==1){
      colLength=entity.getName().length()*7;
    }
    return new Dimension(w+colLength+dtLength, h);
  }
  
  /**
   * Returns true for an empty array, but getEntitySize only calls it when at least one key exists.
   */
  private boolean allKeysAreFK(KeyObject[] keys){
      boolean result = true;
      for(int i=0; i<keys.length; i++){
          if(!keys[i].isFK()){
              result = false;
              break;
          }
      }
      return result;
  }

  /**
   * Continues from the cursor that rearrangeEntities left. If the last row is partly filled, it
   * starts a new band 50 below that row. Unlike entities, the row length gets no extra increment,
   * so 9 views give rows of 3.
   */
  public void rearrangeViews(){
    if(left>20){
      left = 20;
      top = top + height + 50;
    }
    width = 35;
    height = 25;
    count = 0;
    EntityViewSet entityViewSet = getEntityViewSet();
    if(entityViewSet.size()>0){
      Iterator it = entityViewSet.iterator();
      float square = (float)Math.sqrt(entityViewSet.size());
      long maxTablePerRow = (int)square;
      if(Math.sqrt(square*square)!=square){
    	  maxTablePerRow++;
      }
      while(it.hasNext()){
        EntityView view = (EntityView)it.next();
        TopView topView = view.getTopView();
        if(topView!=null){
            count++;
            Dimension dim = getEntityViewSize(view);
            width = dim.width;
            height = Math.max(dim.height, height);
            topView.setBounds(new Rectangle(new Point(left, top), dim));
            left = left+width+50;
            if(count == maxTablePerRow){
                count = 0;
                left = 20;
                top = top + height+150;
            }
        }
      }
    }
  }
 
  /**
   * Like getEntitySize but with a base width of 25, no key rows, and a label width capped at 250
   * pixels.
   */
  private Dimension getEntityViewSize(EntityView view) {
    int w = 25;
    int h = 25;
    int colCount = 0;
    StructuredType st = null;
    if(view.isBST()&&view.getTypeSubstitution()!=null){
      st = view.getBasedOnStructuredType();
      if(st!=null){
        colCount=st.getElements().length;
      }
    }else{
      colCount=view.getElements().length;
    }
    h = h+colCount*14;
    int colLength = view.getName().length()*6;
    int dtLength = 1;
    for(int i=0;i<colCount; i++){
      if(st!=null){
        TypeElement element = st.getElements()[i]; 
        int cl = element.getName().length()*7;
        int dtl = element.getDataType().length()*7;
        colLength= Math.max(cl, colLength);
        dtLength = Math.max(dtl, dtLength);
      }else{
        // An attribute view is labelled by its alias, falling back to its name when the alias is
        // empty, and its type string adds 10 pixels. Other elements add only to the label width.
        if(view.getElements()[i] instanceof AttributeView){
          AttributeView element = (AttributeView) view.getElements()[i];
          String name = element.getAlias();
          if("".equalsIgnoreCase(name)){
            name = element.getName();
          }
          int cl = name.length()*7;
          int dtl = element.getDataTypeString().length()*7+10;
          colLength= Math.max(cl, colLength);
          dtLength = Math.max(dtl, dtLength);
        }else{
          int cl = view.getElements()[i].getName().length()*7;
          colLength= Math.max(cl, colLength);
        }
      }
    }
    if(colLength>250)
      colLength=250;
    return new Dimension(w+colLength+dtLength, h);
  }
  
  public boolean canCreateDPSubview(){
    return true;
  }

  /**
   * Resets the edge geometry of every relation on every diagram; the overload below limits this to
   * one diagram and skips relations not shown there.
   */
  public void updateRelationViews(){
    Iterator it = getRelationSet().iterator();
    while(it.hasNext()){
      Relation relation = (Relation)it.next();
      Iterator rit = relation.getAllTVRelations().iterator();
      while(rit.hasNext()){
        TVRelation tv = (TVRelation) rit.next();
        tv.resetEdgeParams(false);
      }
    }
  }

    public void updateRelationViews(DesignPartView dpv){
        Iterator it = getRelationSet().iterator();
        while(it.hasNext()){
          Relation relation = (Relation)it.next();
          TVRelation tv = (TVRelation) relation.getViewFor(dpv);
          if(tv!=null)
            tv.resetEdgeParams(false);
        }
      }

  /**
   * With boxInBox, inheritance edges are dropped and child boxes are placed inside their parents;
   * otherwise the connecting edges are restored.
   */
  public void updateInheritances(boolean boxInBox){
    Iterator it = getInheritanceRelationSet().iterator();
    while(it.hasNext()){
      InheritanceRelation relation = (InheritanceRelation)it.next();
      Iterator rit = relation.getAllTVRelations().iterator();
      while(rit.hasNext()){
        TVInheritanceRelation tv = (TVInheritanceRelation) rit.next();
        if(boxInBox){
          tv.removeConnection();
          tv.updateParents();
        }else{
          tv.addConnection();
        }
      }
    }
  }
  

  /**
   * Allows an arc only when exactly one entity is selected, more than one selected relation
   * touches it, none of them is already in an arc of that entity, and all share the same
   * optionality at that entity's end. For example, two relations where one is optional and one
   * mandatory at the entity give false.
   */
  public boolean canCreateArc(Object[] selectedObjects){
    List entities = getSelectedEntities(selectedObjects);
    if(entities.size()==1){
      Entity entity = (Entity) entities.get(0);
      List relations = getSelectedRelations(selectedObjects, entity);
      if(relations.size()>1){
        Iterator it = relations.iterator();
        while (it.hasNext()) {
          Relation relation = (Relation) it.next();
          if(entity.inArc(relation)){
            return false;
          }
        }
        Relation rel = (Relation)relations.get(0);
        int ep = rel.getEndPointFor(entity);
        Boolean opt = rel.getOptional(ep);
        it = relations.iterator();
        while (it.hasNext()) {
          Relation relation = (Relation) it.next();
          ep = relation.getEndPointFor(entity);
          Boolean op = relation.getOptional(ep);
          if(!opt.equals(op)){
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }
  
  /**
   * True when exactly one arc is selected and at least one selected relation at the arc's entity
   * is in that arc.
   */
  public boolean canRemoveFromArc(Object[] selectedObjects){
    List arcs = getSelectedArcs(selectedObjects);
    if(arcs.size()==1){
      Arc arc = (Arc) arcs.get(0);
      List relations = getSelectedRelations(selectedObjects, arc.getEntity());
      Iterator it = relations.iterator();
      while (it.hasNext()) {
        Relation relation = (Relation) it.next();
        if(arc.containsRelation(relation)){
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * True when exactly one arc is selected and at least one selected relation at the arc's entity
   * is not yet in any of that entity's arcs.
   */
  public boolean canAddToArc(Object[] selectedObjects){
    List arcs = getSelectedArcs(selectedObjects);
    if(arcs.size()==1){
      Arc arc = (Arc) arcs.get(0);
      List relations = getSelectedRelations(selectedObjects, arc.getEntity());
      Iterator it = relations.iterator();
      while (it.hasNext()) {
        Relation relation = (Relation) it.next();
        if(!arc.getEntity().inArc(relation)){
          return true;
        }
      }
    }
    return false;
  }
  
  private List getSelectedEntities(Object[] selectedObjects) {
    List list = new ArrayList();
    for (int i = 0; i < selectedObjects.length; i++) {
      Object object = selectedObjects[i];
      if (object instanceof Entity) {
        list.add(object);
      }
    }
    return list;
  }

  /**
   * Matches by identity at either end, so a relation linking the entity to itself is listed once.
   */
  private List getSelectedRelations(Object[] selectedObjects, Entity entity) {
    List list = new ArrayList();
    for (int i = 0; i < selectedObjects.length; i++) {
      Object object = selectedObjects[i];
      if (object instanceof Relation) {
        Relation relation = (Relation)object;
        if(relation.getSourceEntity()==entity||relation.getTargetEntity()==entity)
          list.add(relation);
      }
    }
    return list;
  }
  
  private List getSelectedArcs(Object[] selectedObjects) {
    List list = new ArrayList();
    for (int i = 0; i < selectedObjects.length; i++) {
      Object object = selectedObjects[i];
      if (object instanceof Arc) {
        list.add(object);
      }
    }
    return list;
  }
  
  /**
   * Checks only that a single entity is selected; the other conditions in canCreateArc are left to
   * the caller. The arc is attached to the entity before relations are added, then shown on all
   * diagrams. Returns null when the selection holds zero or several entities.
   */
  public Arc createArc(Object[] selectedObjects){
    List entities = getSelectedEntities(selectedObjects);
    if(entities.size()==1){
      Entity entity = (Entity) entities.get(0);
      List relations = getSelectedRelations(selectedObjects, entity);
      Arc arc = createArc();
      entity.addArc(arc);
      Iterator it = relations.iterator();
      while (it.hasNext()) {
        Relation relation = (Relation) it.next();
        arc.addRelation(relation);
      }
      arc.addToAllDPVs();
      return arc;
    }
    return null;
   
  }
  
  /**
   * Relations already in any arc of the entity are skipped. The arc is marked dirty even when
   * nothing was added.
   */
  public void addToArc(Object[] selectedObjects){
    List arcs = getSelectedArcs(selectedObjects);
    if(arcs.size()==1){
      Arc arc = (Arc) arcs.get(0);
      List relations = getSelectedRelations(selectedObjects, arc.getEntity());
      Iterator it = relations.iterator();
      while (it.hasNext()) {
        Relation relation = (Relation) it.next();
        if(!arc.getEntity().inArc(relation)){
          arc.addRelation(relation);
        }
      }
      arc.setDirty(true);
    }
    
  }
  
  /**
   * After removal, an arc with one relation or none left is deleted, because an arc needs at least
   * two relations.
   */
  public void removeFromArc(Object[] selectedObjects){
    List arcs = getSelectedArcs(selectedObjects);
    if(arcs.size()==1){
      Arc arc = (Arc) arcs.get(0);
      List relations = getSelectedRelations(selectedObjects, arc.getEntity());
      Iterator it = relations.iterator();
      while (it.hasNext()) {
        Relation relation = (Relation) it.next();
        if(arc.containsRelation(relation)){
          arc.removeRelation(relation);
        }
      }
      arc.setDirty(true);
      if(arc.getRelations().size()<=1){
        arc.remove();
      }    }
  }
  
  /**
   * Runs only when the design setting asks to keep FK names in sync. Each non-FK attribute in any
   * candidate key pushes its own name to the FK attributes that derive from it. Every key element
   * is cast to Attribute.
   */
  public void synchronizeFKAttributesName(){
    boolean keep = getDesign().getSettings().isKeepFKNamesSynchronized();
    if(keep){
      Iterator it = getGlobalCandidateKeySet().iterator();
      while(it.hasNext()){
        CandidateKey key = (CandidateKey)it.next();
        ContainedObject[] attrs = key.getElements();
        for(int i=0; i<attrs.length; i++){
          Attribute attr = (Attribute)attrs[i];
          if(!attr.isFKAttribute()){
            attr.propagateNameToFKAttributes(attr.getName());
          }
        }
      }
    }
  }

  /**
   * Tree placeholder that shows a non-FK attribute by its long name and leaves all other objects
   * to the default text.
   */
  public class AttributePlaceHolder extends DesignObjectPlaceHolder {

    public AttributePlaceHolder(DesignObject object) {
      super(object);
    }

    public String toString() {
      if (getDesignObject() instanceof Attribute && !((Attribute) getDesignObject()).isFKAttribute()) {
        return getDesignObject().getLongName();
      }
      return super.toString();
    }
  }

  /**
   * Type strings here match those createObject accepts and the values of getFolderToTypeMap.
   */
  protected List createTypeOrder() {
    List list = new ArrayList();
    list.add("Entity");
    list.add("Relation");
    list.add("Hierarchy relation");
    list.add("EntityView");
    list.add("Arc");
    list.add("Note");
    list.add("MainView");
    list.add("SubView");
    return list;
  }
  
  /**
   * Cached once it is computed; while the design has no path it stays null and is tried again on
   * the next call.
   */
  private String storagePath = null;
  public String getStoragePath() throws IOException {
    if(storagePath==null){
      String designPath = getDesign().getStoragePath();
      if(designPath!=null&&!designPath.isEmpty()){
        storagePath = new File(designPath, "logical").getCanonicalPath();
      }
    }
    return storagePath;
  }

  /**
   * Follows the same caching rule as getStoragePath, using the storageName field, and resolves to
   * logical/Logical.xml under the design path.
   */
  public String getStorageName() throws IOException {
    if(storageName==null){
      String designPath = getDesign().getStoragePath();
      if(designPath!=null&&!designPath.isEmpty()){
        storageName = new File(designPath, "logical"+File.separatorChar+getName()+".xml").getCanonicalPath();
      }
    }
    return storageName;
  }
  
  /**
   * Ignores the name and reports success, so the name stays "Logical".
   */
  public boolean setName(String name){
    return true;
  }
  
  /**
   * Type matching ignores case, and both "EntityView" and "View" create an entity view, "View"
   * being the value the folder map gives for the view folder. An unknown type returns null. The
   * name is applied only when it is non-empty, so stored IDs are kept and the name is set
   * afterward.
   */
  public synchronized StorableObject createObject(String objectType, String objectID, String name) {    
    DesignObject object = null;
    if("Entity".equalsIgnoreCase(objectType)){
      object = getEntitySet().createEntity(objectID);
    }else if("EntityView".equalsIgnoreCase(objectType)||"View".equalsIgnoreCase(objectType)){
      object = getEntityViewSet().createEntityView(objectID);
    }else if("Relation".equalsIgnoreCase(objectType)){
      object = recreateRelation(objectID);
    }else if("Hierarchy relation".equalsIgnoreCase(objectType)){
      object = recreateInheritanceRelation(objectID);
    }else if("Arc".equalsIgnoreCase(objectType)){
      object = getArcSet().createArc(objectID);
    }else if("Note".equalsIgnoreCase(objectType)){
      object = getNoteSet().createNote(objectID);
    }
    if(object!=null&&name!=null&&name.length()>0){
      object.setName(name);
    }
    return object;
  }

  /**
   * Insertion order is kept, so folders are listed in the order entered here.
   */
  public Map getFolderToTypeMap(){
    if(this.f2tMap==null){
      this.f2tMap = new LinkedHashMap();
      f2tMap.put("entity", "Entity");
      f2tMap.put("relation", "Relation");
      f2tMap.put("inheritance", "Hierarchy relation");
     f2tMap.put("view", "View");
      f2tMap.put("arc", "Arc");
      f2tMap.put("note", "Note");
    }
    return this.f2tMap;
  }
  
  //entity can have more than one inheritance defined so check all
  public void updateParentChildEntities(){
    // Wraps each inheritance relation in a helper holding its parent (source) and child (target)
    // entities.
    List list = new ArrayList();
    Iterator it = getInheritanceRelationSet().iterator();
    while (it.hasNext()) {
      InheritanceRelation relation = (InheritanceRelation) it.next();
      InheritanceHelper ih = new InheritanceHelper();
      ih.inh = relation;
      ih.source = relation.getSourceEntity();
      ih.target = relation.getTargetEntity();
      list.add(ih);
    }
    it = list.iterator();
    // For each unprocessed relation, updateForParent first links the parent's own ancestors, so
    // parents are set from the top down. Example: with B under A and C under B, and the C relation
    // listed first, B's parent is set to A before C's parent is set to B. A failed
    // setHierarchicalParent is logged and the walk goes on.
    while (it.hasNext()) {
      InheritanceHelper ih = (InheritanceHelper) it.next();
      if(!ih.processed){
        if(ih.source!=null&&ih.target!=null){
          updateForParent(ih.source, list);
          if(ih.target.getHierarchicalParent()!=ih.source){
            try {
              ih.target.setHierarchicalParent(ih.source, ih.inh);
            } catch (Exception e) {
              LOGGER.error("Error in reseting parent entities - inheritance "+ih.inh.getName(), e);
            }
          }
        }else{
          ih.todelete=true;
        }
        ih.processed=true;
      }
    }
    
    // Relations missing either end are removed only after the walk, so every helper is first
    // processed with the full list in place.
    it = list.iterator();
    while (it.hasNext()) {
      InheritanceHelper ih = (InheritanceHelper) it.next();
      if(ih.todelete){
        ih.inh.remove();
      }
    }
  }
  
  /**
   * Processes the unprocessed relations whose child is the given entity, recursing to that
   * relation's parent before linking the child.
   */
  private void updateForParent(Entity entity, List definitions){
    for(int i=0; i<definitions.size(); i++){
      InheritanceHelper ih = (InheritanceHelper) definitions.get(i);
      if(ih.processed||ih.target!=entity||ih.source==null)
        continue;
      if(ih.source!=null&&ih.target!=null){
        updateForParent(ih.source, definitions);
        if(ih.target.getHierarchicalParent()!=ih.source){
          try {
            ih.target.setHierarchicalParent(ih.source, ih.inh);
          } catch (Exception e) {
            LOGGER.error("Error in reseting parent entities - inheritance "+ih.inh.getName(), e);
          }
        }
      }else{
        ih.todelete=true;
      }
      ih.processed=true;
    }
  }
  /**
   * Skipped for old repository types except for the view listeners. Candidate keys are refreshed
   * before the FK resync so it sees current key contents, and again afterward to pick up the FK
   * attributes the resync changed.
   */
  public void doAfterLoad() throws IOException {
    if (!getDesign().isOldRepositoryType()) {
      updateParentChildEntities();

      Iterator it = getGlobalCandidateKeySet().iterator();
      while(it.hasNext()){
        CandidateKey key = (CandidateKey)it.next();
        key.updateContainedObjects();
        key.updateElementsCollection();
      }
      

      // The static CAN_SYNCHRONIZE flag is forced on during the resync and restored in finally. An
      // exception ends the remaining resyncs without being rethrown.
      boolean temp = FKAttributeManager.CAN_SYNCHRONIZE;
      try {
	      FKAttributeManager.CAN_SYNCHRONIZE = true;
	      it = getRelationSet().iterator();
	      while(it.hasNext()){
	        Relation rel = (Relation) it.next();
	        rel.getFKAttributeManager().reSync();
	      }
      } catch(Exception e) {
      } finally {
	      FKAttributeManager.CAN_SYNCHRONIZE = temp;  
      }
      
      it = getGlobalCandidateKeySet().iterator();
      while(it.hasNext()){
        CandidateKey key = (CandidateKey)it.next();
        key.updateContainedObjects();
        key.updateElementsCollection();
      }
    }
    
    setViewListeners();
    
    // Runs the superclass load step last, after the logical objects are consistent.
    super.doAfterLoad();

  }
  
  /**
   * Work record for updateParentChildEntities; processed stops a relation being handled twice, and
   * todelete marks it for removal after the walk.
   */
  class InheritanceHelper {
    InheritanceRelation inh;
    Entity source;
    Entity target;
    boolean processed = false;
    boolean todelete = false;
  }
  
  /**
   * Each parsed view is registered as a listener on every design object its SQL names point to by
   * ID, so it hears when they change; IDs with no matching object are skipped.
   */
  private void setViewListeners(){
    Iterator it = getEntityViewSet().iterator();
    while (it.hasNext()) {
      EntityView view = (EntityView)it.next();
      if (view.isParsed()) {
        Iterator sqlnames = view.getSQLNames().iterator();
        while (sqlnames.hasNext()) {
          SQLNameHelper helper = (SQLNameHelper) sqlnames.next();
          DesignObject desObj = getDesign().getDesignObject(helper.getID());
          if (desObj != null) {
            desObj.addObjectListener(view);
          }
        }
      }
    }
  }
    /**
     * Collects all entities, the objects which allow classification types.
     */
    protected List getObjectWichAllowClassificationTypes() {
        // A new list on each call; adding to or removing from it does not change the entity set.
        List list = new ArrayList();
        getEntitySet().addAllElementsTo(list);
        return list;
    }

	/**
	 * The estimates object is created with this design part and replaced by nothing in the code
	 * shown, so the same instance is always returned.
	 */
	public LogicalDesignEstimates getLogicalDesignEstimates() {
		return logicalDesignEstimates;
	}

	public boolean isSubviewToNewDesign() {
		return subviewToNewDesign;
	}

	public void setSubviewToNewDesign(boolean subviewToNewDesign) {
		this.subviewToNewDesign = subviewToNewDesign;
	}
}
