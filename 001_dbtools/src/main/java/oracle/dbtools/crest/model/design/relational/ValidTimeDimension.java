/*
 * Models a valid-time period of a table as a pair of start and end columns. The constructor
 * registers the object with the design and with its table, and takes the table's backup flag. Each
 * column can be set directly or by name. A name that is not found in the table is still stored, so
 * the getters fall back to it. Copying finds each column in the target table through the copy map,
 * then by object ID and then by name.
 */
package oracle.dbtools.crest.model.design.relational;

import java.io.IOException;
import java.util.Map;

import oracle.dbtools.crest.model.design.DesignObject;

public class ValidTimeDimension extends DesignObject {
    private Table table;
    private Column startTimeColumn;
    private Column endTimeColumn;
    private String startTimeColumnName;
    private String endTimeColumnName;

    public static final String TYPE_NAME = "ValidTime";
    
    /**
     * The table must be non-null, because its design part is read before anything else.
     */
    public ValidTimeDimension(Table table) {
        super(table.getDesignPart());
        getDesign().addDesignObject(this);
        setTable(table);
        setBackup(table.isBackup());
    }

    public String getObjectTypeName() {
        return TYPE_NAME;
    }

    public String getIDPrefix() {
        return "Time";
    }

    public boolean isDesignLevelAccessibleObject() {
        return true;
    }

    public Table getTable() {
        return table;
    }
    
    /**
     * A null table clears the field; nothing detaches this object from a previous table.
     */
    public void setTable(Table t) {
        table = t;
        if (t != null) {
            t.addValidTimeDimension(this);
        }
    }

    public Column getStartTimeColumn() {
        return startTimeColumn;
    }

    public void setStartTimeColumn(Column startTimeColumn) {
        this.startTimeColumn = startTimeColumn;
    }

    public Column getEndTimeColumn() {
        return endTimeColumn;
    }

    public void setEndTimeColumn(Column endTimeColumn) {
        this.endTimeColumn = endTimeColumn;
    }

    /**
     * A bound column's current name wins over the stored name, so renaming the column is reflected
     * here.
     */
    public String getStartTimeColumnName() {
        if (startTimeColumn != null) {
            return startTimeColumn.getName();
        }
        return startTimeColumnName;
    }

    /**
     * For example, "VALID_FROM" on a table without that column leaves the column null but keeps
     * the name, so the getter still returns it. A null or empty name clears both.
     */
    public void setStartTimeColumnName(String name) {
        Column col = null;
        if (name != null && !name.isEmpty()) {
            startTimeColumnName = name;
            if (table != null) {
                col = (Column)table.getElementByName(name);
            }
        } else {
            startTimeColumnName = null;
        }
        setStartTimeColumn(col);
    }

    public String getEndTimeColumnName() {
        if (endTimeColumn != null) {
            return endTimeColumn.getName();
        }
        return endTimeColumnName;
    }

    public void setEndTimeColumnName(String name) {
        Column col = null;
        if (name != null && !name.isEmpty()) {
            endTimeColumnName = name;
            if (table != null) {
                col = (Column)table.getElementByName(name);
            }
        } else {
            endTimeColumnName = null;
        }
        setEndTimeColumn(col);
    }

    /**
     * Detaches from the table before the base removal runs.
     */
    public void remove() {
        if (table != null) {
            table.removeValidTimeDimension(this);
        }
        super.remove();
    }

    /**
     * Copy properties to the given ValidTimeDimension and the referenced objects.
     */
    public void copy(DesignObject targetObject) throws IOException {
        copy(targetObject, null);
    }

    /**
     * Copy properties to the given ValidTimeDimension and the referenced objects.
     * The targetObject can be in the same model or a different one.
     * The referenced columns are looked up in the copy map, then by object id
     * and finally by name in the target table.
     */
    @SuppressWarnings("rawtypes")
    public void copy(DesignObject targetObject, Map copyMap) throws IOException {
        super.copy(targetObject);
        if (targetObject instanceof ValidTimeDimension) {
            ValidTimeDimension target = (ValidTimeDimension)targetObject;
            copyStartTimeColumn(target, copyMap);
            copyEndTimeColumn(target, copyMap);
        }
    }

    public void copyStartTimeColumn(ValidTimeDimension target, Map copyMap) {
        // Only the column is set on the target; its stored name is left unchanged.
        target.setStartTimeColumn(getTargetColumn(getStartTimeColumn(), target, copyMap));
    }

    public void copyEndTimeColumn(ValidTimeDimension target, Map copyMap) {
        target.setEndTimeColumn(getTargetColumn(getEndTimeColumn(), target, copyMap));
    }
    
    @SuppressWarnings("rawtypes")
    private Column getTargetColumn(Column sourceCol, ValidTimeDimension target, Map copyMap) {
        Column targetCol = null;
        if (sourceCol != null) {
            Table targetTable = target.getTable();
            if (targetTable != null) {
                if (copyMap != null) {
                    targetCol = (Column)copyMap.get(sourceCol.getObjectID());
                }
                if (targetCol == null) {
                    targetCol = (Column)targetTable.getElementByID(sourceCol.getObjectID());
                    if (targetCol == null) {
                        targetCol = (Column)targetTable.getElementByName(sourceCol.getName());
                    }
                }
            }
        }
        return targetCol;
    }
}
