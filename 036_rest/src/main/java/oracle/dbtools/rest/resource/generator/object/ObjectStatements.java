/*
 * Chooses the statement generator for a table or view and builds the block that calls an enabled
 * procedure or function. Each tabular method passes its metadata to statements(), which picks the
 * duality-view generator for duality-view metadata and the generic one otherwise, and returns what
 * that generator builds. The call is built here: execute writes an anonymous block with each
 * argument passed by name, declares one bind parameter per argument it passes, and returns a
 * builder copy with the block as its content. The class holds no state.
 */
package oracle.dbtools.rest.resource.generator.object;

import jakarta.inject.Inject;

import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCDualityViewGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Generates the statements of enabled objects: those of duality views as
 * {@link DualityViewStatements} does, those of other tables and views as
 * {@link ObjectGenericStatements} does, and the call of an enabled procedure or function.
 */
@Provides
public class ObjectStatements {

	@Inject
	public ObjectStatements() {
	}

	public JDBCTabularGeneratorMetadata collectionQuery(JDBCTabularGeneratorMetadata metadata) {
		return statements(metadata).collectionQuery(metadata);
	}

	public JDBCTabularGeneratorMetadata deleteItem(JDBCTabularGeneratorMetadata metadata) {
		return statements(metadata).deleteItem(metadata);
	}

	/**
	 * The call of the procedure or function with all its arguments, each bound by name.
	 */
	public ResourceGeneratorMetadata execute(JDBCCallableGeneratorMetadata metadata) {
		// A null map means no argument is skipped.
		return execute(metadata, null);
	}

	/**
	 * The call of the procedure or function, passing the IN arguments the parameters give a value
	 * for (so the others take their defaults) and every argument that returns a value.
	 */
	public ResourceGeneratorMetadata execute(JDBCCallableGeneratorMetadata metadata, Map<String, Object> parameters) {
		// All changes go to the builder from modify(), so the metadata object passed in is not
		// altered here.
		JDBCCallableGeneratorMetadata.Builder<?> modified = metadata.modify();
		StringBuilder stmt = new StringBuilder("begin\n ");
		// A function's value comes back through an OUT bind named result, assigned from the call.
		if (metadata.returnType() != null) {
			stmt.append(":result := ");
			modified.add(ResourceGeneratorParameterImpl.builder().name("result").type(metadata.returnType())
					.access(ParameterAccess.OUT).build());
		}
		stmt.append(ObjectGenericStatements.objId(metadata.objectName()));
		if (metadata.subprogramName() != null) {
			stmt.append('.').append(ObjectGenericStatements.objId(metadata.subprogramName()));
		}
		stmt.append('(');
		int count = 0;
		for (JDBCCallableGeneratorMetadata.Argument argument : metadata.arguments()) {
			// An IN argument missing from the map is left out, so the call uses its default.
			// Arguments of any other access are always passed, and a null map passes every
			// argument.
			if (parameters != null && argument.access() == ParameterAccess.IN
					&& !parameters.containsKey(argument.name())) {
				continue;
			}
			// The post-increment puts a separator before every argument but the first.
			if (count++ > 0) {
				stmt.append(", ");
			}
			// For arguments A (IN) and B (OUT) with parameters {A=1}, the list is A => :A, B =>
			// :B, with names on the left formatted by objId. With an empty map it is only B => :B.
			// The bind name is always the raw argument name.
			stmt.append(ObjectGenericStatements.objId(argument.name())).append(" => :").append(argument.name());
			ResourceGeneratorParameter.Builder parameter = ResourceGeneratorParameterImpl.builder()
					.name(argument.name()).access(argument.access());
			// The argument's datatype is preferred, and type is the fallback when datatype is
			// null.
			if (argument.datatype() != null) {
				parameter.type(argument.datatype());
			} else {
				parameter.type(argument.type());
			}
			// Removing first lets the argument's own name, type and access replace any parameter
			// of the same name that the metadata already had.
			modified.remove(argument.name());
			modified.add(parameter.build());
		}
		stmt.append(");\nend;");
		return modified.content(stmt.toString()).build();
	}

	public JDBCTabularGeneratorMetadata insertItem(JDBCTabularGeneratorMetadata metadata) {
		return statements(metadata).insertItem(metadata);
	}

	public JDBCTabularGeneratorMetadata itemQuery(JDBCTabularGeneratorMetadata metadata) {
		return statements(metadata).itemQuery(metadata);
	}

	public JDBCTabularGeneratorMetadata patchCollection(JDBCTabularGeneratorMetadata metadata) {
		return statements(metadata).patchCollection(metadata);
	}

	public JDBCTabularGeneratorMetadata patchItem(JDBCTabularGeneratorMetadata metadata) {
		return statements(metadata).patchItem(metadata);
	}

	public JDBCTabularGeneratorMetadata upsertItem(JDBCTabularGeneratorMetadata metadata) {
		return statements(metadata).upsertItem(metadata);
	}

	private static ObjectGenericStatements statements(JDBCTabularGeneratorMetadata metadata) {
		// The type check sends duality-view metadata to its own generator. All other tabular
		// metadata goes to the generic one, so DualityViewStatements has to be a subtype of
		// ObjectGenericStatements.
		return metadata instanceof JDBCDualityViewGeneratorMetadata ? DualityViewStatements.INSTANCE
				: ObjectGenericStatements.INSTANCE;
	}
}
