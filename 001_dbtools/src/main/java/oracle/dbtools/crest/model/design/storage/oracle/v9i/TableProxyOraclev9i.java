package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ModelObjectSetEvent;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

/**
 * The physical side of a table of the relational model, in an Oracle Database 9i physical
 * model.
 */
public class TableProxyOraclev9i extends TableProxyOracle {

	private String iotMappingTable;
	private String partitioned = "NO";

	public TableProxyOraclev9i(Table table, StorageDesign storageDesign) {
		super(table, storageDesign);
	}

	public void addTableCheckConstraintFromDesign(TableCheckConstraintSetOracle tableCheckConstraintSetOracle) {
	}

	public String getIOTMappingTable() {
		return iotMappingTable;
	}

	public void setIOTMappingTable(String iotMappingTable) {
		this.iotMappingTable = iotMappingTable;
	}

	public PartitionListOracle getPartitionList() {
		return partitionList;
	}

	public void setPartitionList(PartitionListOracle partitionList) {
		this.partitionList = partitionList;
	}

	public String getPartitioned() {
		return partitioned;
	}

	public void setPartitioned(String partitioned) {
		this.partitioned = partitioned;
	}

	public void changed(ModelObjectSet modelObjectSet, ModelObjectSetEvent modelObjectSetEvent) {
		if (modelObjectSet instanceof RelationalObjectProxySet) {
			changed((RelationalObjectProxySet) modelObjectSet, modelObjectSetEvent);
		}
	}

	public void changed(StorageObject storageObject, ObjectChangeEvent objectChangeEvent) {
	}
}
