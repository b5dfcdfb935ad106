/*
 * Holds a design's settings as plain fields with getters and setters. They cover the optional
 * sides of new relations, the delete rule and surrogate-key choice for new keys, foreign-key name
 * syncing, and DDL output switches. Setters store values unchecked, and the field defaults apply
 * until a setter is called.
 */
package oracle.dbtools.crest.model.design;

/**
 * The settings of a design that steer how new objects are made and how DDL is written.
 */
public class DesignSettings {

	// new relations: whether their source / target side is optional
	private String namingStandardRule;

	/**
	 * New relations start with both sides optional unless changed; targetOptional below has the
	 * same default.
	 */
	private boolean sourceOptional = true;

	private boolean targetOptional = true;

	// the delete rule of new foreign keys
	private String defaultFKDeleteRule = "NO ACTION"; //$NON-NLS-1$

	/**
	 * False by default, so new entities get no surrogate key unless this is set.
	 */
	private boolean defaultCreateSurrogateKey;

	// whether FK names follow their table's and key's names
	private boolean keepFKNamesSynchronized;

	/**
	 * Off by default, so identifiers are written unquoted.
	 */
	private boolean useQuotedIdentifiers;

	/**
	 * On by default: DDL names objects with their schema. Logging clauses, below, are off by
	 * default.
	 */
	private boolean includeSchemaInDDL = true;

	private boolean includeLoggingInDDL;

	public boolean isSourceOptional() {
		return sourceOptional;
	}

	public void setSourceOptional(boolean sourceOptional) {
		this.sourceOptional = sourceOptional;
	}

	public boolean isTargetOptional() {
		return targetOptional;
	}

	public void setTargetOptional(boolean targetOptional) {
		this.targetOptional = targetOptional;
	}

	public String getDefaultFKDeleteRule() {
		return defaultFKDeleteRule;
	}

	public void setDefaultFKDeleteRule(String defaultFKDeleteRule) {
		this.defaultFKDeleteRule = defaultFKDeleteRule;
	}

	public boolean isDefaultCreateSurrogateKey() {
		return defaultCreateSurrogateKey;
	}

	public void setDefaultCreateSurrogateKey(boolean defaultCreateSurrogateKey) {
		this.defaultCreateSurrogateKey = defaultCreateSurrogateKey;
	}

	public boolean isKeepFKNamesSynchronized() {
		return keepFKNamesSynchronized;
	}

	public void setKeepFKNamesSynchronized(boolean keepFKNamesSynchronized) {
		this.keepFKNamesSynchronized = keepFKNamesSynchronized;
	}

	public boolean isUseQuotedIdentifiers() {
		return useQuotedIdentifiers;
	}

	public void setUseQuotedIdentifiers(boolean useQuotedIdentifiers) {
		this.useQuotedIdentifiers = useQuotedIdentifiers;
	}

	public boolean isIncludeSchemaInDDL() {
		return includeSchemaInDDL;
	}

	public void setIncludeSchemaInDDL(boolean includeSchemaInDDL) {
		this.includeSchemaInDDL = includeSchemaInDDL;
	}

	public boolean isIncludeLoggingInDDL() {
		return includeLoggingInDDL;
	}

	public void setIncludeLoggingInDDL(boolean includeLoggingInDDL) {
		this.includeLoggingInDDL = includeLoggingInDDL;
	}

	/**
	 * The naming standard that names new keys and constraints, e.g. "{table}_PK"; none by default.
	 */
	public String getNamingStandardRule() {
		// No method in this class assigns the field, so callers must handle a null rule.
		return namingStandardRule;
	}
}
