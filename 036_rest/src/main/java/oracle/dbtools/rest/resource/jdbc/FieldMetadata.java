/*
 * Decides which result-set columns act as keys and which are left out of output. Keys are held
 * either as column names or as 1-based column positions, and in every constructor at least one of
 * the two sets is empty. ignored always contains RN___ plus any caller-supplied names. hasKeys and
 * keySize read whichever form is filled, preferring names.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;

/**
 * FieldMetadata
 */
class FieldMetadata {

    /**
     * Positions are supplied directly; names stay empty and the result set is not read.
     */
    FieldMetadata(Set<Integer> keyIndices, Set<String> ignoredFields, ResultSet rs) {
        keys = Collections.emptySet();
        this.keyIndices = keyIndices;
        ImmutableSet.Builder<String> ignored = ALWAYS_IGNORED.modify();
        ignored.add(ignoredFields);
        this.ignored = ignored.build();
    }
    
    FieldMetadata(Set<String> keyFields, Set<String> ignoredFields, boolean includeKeyFields, ResultSet rs) throws SQLException {
        ImmutableSet.Builder<String> ignored = ALWAYS_IGNORED.modify();
        ignored.add(ignoredFields);
        // With no named keys, the column labels are scanned: for columns A, $.id and $.id.x,
        // positions {2, 3} become keys and both of those labels are ignored.
        if (keyFields.isEmpty()) {
            this.keys = Collections.emptySet();
            ImmutableSet.Builder<Integer> keys = Immutables.sets().builder();
            ResultSetMetaData metadata = rs.getMetaData();
            for (int i=1; i<=metadata.getColumnCount(); i++) {
                String name = metadata.getColumnLabel(i);
                // columns labelled "$.id" or "$.id.*" act as key columns and are not emitted
                if ("$.id".equals(name) || name.startsWith("$.id.")) {
                    keys.add(i);
                    ignored.add(name);
                }
            }
            this.keyIndices = keys.build();
        } else {
            this.keyIndices = Collections.emptySet();
            this.keys = keyFields;
            // Here keys is the field just set, so the named key columns are dropped from output
            // unless includeKeyFields is true.
            if (!includeKeyFields) {
                ignored.add(keys);
            }
        }
        this.ignored = ignored.build();
    }
    
    Set<String> ignored() {
        return this.ignored;
    }
    
    Set<String> keys() {
        return keys;
    }
    
    Set<Integer> keyIndices() {
        return keyIndices;
    }
    
    boolean hasKeys() {
        return keys.size() > 0 || keyIndices.size() > 0;
    }
    
    /**
     * Names win when present: keys {A, B} gives 2; with no names, the count of positions is
     * returned.
     */
    int keySize() {
        return keys.size() == 0 ? keyIndices.size() : keys.size();
    }
    
    private final Set<String> keys;
    private final Set<Integer> keyIndices;
    private final Set<String> ignored;
    private static final ImmutableSet<String> ALWAYS_IGNORED = Immutables.sets().builder()
            .add("RN___")
            .build();
}
