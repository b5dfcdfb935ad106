/*
 * Turns JSON text into configuration objects and reports problems as messages instead of throwing.
 * Each create method deserializes with a lenient Jackson mapper, parses any embedded OpenAPI
 * content, and runs the matching validators only when validate is true. Every step appends to one
 * shared error list, and that list is returned in a ValidationResult together with the config. A
 * null config in the result means deserialization produced nothing. The validate methods are
 * shorthands that take the full path and keep only the errors.
 */
package oracle.dbtools.ocs.configuration;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.StreamReadFeature;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.fasterxml.jackson.databind.exc.ValueInstantiationException;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.common.base.Strings;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.parser.OpenAPIV3Parser;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.ocs.configuration.validator.AutoAPISpecValidator;
import oracle.dbtools.ocs.configuration.validator.GlobalConfigValidator;
import oracle.dbtools.ocs.configuration.validator.PoolConfigValidator;

/**
 * Stateless holder of static entry points; a fresh error list and mapper are created per call, so
 * calls share no data.
 */
public class OrdsConfigurationFactory {

  /**
   * Pool API specs are parsed before the validate check, so callers get OpenAPI models even with
   * validate false; the global and pool validators run only when asked.
   */
  public static ValidationResult createOrdsConfiguration(String jsonString, boolean validate) {
    List<String> errors = new ArrayList<>();
    OrdsConfig ordsConfig = deserializeJson(jsonString, OrdsConfig.class, errors);

    // Covers both empty input, which adds no error, and failed deserialization, which adds exactly
    // one.
    if (ordsConfig == null) {
      return new ValidationResult(null, errors);
    }

    List<PoolConfig> poolConfig = ordsConfig.getPools();

    processPoolApiSpecs(poolConfig, errors);

    if (!validate) {
      return new ValidationResult(ordsConfig, errors);
    }

    GlobalConfig globalConfig = ordsConfig.getGlobal();
    if (globalConfig != null) {
      GlobalConfigValidator globalConfigValidator = new GlobalConfigValidator();
      errors.addAll(globalConfigValidator.validate(globalConfig));
    }

    validatePoolConfigs(poolConfig, errors);

    return new ValidationResult(ordsConfig, errors);
  }

  public static List<String> validateOrdsConfiguration(String jsonString) {
    return createOrdsConfiguration(jsonString, true).getErrors();
  }

  public static ValidationResult createPoolConfiguration(String jsonString, boolean validate) {
    List<String> errors = new ArrayList<>();
    PoolConfig config = deserializeJson(jsonString, PoolConfig.class, errors);

    if (config == null) {
      return new ValidationResult(null, errors);
    }

    // Wrapping the single pool in a list lets the same list-based helpers serve both this path and
    // the full document path.
    processPoolApiSpecs(Collections.singletonList(config), errors);

    if (!validate) {
      return new ValidationResult(config, errors);
    }

    validatePoolConfigs(Collections.singletonList(config), errors);
    return new ValidationResult(config, errors);
  }

  public static List<String> validatePoolConfiguration(String jsonString) {
    return createPoolConfiguration(jsonString, true).getErrors();
  }

  public static ValidationResult createGlobalConfiguration(String jsonString, boolean validate) {
    List<String> errors = new ArrayList<>();
    GlobalConfig config = deserializeJson(jsonString, GlobalConfig.class, errors);
    // A global config has no embedded specs, so nothing runs between deserialization and
    // validation here.
    if (validate && config != null) {
      GlobalConfigValidator globalConfigValidator = new GlobalConfigValidator();
      errors.addAll(globalConfigValidator.validate(config));
      return new ValidationResult(config, errors);
    }
    return new ValidationResult(config, errors);
  }

  public static ValidationResult createApiSpecConfiguration(String jsonString, boolean validate) {
    List<String> errors = new ArrayList<>();
    ApiSpec config = deserializeJson(jsonString, ApiSpec.class, errors);

    if (config == null) {
      return new ValidationResult(null, errors);
    }

    // Unlike the pool path, the model is stored even when parsing returned null, overwriting any
    // earlier value.
    OpenAPI openAPI = createApiSpec(config.getContent(), errors);
    config.setOpenAPI(openAPI);

    if (!validate) {
      return new ValidationResult(config, errors);
    }

    // ApiSpec has no checks beyond the OpenAPI parse above.
    return new ValidationResult(config, errors);
  }

  public static List<String> validateGlobalConfiguration(String jsonString) {
    return createGlobalConfiguration(jsonString, true).getErrors();
  }

  public static ValidationResult createAutoSpecConfiguration(String jsonString, boolean validate) {
    List<String> errors = new ArrayList<>();
    AutoApiSpec config = deserializeJson(jsonString, AutoApiSpec.class, errors);
    // Validation is skipped for a null config, so a result can carry a null config and an empty
    // error list.
    if (validate && config != null) {
      validateAutoSpec(errors, config);
      return new ValidationResult(config, errors);
    }
    return new ValidationResult(config, errors);
  }

  public static List<String> validateApiSpecConfiguration(String jsonString) {
    return createApiSpecConfiguration(jsonString, true).getErrors();
  }

  private static <T> T deserializeJson(String jsonString, Class<T> clazz, List<String> errors) {
    // Null or empty text returns null without adding any error, so callers see an empty error
    // list, not a parse failure.
    if (jsonString == null || Strings.isNullOrEmpty(jsonString)) {
      return null;
    }
    ObjectMapper mapper = getObjectMapper();
    T result;
    try {
      result = mapper.readValue(jsonString, clazz);
    } catch (UnrecognizedPropertyException unrecognizedPropertyException) {
      // The message names a path built from field names, so a nested setting reads like
      // global/advancedProperties.
      errors.add("Unrecognized setting: " + getPropertyPath(unrecognizedPropertyException.getPath()));
      return null;
    } catch (InvalidFormatException | ValueInstantiationException e) {
      // Covers values of the wrong shape, such as text where an enum or number is expected, and
      // failures inside a constructor.
      errors.add("Invalid value for: " + getPropertyPath(e.getPath()));
      return null;
    } catch (JsonProcessingException e) {
      // Other Jackson failures, such as malformed JSON, pass the library message through
      // unchanged; because source is included in locations, that message can quote the input.
      errors.add(e.getMessage());
      return null;
    }

    return result;
  }

  private static  String getPropertyPath(List<JsonMappingException.Reference> path){
    // Array elements have no field name, so String.join writes the word null for them, giving for
    // example pools/null/apiSpecs.
    return String.join("/", path.stream().map(JsonMappingException.Reference::getFieldName).toList());
  }

  public static List<String> validateAutoSpecConfiguration(String jsonString) {
    return createAutoSpecConfiguration(jsonString, true).getErrors();
  }

  public static OpenAPI createApiSpec(String swaggerString, List<String> errors) {
    if (Strings.isNullOrEmpty(swaggerString)) {
      return null;
    }

    // No authorization values and no parse options are passed, so the parser's defaults apply.
    SwaggerParseResult result = new OpenAPIV3Parser().readContents(swaggerString, null, null);

    // Parser messages are kept even when a model is still produced, so warnings reach the caller
    // alongside a usable spec.
    if (!result.getMessages().isEmpty()) {
      errors.addAll(result.getMessages());
    }

    OpenAPI openAPI = result.getOpenAPI();
    if (openAPI == null) {
      // Added on top of any parser messages, so a failed parse can yield several errors.
      errors.add("Failed to parse OpenAPI file.");
    }

    return openAPI;
  }

  private static void validatePoolConfigs(List<PoolConfig> poolConfigs, List<String> errors) {
    if (poolConfigs != null) {
      // One validator instance is reused for every pool in the list.
      PoolConfigValidator poolConfigValidator = new PoolConfigValidator();

      for (PoolConfig poolConfigItem : poolConfigs) {
        errors.addAll(poolConfigValidator.validate(poolConfigItem));

        List<AutoApiSpec> autoApiSpecs = poolConfigItem.getAutoApiSpecs();
        if (autoApiSpecs != null) {
          for (AutoApiSpec autoApiSpecItem : autoApiSpecs) {
            // Auto specs nested in a pool go through the same check as a standalone auto spec
            // document.
            validateAutoSpec(errors, autoApiSpecItem);
          }
        }
      }
    }
  }

  private static void validateAutoSpec(List<String> errors, AutoApiSpec config) {
    AutoAPISpecValidator autoAPISpecValidator = new AutoAPISpecValidator();
    errors.addAll(autoAPISpecValidator.validate(config));
  }

  private static void processPoolApiSpecs(List<PoolConfig> poolConfig, List<String> errors) {
    if (poolConfig == null || poolConfig.isEmpty()) {
      return;
    }

    // Pools with no apiSpecs list are skipped; a spec whose content fails to parse keeps its
    // previous OpenAPI value while its errors are still recorded.
    poolConfig.forEach(poolConfigItem ->
        Optional.ofNullable(poolConfigItem.getApiSpecs())
          .ifPresent(apiSpecs ->
                  apiSpecs.forEach(apiSpecItem -> {
                    OpenAPI openAPI = createApiSpec(apiSpecItem.getContent(), errors);
                    if (openAPI != null) {
                      apiSpecItem.setOpenAPI(openAPI);
                    }
                  })));
  }

  private static ObjectMapper getObjectMapper() {
    // Built anew per call: unknown properties are ignored, and property and enum names match
    // regardless of case, so MaxPoolSize binds to maxPoolSize.
    return JsonMapper.builder()
      .enable(StreamReadFeature.INCLUDE_SOURCE_IN_LOCATION)
      .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
      .build();
  }
}
