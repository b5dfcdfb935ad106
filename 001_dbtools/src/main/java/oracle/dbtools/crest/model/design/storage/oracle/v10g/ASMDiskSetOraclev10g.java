package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The ASM disks of an Oracle Database 10g physical model.
 */
public class ASMDiskSetOraclev10g extends StorageObjectSet {
}
