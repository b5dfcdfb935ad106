package oracle.dbtools.crest.model.design.logical;

import java.util.List;
import java.util.function.IntFunction;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.swingui.DesignPartView;

public class Relation extends DesignObject {

	public static final IntFunction<Object[]> CONNECTION_PROTO_ARRAY = null;

	public static final Object[] CARDINALITY_CHOICES = {};

	private Arc arc;
	private Entity sourceEntity;
	private boolean identifying;
	private boolean optionalSource;
	private boolean optionalTarget;
	private Object sourceCardinality;
	private Object targetCardinality;
	private Object sourceTV;

	public Relation(DesignPart designPart) {
		super(designPart);
	}

	public void setArc(Arc arc) {
		this.arc = arc;
	}

	public void setSourceEntity(Entity sourceEntity) {
		this.sourceEntity = sourceEntity;
	}

	public Object getSourceTVEntity() {
		return null;
	}

	public boolean isIdentifying() {
		return identifying;
	}

	public int[] getPKProviderEndPoint() {
		return null;
	}

	public Entity getEntity(int index) {
		return null;
	}

	public boolean isPKConsumer(Entity entity) {
		return false;
	}

	public String getIDPrefix() {
		return null;
	}

	public void setIdentifying(boolean identifying) {
		this.identifying = identifying;
	}

	public int getEndPointFor(Entity entity) {
		return 0;
	}

	public Boolean getOptional(int index) {
		return null;
	}

	public FKAttributeManager getFKAttributeManager() {
		return null;
	}

	public Entity getSourceEntity() {
		return sourceEntity;
	}

	public void setOptionalSource(boolean optionalSource) {
		this.optionalSource = optionalSource;
	}

	public Entity getTargetEntity() {
		return null;
	}

	public List getAllTVRelations() {
		return null;
	}

	public void setOptionalTarget(boolean optionalTarget) {
		this.optionalTarget = optionalTarget;
	}

	public void setSourceCardinality(Object sourceCardinality) {
		this.sourceCardinality = sourceCardinality;
	}

	public void setTargetCardinality(Object targetCardinality) {
		this.targetCardinality = targetCardinality;
	}

	public Object getViewFor(DesignPartView designPartView) {
		return null;
	}

	public void setSourceTV(Object sourceTV) {
		this.sourceTV = sourceTV;
	}

	public String getObjectTypeName() {
		return null;
	}

	public static class Connection {

		public Entity getOtherEntity() {
			return null;
		}

		public Relation getRelation() {
			return null;
		}
	}
}
