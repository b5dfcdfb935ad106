/*
 * Builds metadata for a PL/SQL anonymous block that runs an MLE handler. wrap takes a handler's
 * metadata and declares fourteen built-in ORDS binds on a builder from metadata.modify(): nine IN
 * string binds and five OUT binds. It then sets the builder's content to a block rendered from one
 * template, filled with a checked environment name and the language name. The template text is
 * read once from mle_templates/mle_anon_block.sql in the constructor and shared by every call.
 * Each wrap works on its own builder, so the instance keeps no per-request state.
 */
package oracle.dbtools.rest.resource.generator.mle.wrappers;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Pattern;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.generator.mle.definitions.MLELanguage;
import oracle.dbtools.rest.resource.generator.mle.definitions.ORDSBinds;

/**
 * PLSQLMLEWrapper
 *
 * Wraps language snippets inside a PL/SQL body
 *
 */
@Provides({ PLSQLMLEWrapper.class })
public class PLSQLMLEWrapper {

	// Template engine used by addPLSQLSource to parse plsqlTemplateText on each render.
	private final TashTemplates templates;

	// Raw template text, loaded once and kept final, so every wrap renders from the same block
	// text.
	private final String plsqlTemplateText;

	// Whole-name pattern: a letter first, then letters, digits, underscores or hyphens. For
	// example "my_env-1" matches, while "1env" and "a'b" do not, so an accepted name holds no
	// quote that could end the literal early.
	private static final Pattern MIXED_BASIC_LITERAL = Pattern.compile("^\\p{Alpha}[\\p{Alnum}_-]*$");

	// Stripped from the source type to get the language, so "mle/javascript" becomes JAVASCRIPT.
	private static final String MLE_SOURCE_TYPE_PREFIX = "mle/";

	private static final String TEMPLATE_ENV_NAME_PARAM = "env_name";

	private static final String TEMPLATE_LANGUAGE_PARAM = "language";

	@Inject
	PLSQLMLEWrapper(IOStreams streams, TashTemplates templates, ClassLoaderResources classLoaderResources,
			HttpRequests requests) {
		this.templates = templates;

		Resources classResources = ResourcesContainer.builder(classLoaderResources).base("mle_templates/").build();

		try {
			// An IOException while reading the template fails construction with
			// IllegalStateException, so no instance exists without template text.
			this.plsqlTemplateText = streams.asString(classResources.get("mle_anon_block.sql").inputStream());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Wraps the source code snippet that has been handled in the generator into a PL/SQL body.
	 * @param metadata
	 */
	public ResourceGeneratorMetadata wrap(ResourceGeneratorMetadata metadata) {
		// All changes below go to this builder; only the build() result carries them.
		final ResourceGeneratorMetadata.Builder<?> modified = metadata.modify();

		MLELanguage lang = getMLELanguage(metadata);

		String envName = getSanitizedEnvName(metadata.mleEnvironment());

		addBuiltInParameters(modified);

		addPLSQLSource(modified, envName, lang);

		return modified.build();
	}

	/**
	 * Derives the MLE language from a source type of the form mle/language, defaulting to JavaScript
	 * when the source type has no mle/ prefix.
	 * 
	 * @param metadata
	 */
	private MLELanguage getMLELanguage(ResourceGeneratorMetadata metadata) {
		MLELanguage mleLanguage = MLELanguage.JAVASCRIPT;

		String sourceType = metadata.sourceType();

		if (sourceType.startsWith(MLE_SOURCE_TYPE_PREFIX)) {
			// replace removes every "mle/" in the string, not just the leading one. The rest is
			// upper-cased, and a name with no matching MLELanguage constant makes valueOf throw
			// IllegalArgumentException.
			mleLanguage = MLELanguage.valueOf(sourceType.replace(MLE_SOURCE_TYPE_PREFIX, "").toUpperCase());
		}

		return mleLanguage;
	}

	/**
	 * Declares the built-in ORDS bind variables for the MLE execution context: the input values passed
	 * to the enclosing PL/SQL call and the result parameters it returns.
	 * 
	 * @param modified
	 */
	private void addBuiltInParameters(ResourceGeneratorMetadata.Builder<?> modified) {
		String bindLiteral = ORDSBinds.L_ORDS_SOURCE.toLowerCase();
		// Every IN bind is a URI-kind CharSequence whose name and alias are the lowercase
		// ORDSBinds name, such as l_ords_source. MLEGeneratorBase adds its request parameters
		// under these same names.
		ResourceGeneratorParameter.Builder builder = ResourceGeneratorParameterImpl.builder()
				.kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.IN).name(bindLiteral)
				.aliasing(bindLiteral).type(CharSequence.class);
		// Any parameter already under this name is removed before the add, so the built-in
		// definition takes its place and is not added twice.
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_CURRENT_USER.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.IN).name(bindLiteral).aliasing(bindLiteral).type(CharSequence.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_OFFSET.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.IN).name(bindLiteral).aliasing(bindLiteral).type(CharSequence.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_LIMIT.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.IN).name(bindLiteral).aliasing(bindLiteral).type(CharSequence.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_CONTENT_TYPE.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.IN).name(bindLiteral).aliasing(bindLiteral).type(CharSequence.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_URI.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.IN).name(bindLiteral).aliasing(bindLiteral).type(CharSequence.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_ORDS_BODY.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.IN).name(bindLiteral).aliasing(bindLiteral).type(CharSequence.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_ORDS_QPARAMS.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.IN).name(bindLiteral).aliasing(bindLiteral).type(CharSequence.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_ORDS_URIPARAMS.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.IN).name(bindLiteral).aliasing(bindLiteral).type(CharSequence.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		// Out bindings
		bindLiteral = ORDSBinds.L_ORDS_STD_OUT.toLowerCase();
		// Out binds start here. Status is read back as an Integer, and the other four as Readers,
		// which MLEGeneratorBase casts to ClobReader and reads fully.
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.OUT).name(bindLiteral).aliasing(bindLiteral).type(Reader.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_STATUS_OUT.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.OUT).name(bindLiteral).aliasing(bindLiteral).type(Integer.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_CONTENT_TYPE_OUT.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.OUT).name(bindLiteral).aliasing(bindLiteral).type(Reader.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_BODY_OUT.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.OUT).name(bindLiteral).aliasing(bindLiteral).type(Reader.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());

		bindLiteral = ORDSBinds.L_ORDS_JS_ERROR_STACK.toLowerCase();
		builder = ResourceGeneratorParameterImpl.builder().kind(ResourceGeneratorParameter.Kind.URI)
				.access(ParameterAccess.OUT).name(bindLiteral).aliasing(bindLiteral).type(Reader.class);
		modified.remove(bindLiteral);
		modified.add(builder.build());
	}
	/**
	 * Renders the PL/SQL block template with the environment name and language and sets it as the content.
	 *
	 * @param modified
	 * @param envName
	 * @param language
	 */
	private void addPLSQLSource(ResourceGeneratorMetadata.Builder<?> modified, String envName, MLELanguage language) {

		// The template is parsed from the stored text on every call.
		TashTemplate template = templates.template(plsqlTemplateText, null);

		AssociativeArrays.Builder<String, String> params = AssociativeArrays.builder();

		params.add(TEMPLATE_ENV_NAME_PARAM, envName);
		// Passes the enum constant name, such as JAVASCRIPT, not the lowercase source-type text.
		params.add(TEMPLATE_LANGUAGE_PARAM, language.name());

		String mutatedPLSQLCode = template.render(params.build());

		// The rendered block gets only the env name and language. The handler source reaches it at
		// run time as the l_ords_source bind value.
		modified.content(mutatedPLSQLCode);
	}

	/**
	 * Returns the env name as a quoted literal, or an empty string if it is absent or not a safe name.
	 * 
	 * @param envName
	 */
	private String getSanitizedEnvName(String envName) {
		// Returns "" both when the name is absent and when the pattern rejects it, so the template
		// cannot tell the two apart. For example "prod" gives "'prod'" and "bad name" gives "".
		String sanitizedEnvName = "";

		if (NullOrEmpty.nullOrEmpty(envName)) {
			sanitizedEnvName = "";
		} else if (isSafeEnvName(envName)) {
			sanitizedEnvName = singleQuoteEnv(envName);
		}

		return sanitizedEnvName;
	}

	/**
	 * Wraps the env name in single quotes
	 * 
	 * @param envName
	 */
	private String singleQuoteEnv(String envName) {
		// No escaping is done here. getSanitizedEnvName only passes names that matched
		// MIXED_BASIC_LITERAL, which allows no quote characters.
		return "'" + envName + "'";
	}

	/**
	 * Ensures valid sql name literal
	 * 
	 * @param envName
	 */
	private boolean isSafeEnvName(String envName) {
		// matches() needs the whole string to fit the pattern, so a valid prefix followed by other
		// text is rejected.
		return MIXED_BASIC_LITERAL.matcher(envName).matches();
	}
}
