/*
 * Classifies a pool schema as APEX, ORDS, DIRECT, both or unknown, and derives capabilities from
 * that: crypto keys, PL/SQL gateway, tenant identifier, ORDS enablement, and which named
 * Connection qualifiers may be injected. value() and value(String) convert to and from the text
 * form, where BOTH stands for ORDS_AND_APEX.
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.util.Collections;
import java.util.Set;

import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.plugin.api.types.TypeQualifier;

public enum SchemaType implements MaybeInjectable {

	APEX,
	
	ORDS,
	
	DIRECT,
	
	ORDS_AND_APEX,
	
	UNKNOWN
	
	;
	
	private static final Set<TypeQualifier<Connection>> APEX_SCHEMA = Arrays.asSet(NamedConnections.NAMED_APEX_SCHEMA);
	
	private static final Set<TypeQualifier<Connection>> DO_NOT_INJECT = Collections.emptySet();
	
	private static final Set<TypeQualifier<Connection>> ORDS_AND_APEX_SCHEMA = Arrays.asSet(NamedConnections.CONNECTION, NamedConnections.NAMED_APEX_SCHEMA, NamedConnections.NAMED_ORDS_ENABLED);

	private static final Set<TypeQualifier<Connection>> ORDS_ENABLED = Arrays.asSet(NamedConnections.CONNECTION, NamedConnections.NAMED_ORDS_ENABLED);
	
	/**
	 * Holds the same qualifiers as ORDS_ENABLED.
	 */
	private static final Set<TypeQualifier<Connection>> DIRECT_SCHEMA = Arrays.asSet(NamedConnections.CONNECTION, NamedConnections.NAMED_ORDS_ENABLED);
	
	public boolean hasOwnCryptoKeys() {
		return this == ORDS || this == ORDS_AND_APEX;
	}
	
	public boolean hasPLSQLGateway() {
		return this == APEX || this == ORDS_AND_APEX;
	}
	
	public boolean hasTenantIdentifier() {
		return this == APEX || this == ORDS_AND_APEX;
	}
	
	/**
	 * UNKNOWN gets the empty set, so no connection qualifier is offered for it.
	 */
	@Override
	public Set<TypeQualifier<Connection>> injectionConstraints() {
		switch (this) {
		case DIRECT: 		return DIRECT_SCHEMA;
		case ORDS_AND_APEX:	return ORDS_AND_APEX_SCHEMA;
		case ORDS:  		return ORDS_ENABLED;
		case APEX:  		return APEX_SCHEMA;
		default:    		return DO_NOT_INJECT;
		}
	}
	
	@Override
	public boolean injectsConnection() {
		return this != UNKNOWN;
	}
	
	public boolean isOrdsEnabled() {
		return this == ORDS || this == ORDS_AND_APEX;
	}
	
	/**
	 * Every known type needs crypto keys, though only ORDS and ORDS_AND_APEX carry their own.
	 */
	public boolean requiresCryptoKeys() {
		return this != UNKNOWN;
	}
	
	/**
	 * UNKNOWN has no text form and throws IllegalStateException, so callers must rule it out
	 * first.
	 */
	public String value() {
		switch (this) {
		case DIRECT: 		return "DIRECT";
		case ORDS_AND_APEX:	return "BOTH";
		case ORDS:  		return "ORDS";
		case APEX:  		return "APEX";
		default:    		throw new IllegalStateException();
		}
	}
	
	/**
	 * Null maps to UNKNOWN, but any other unrecognised text, including lowercase "ords", throws
	 * IllegalArgumentException. Both "BOTH" and "ORDS_AND_APEX" give ORDS_AND_APEX, so both name()
	 * and value() text parse back for every type except UNKNOWN.
	 */
	public static SchemaType value(String text) {
		if (text == null) {
			return UNKNOWN;
		}
		if (text.equals("DIRECT")) {
			return DIRECT;
		} else if (text.equals("ORDS")) {
			return ORDS;
		} else if (text.equals("APEX")) {
			return APEX;
		} else if (text.equals("BOTH") || text.equals("ORDS_AND_APEX")) {
			return ORDS_AND_APEX;
		} else {
			throw new IllegalArgumentException(text);
		}		
	}
	
}
