/*
 * Contract for physical objects that hand back their PL/SQL source text.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

public interface PlSqlSourceStorageObjectOracle {

	String getSource();
}
