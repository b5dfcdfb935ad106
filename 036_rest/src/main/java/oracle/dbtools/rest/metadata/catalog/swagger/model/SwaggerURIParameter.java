/*
 * Holds one path parameter of an OpenAPI path: its name, its kind mapped from the route pattern's
 * token type, the route's parameter modifier and, for compound parameters, the names of its
 * members. getPattern derives the regular expression for the parameter's values from the kind and
 * the member count.
 */
package oracle.dbtools.rest.metadata.catalog.swagger.model;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.http.routes.PathToken;
import oracle.dbtools.http.routes.RoutePattern;

/**
 * A path parameter of an OpenAPI path, made from a token of a route pattern: a parameter, a glob
 * taking the rest of the path, or a compound parameter holding several comma separated values.
 */
public class SwaggerURIParameter {

	/**
	 * The kinds of path parameter.
	 */
	public enum URI_PARAMETER_TYPE {
		PARAMETER, GLOB, COMPOUND
	}

	public SwaggerURIParameter(String name, PathToken.Type type, RoutePattern.ParameterModifier modifier) {
		this(name, null, type, modifier);
	}

	public SwaggerURIParameter(String name, Iterable<String> names, PathToken.Type type,
			RoutePattern.ParameterModifier modifier) {
		this.name = name;
		// The names are copied into a new list, so later changes to the given iterable do not
		// reach this parameter; with no names the field stays null.
		if (names != null) {
			this.names = new ArrayList<>();
			for (String member : names) {
				this.names.add(member);
			}
		}
		this.type = type(type);
		this.modifier = modifier;
	}

	public RoutePattern.ParameterModifier getModifier() {
		return modifier;
	}

	public String getName() {
		return name;
	}

	/**
	 * The regular expression the parameter's values match: any text for a glob, comma separated
	 * values for a compound parameter, and a path segment otherwise.
	 */
	public String getPattern() {
		switch (type) {
		case GLOB:
			return ".*";
		case COMPOUND: {
			// Writes one group per member, each free of slashes and commas, joined by commas;
			// three members give ^[^/,]*,[^/,]*,[^/,]*$, and no names or an empty list count as
			// one member.
			int members = names == null ? 1 : Math.max(1, names.size());
			StringBuilder pattern = new StringBuilder("^[^/,]*");
			for (int i = 1; i < members; i++) {
				pattern.append(",[^/,]*");
			}
			return pattern.append('$').toString();
		}
		default:
			// A plain parameter needs at least one character and no slash.
			return "^[^/]+$";
		}
	}

	public URI_PARAMETER_TYPE getType() {
		return type;
	}

	@Override
	public String toString() {
		return "SwaggerURIParameter [name=" + name + ", type=" + type + ", names=" + names + "]";
	}

	private static URI_PARAMETER_TYPE type(PathToken.Type type) {
		if (PathToken.Type.GLOB.equals(type)) {
			return URI_PARAMETER_TYPE.GLOB;
		}
		if (PathToken.Type.COMPOUND_PARAMETER.equals(type)) {
			return URI_PARAMETER_TYPE.COMPOUND;
		}
		// Every other token type, null included, counts as a plain parameter.
		return URI_PARAMETER_TYPE.PARAMETER;
	}

	/**
	 * The names of the members of a compound parameter, or null.
	 */
	public List<String> names;

	private final RoutePattern.ParameterModifier modifier;
	private final String name;
	private final URI_PARAMETER_TYPE type;
}
