/*
 * Builds executable statements for a generated resource. call and query each start a builder from
 * the injected Statements, set the resource's source text as its content, then pass it to
 * statement, which declares every resource parameter before building. A resource with no content,
 * or content with no text, yields an empty statement text rather than null.
 */
package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

/**
 * Makes the statements of a generated resource from its source text and its parameters.
 */
@Provides
public class JDBCResourceStatements {

	@Inject
	public JDBCResourceStatements(Statements stmts) {
		this.stmts = stmts;
	}

	/**
	 * The resource's source as a call, for a PL/SQL block or a DML statement.
	 */
	public Statement call(ResourceGeneratorMetadata resource) {
		return statement(stmts.call().content(text(resource)), resource);
	}

	/**
	 * The resource's source as a query.
	 */
	public Statement query(ResourceGeneratorMetadata resource) {
		return statement(stmts.query().content(text(resource)), resource);
	}

	/**
	 * Declares the resource's parameters on the statement, with their access and type.
	 */
	private Statement statement(Statement.Builder builder, ResourceGeneratorMetadata resource) {
		// Parameters are declared in the order the resource lists them. A datatype, when set, is
		// declared in place of the plain type, and the access is passed either way.
		for (ResourceGeneratorParameter parameter : resource.parameters()) {
			if (parameter.datatype() != null) {
				builder.parameter(parameter.name(), parameter.datatype(), parameter.access());
			} else {
				builder.parameter(parameter.name(), parameter.type(), parameter.access());
			}
		}
		return builder.build();
	}

	private static String text(ResourceGeneratorMetadata resource) {
		String text = resource.content() == null ? null : resource.content().text();
		return text == null ? "" : text;
	}

	private final Statements stmts;
}
