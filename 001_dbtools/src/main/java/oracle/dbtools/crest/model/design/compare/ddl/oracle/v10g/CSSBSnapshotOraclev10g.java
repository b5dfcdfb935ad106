/*
 * Generates Oracle 10g DDL for a materialized view that differs between two compared models. When
 * the change is large, it drops and recreates the view, and also drops the container table when no
 * prebuilt table is used; otherwise it writes only ALTER LOGGING and COMMENT ON statements.
 * doAppend reads the source selection and its correspondent target node, finds the matching table
 * selections in the comparison tree, decides whether recreation is needed, and then writes
 * statements into the caller's buffer. Creation is delegated to a lazily built
 * SSBSnapshotOraclev10g, and collected PK/UK constraints are restored after it. The fkList map
 * given at construction is shared state that appendDropFKs updates, so later calls skip keys it
 * already dropped.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBSnapshotOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.PropertyNames;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.TableComparator;
import oracle.dbtools.crest.model.design.compare.TableSelection;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.compare.storage.oracle.SnapshotComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ColumnProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SnapshotOraclev10g;

public class CSSBSnapshotOraclev10g extends AbstractCSSBOracle
{
	/**
	 * Supplied by the creator of this object. Keys are object IDs of foreign keys or of their
	 * index associations, and values are table proxies. A key already present makes appendDropFKs
	 * skip that foreign key.
	 */
	protected Map fkList;
	/**
	 * Built on first use by getSSBSnapshotOracle and reused for every later view.
	 */
	protected SSBSnapshotOraclev10g ssbSnapshotOracle;

	public CSSBSnapshotOraclev10g(Map fkList)
	{
		this.fkList = fkList;
	}

	@Override
	protected void doAppend(final StringBuffer oldbuffer,	final Object object, final boolean prettyPrint)
	{
		// The incoming object is the source-side node. The snapshot on either side can be null
		// when the view exists in only one model, which is why each lookup below is guarded.
		CompareObjectSelection sSnapSel = (CompareObjectSelection) object;
		CompareObjectSelection tSnapSel = sSnapSel.getCorrespondentNode();
		SnapshotOraclev10g tSnapshot = (SnapshotOraclev10g)tSnapSel.getObject();
		SnapshotOraclev10g sSnapshot = (SnapshotOraclev10g)sSnapSel.getObject();
		TableProxyOracle tTableProxy = null;
		TableProxyOracle sTableProxy = null;
		StorageDesignOracle tStorageDesign = null;
		if (tSnapshot != null) {
			tStorageDesign = (StorageDesignOracle)tSnapshot.getStorageDesign();
		}
		if (tSnapshot != null) {
			// A view on a prebuilt table uses that table; otherwise the table the view implements
			// is used. Both sides are resolved the same way.
			tTableProxy = tSnapshot.getOnPrebuildTable();
			if (tTableProxy == null) {
				tTableProxy = tSnapshot.getImplementedTable();
			}
		}
		if (sSnapshot != null) {
			sTableProxy = sSnapshot.getOnPrebuildTable();
			if (sTableProxy == null) {
				sTableProxy = sSnapshot.getImplementedTable();
			}
		}

		TableSelection tTableSel = null;
		TableSelection sTableSel = null;
		Table tTable = tTableProxy != null ? (Table) tTableProxy.getObject() : null;
		Table stable = null;
		if (sTableProxy != null) {
			stable = (Table)sTableProxy.getObject();
		}
		
		if (tTable != null) {
			// Child 1 of the top node holds the table selections. The target table's entry there
			// is located, and its correspondent gives the source table's selection, so both stay
			// null when there is no target table.
			CompareObjectSelection topNode = tSnapSel.getTableNode();
			CompareObjectSelection tablesNode = (CompareObjectSelection)topNode.getChild(1);
			tTableSel = (TableSelection)tablesNode.getChild(tTable);
			if (tTableSel != null)
				sTableSel = (TableSelection)tTableSel.getCorrespondentNode();
		}

		boolean snapshotDropped = false;
		// If the table comparison already decided to drop the view, the view is recreated and the
		// DROP MATERIALIZED VIEW below is not written a second time.
		if (sTableSel != null) {
			PropertiesComparator propsComp = sTableSel.getPropertiesComparator();
			if (propsComp instanceof TableComparator) {
				snapshotDropped = ((TableComparator)propsComp).isSnapshotDropped();
			}
		}
		
		boolean recreateMV = snapshotDropped;

		// A selected view that is new or has DDL changes is recreated without looking at its
		// table.
		if (sSnapSel.isSelected() && (sSnapSel.canBeCreate() || sSnapSel.isDDLModified()))
		{
			recreateMV = true;
		}
		else 
		{
			 //check the table selection - if its name, type, column order or query settings were modified, or a column was renamed - need to recreate
			if (sTableSel != null && sTableSel.isSelected()) {
				
				PropertiesComparator tableComp = sTableSel.getPropertiesComparator();
				if (tableComp != null) {
					// Any selected property among the six names listed forces recreation, and the
					// first match ends the scan.
					for (Iterator it = tableComp.getPropertiesList().iterator(); it.hasNext();)
					{
						EngPropertyHolder ph = (EngPropertyHolder) it.next();
						if (ph.isSelected() && 
								(ph.getName().equals(PropertyNames.NAME)
								|| ph.getName().equals(PropertyNames.STRUCTURED_TYPE)
								|| ph.getName().equals(PropertyNames.COLUMNS_ORDER)
        						|| ph.getName().equals(PropertyNames.MATERIALIZED_QUERY)
								|| ph.getName().equals(PropertyNames.ON_PREBUILT_TABLE)
								|| ph.getName().equals(PropertyNames.MATERIALIZED_QUERY_TABLE))) {
							recreateMV = true;
							break;
						}
					}
				}
				
				// Column renames are checked only when no table property qualified. Child 0 of the
				// table selection holds the column nodes, and for each selected column only its
				// NAME property is examined; the view is recreated when that property is selected.
				if (!recreateMV) {
					List tableChildNodes = sTableSel.getChilds();
					if (tableChildNodes.size() > 0) {

						CompareObjectSelection columnsSel = (CompareObjectSelection)tableChildNodes.get(0);
						
						for (Iterator colIt = columnsSel.getChilds().iterator(); colIt.hasNext();) {
							CompareObjectSelection columnSel = (CompareObjectSelection)colIt.next();
							if (columnSel.isSelected()) {
								PropertiesComparator propsComp = columnSel.getPropertiesComparator();
								if (propsComp != null) {
									for (Iterator it = propsComp.getPropertiesList().iterator(); it.hasNext();)
									{
										EngPropertyHolder ph = (EngPropertyHolder) it.next();
										if (ph.getName().equals(PropertyNames.NAME)) {
											if (ph.isSelected()) {
												recreateMV = true;
											}
											break;
									}
								}
								}
							}
						}
					}	
				}
			}
		}

		
		if (recreateMV) {	

			List list = null;
			Map map = new HashMap();
			Table table = tTable == null ? stable : tTable;				
			// The old objects are dropped first only when a target view exists and the source node
			// is not merely a new object.
			if (!sSnapSel.canBeCreate() && tSnapshot != null)
			{
				StringBuffer dropbuffer = new StringBuffer();

				if (!snapshotDropped) {
					// create a drop statement
					appendStringWithSpace(dropbuffer, "DROP");
					appendStringWithSpace(dropbuffer, "MATERIALIZED");
					appendStringWithSpace(dropbuffer, "VIEW");
					// PRESERVE TABLE keeps the container table when the view is dropped. The
					// advanced comment text is captured before that clause is appended, so it
					// reads only DROP MATERIALIZED VIEW and the name.
					appendStringWithSpace(dropbuffer, tStorageDesign.getFormatedLongNameDDL(tSnapshot));
					String advancedComment = dropbuffer.toString();
					
					appendStringWithSpace(dropbuffer, "PRESERVE TABLE");
					
					appendToBuffer(oldbuffer, dropbuffer, advancedComment);
	
					appendNewLine(dropbuffer, prettyPrint, 0);
					appendLineFinisher(dropbuffer, prettyPrint);				
					appendToBuffer(oldbuffer, dropbuffer, advancedComment);
					
					getStatus().incrementDropSnapshot();
				}
				
				// Without a prebuilt table the container table itself is dropped with CASCADE
				// CONSTRAINTS. The target table's PK/UK constraints are therefore collected first
				// so they can be restored after the view is created.
				if (sSnapshot.getOnPrebuildTable() == null) {
					if (sTableSel != null && tTableSel != null)
					{
						list = table.getPK_UKList();
						ModelIdObjectSelection mtsel = tTableSel.getChildByType("PK_UK_Indexes");
						for (Iterator itm = mtsel.getChilds().iterator(); itm.hasNext();)
						{
							ModelIdObjectSelection ms = (ModelIdObjectSelection)itm.next();
							if (ms != null && ms.getObject() instanceof Index ) {
								Index tind = (Index)ms.getObject();
								if (tind != null) {
									ModelIdObjectSelection ssel = ms.getCorrespondentObjectSelection();
									if (ssel != null && ssel.getObject() instanceof Index) {
										Index sind = (Index)ssel.getObject();
										// A worked case: a target index of 2 columns whose source
										// counterpart has 3 columns is removed from the restore
										// list. With equal counts and a source name not starting
										// with SYS_C_SNAP$, the pair goes into map for
										// appendRestoreFKs. An index with no index counterpart is
										// also removed.
										if (sind == null || ((sind != null) && (sind.getElementsCollection().size() != tind.getElementsCollection().size()) || sind.getName().startsWith("SYS_C_SNAP$") ) ) {
											list.remove(tind);
										} else {
											map.put(tind, sind);
										}
									}
									else {
										list.remove(tind);
									}
								}
							}
						}
					}
					
					// create a drop statement
					appendStringWithSpace(dropbuffer, "DROP");
					appendStringWithSpace(dropbuffer, "TABLE");
					appendStringWithSpace(dropbuffer, tStorageDesign.getFormatedLongNameDDL(tSnapshot));
					String advancedComment = dropbuffer.toString();
	
					appendStringWithSpace(dropbuffer, "CASCADE CONSTRAINTS");
					appendToBuffer(oldbuffer, dropbuffer, advancedComment);
	
					appendNewLine(dropbuffer, prettyPrint, 0);
					appendLineFinisher(dropbuffer, prettyPrint);				
					appendToBuffer(oldbuffer, dropbuffer, advancedComment);
					
					getStatus().incrementDropTable();
				}
			}

			// The flag is forced true so that the create builder writes the source view. The
			// finally block puts the old value back even if generation throws.
			boolean oldMarkedGen = sSnapshot.isMarkedGenerate();
			try {
				sSnapshot.setMarkedGenerate(true);
				SSBSnapshotOraclev10g ssbSnapshotOracle = getSSBSnapshotOracle();
				ssbSnapshotOracle.doAppend(oldbuffer, sSnapshot, prettyPrint);
				if (list != null && list.size() > 0)
				{
					// Runs only if the drop-table path above filled list and some constraints
					// remain in it after filtering.
					appendRestoreFKs(list, map, oldbuffer, tStorageDesign, table, false, getStatus());
				}
			} finally {
				sSnapshot.setMarkedGenerate(oldMarkedGen);
			}
		} else if (tSnapshot != null){
			// Without recreation, the view is altered in place. The logging property is examined
			// only when the design settings include logging in DDL.
			if (tStorageDesign.getDesign().getSettings().isIncludeLoggingInDDL()){
				for (Object obj : sSnapSel.getPropertiesComparator().getPropertiesList()) {
					EngPropertyHolder ph = (EngPropertyHolder) obj;
					// The name is matched ignoring case, and a statement is written only for a
					// selected, modified property, using its left value as the new setting.
					if (ph.getName().equalsIgnoreCase(SnapshotComparator.LOGGING) && ph.isSelected() && ph.isModified()) {
						appendAlterLogging(oldbuffer , tStorageDesign.getFormatedLongNameDDL(tSnapshot) , ph.getLeftValue(), prettyPrint  ) ;
					}
				}	
			}			
			
				if (sTableSel != null) {
					PropertiesComparator propsComp = sTableSel.getPropertiesComparator();
					// A selected table comment is written through the source table proxy.
					EngPropertyHolder ph = propsComp.getPropertyHolderByName(PropertyNames.COMMENT_IN_RDBMS);
					if (ph.isSelected()) {
						TableProxyOracle tp = (TableProxyOracle)sTableSel.getProxy();
						appendCommentOn(oldbuffer, tp, prettyPrint, false, true);
					}
				}

				// Column comments reuse child 0 of the table selection, as the rename check does.
				// A COMMENT ON COLUMN is written for each selected column whose comment property
				// is selected.
				List tableChildNodes = sTableSel != null ? sTableSel.getChilds() : null;
				if (tableChildNodes != null && tableChildNodes.size() > 0) {
					CompareObjectSelection columnsSel = (CompareObjectSelection)tableChildNodes.get(0);
					for (Iterator colIt = columnsSel.getChilds().iterator(); colIt.hasNext();) {
						CompareObjectSelection columnSel = (CompareObjectSelection)colIt.next();
						if (columnSel.isSelected()) {
							PropertiesComparator propsComp = columnSel.getPropertiesComparator();
							if (propsComp != null) {
								for (Iterator it = propsComp.getPropertiesList().iterator(); it.hasNext();)
								{
									EngPropertyHolder ph = (EngPropertyHolder) it.next();
									if (ph.getName().equals(PropertyNames.COMMENT_IN_RDBMS)) {
										if (ph.isSelected()) {
											ColumnProxyOraclev10g columnProxy = (ColumnProxyOraclev10g)columnSel.getProxy();
											appendCommentOnColumn(oldbuffer, tStorageDesign.getFormatedLongNameDDL(tSnapshot), columnSel, columnProxy, prettyPrint, tStorageDesign);
										}
									}
								}
							}
						}
					}
				}
		}
	}
		
	private void appendCommentOnColumn(final StringBuffer oldbuffer, final String formattedTableName,
			 CompareObjectSelection columnObj, final ColumnProxyOracle columnProxy,
            final boolean prettyPrint, final StorageDesignOracle storageDesign)
{
String commentOn;
// A comment edited on the proxy takes precedence over the value chosen in the comparison.
if (columnProxy.isCommentInRDBMSChanged())
{
commentOn = columnProxy.getCommentInRDBMS();
}
else
{
commentOn = columnObj.getChoosedPropertyValue(PropertiesComparator.COMMENT_IN_RDBMS);
}
// A blank comment is still written, as IS '', when the column is modified and its status is not 2.
// In Oracle this removes the column comment.
if (commentOn.trim().length() > 0 || (columnObj.isModified() && columnObj.getStatus() != 2))
{
	// A worked case: "  Total " becomes Total. The quotes inside are then escaped by
	// replaceSingleQuote before the text is wrapped in single quotes.
	if (!commentOn.isEmpty())
	{
		commentOn = commentOn.trim();
	}
StringBuffer buffer = new StringBuffer();
appendNewLine(buffer, prettyPrint, 0);
appendStringWithSpace(buffer, "COMMENT ON");
appendStringWithSpace(buffer, "COLUMN");
// The column name is qualified with the already formatted view name, giving view.column.
appendStringWithSpace(buffer, formattedTableName + '.' + getFormattedSelectedName(columnObj, storageDesign));
String advancedComment = buffer.toString();
appendStringWithSpace(buffer, "IS");
appendString(buffer, '\'');
appendString(buffer, replaceSingleQuote(commentOn));
appendString(buffer, '\'');
appendToBuffer(oldbuffer, buffer, advancedComment);
appendNewLine(buffer, prettyPrint, 0);
appendLineFinisher(buffer, prettyPrint);
appendToBuffer(oldbuffer, buffer, advancedComment);
}

}
private void appendAlterLogging(StringBuffer oldbuffer, String formattedTableName, String loggingSetting, boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer();
		appendNewLine(buffer, prettyPrint, 0);
		// Any other value maps to NOLOGGING. For example, "yes" gives LOGGING, while "NO" or null
		// give NOLOGGING.
		appendStringWithSpace(buffer,  "ALTER MATERIALIZED VIEW "  + formattedTableName + " "  + ("YES".equalsIgnoreCase(loggingSetting) ? "LOGGING" : "NOLOGGING") );
		String advancedComment = buffer.toString();
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendNewLine(buffer, prettyPrint, 0);
		appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, advancedComment);
	}

@Override
public boolean canHandle(Object object) {
	// The argument is cast without a check, so the caller must pass a CompareObjectSelection. The
	// method returns true only when the wrapped object is a 10g snapshot.
	return ((CompareObjectSelection)object).getObject() instanceof SnapshotOraclev10g;
}


    private void appendDropFKs(final TableProxyOracle tableProxy, final StorageDesignOracle storageDesign,
        final StringBuffer oldbuffer, final boolean prettyPrint)
{
    final Table table = (Table) tableProxy.getObject();
    // Scans every FK proxy in the storage design and matches the table on either the referencing
    // or the referenced side.
    for (Iterator it = storageDesign.getFKProxySet().iterator(); it.hasNext(); )
{
    final FKProxyOracle fk = (FKProxyOracle) it.next();
    final FKIndexAssociation fkind = fk.getIndex().getFKAssociation();
    // A key is skipped when its association ID or its own ID is already in fkList. After the drop,
    // only the association ID is recorded.
    if (fkList.get(fkind.getObjectID()) == null && fkList.get(fk.getObjectID()) == null &&
        (fk.getFKTable() == table || fk.getTable() == table))
    {
    	appendDropObject((TableProxyOracle) fk.getTableProxy(), storageDesign.getFormatedName(fk), storageDesign, oldbuffer, prettyPrint);
        fkList.put(fkind.getObjectID(), tableProxy);
    }
}
}

    private void appendDropObject(final TableProxyOracle tableProxy, final String name,
            final StorageDesignOracle storageDesign, final StringBuffer oldbuffer, final boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer();
        appendNewLine(buffer, prettyPrint, 0);
        // The statement is wrapped by the before and after alter scripts of the table's container,
        // and each call increments the alter-table count once.
        appendBeforeAlterScript(oldbuffer, prettyPrint, (ContainerObject)tableProxy.getObject());

        appendStringWithSpace(buffer, "ALTER");
        appendStringWithSpace(buffer, "TABLE");
        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
        appendStringWithSpace(buffer, "DROP");
        appendStringWithSpace(buffer, "CONSTRAINT");
        appendStringWithSpace(buffer, name);
        String advancedComment = buffer.toString();

        appendStringWithSpace(buffer, "CASCADE");

        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendNewLine(buffer, prettyPrint, 0);
        appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, advancedComment);

        appendAfterAlterScript(oldbuffer, prettyPrint,  (ContainerObject)tableProxy.getObject());
        getStatus().incrementAlterTable();
    }

	protected SSBSnapshotOraclev10g getSSBSnapshotOracle()
	{
		// The table builder is attached only when the snapshot builder is first created.
		if (ssbSnapshotOracle == null)
		{
			ssbSnapshotOracle = new SSBSnapshotOraclev10g();
			ssbSnapshotOracle.setSSBTableOraclev10g(new SSBTableOraclev10g());
		}
		return ssbSnapshotOracle;
	}
}
