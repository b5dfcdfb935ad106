/*
 * One static helper that names an entity's primary identifier from a naming rule by plain text
 * substitution.
 */
package oracle.dbtools.crest.model.design.logical;

/**
 * Names the identifiers of the logical model after the design's naming standard.
 */
public class ApplyAttributesNamingStandards {

	/**
	 * The name of an entity's primary identifier: the rule with {entity} and {short} filled in, or
	 * the entity name followed by " PK" when the design has no rule.
	 */
	public static String createPrimaryIdentifierName(String entityName, String shortName, String rule) {
		if (rule == null || rule.isEmpty()) {
			return entityName + " PK";
		}
		// Each placeholder is replaced everywhere it occurs, and a null short name becomes empty.
		// For example, the rule "{entity}_{short}_PK" with ORDER and ORD gives ORDER_ORD_PK, and
		// with ORDER and null gives ORDER__PK.
		return rule.replace("{entity}", entityName).replace("{short}", shortName == null ? "" : shortName);
	}
}
