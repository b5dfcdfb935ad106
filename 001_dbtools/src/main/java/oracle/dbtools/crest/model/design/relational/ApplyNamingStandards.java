/*
 * Builds constraint names from a naming rule by plain text substitution.
 */
package oracle.dbtools.crest.model.design.relational;

/**
 * Names keys and constraints of the relational model after the design's naming standard.
 */
public class ApplyNamingStandards {

	/**
	 * The name of a table's primary key: the rule with {table}, {model} and {abbreviation} filled
	 * in, or the table name followed by "_PK" when the design has no rule.
	 */
	public static String createPK_Name(String tableName, String rule, String modelName, String abbreviation) {
		if (rule == null || rule.isEmpty()) {
			return tableName + "_PK";
		}
		// A null model name or abbreviation becomes empty text; e.g. rule
		// "{table}_{abbreviation}_PK" with table EMP and a null abbreviation gives "EMP__PK".
		return rule.replace("{table}", tableName).replace("{model}", modelName == null ? "" : modelName)
				.replace("{abbreviation}", abbreviation == null ? "" : abbreviation);
	}
}
