/*
 * Builds and runs an interactive console prompt that reads a free-text value, a key chosen from a
 * menu of options, or a password. The Builder collects an optional header, an instruction with its
 * value Type, a default and a map of option keys to PromptOptions; build() freezes the options
 * into an immutable map. prompt() formats the message text and then dispatches on the Type:
 * password types read a secret and prefix it with the encrypted-password indicator, while STRING
 * loops until it gets a non-empty legal value. Menu mode is on whenever at least one option was
 * added; the instruction is then replaced by the option list, and input must match a key.
 * getOptionSettings maps a chosen key back to its key-value settings.
 */
package oracle.dbtools.cmdline;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.cmdline.io.CommandPrompt;
import oracle.dbtools.cmdline.io.CommandPromptValue;
import oracle.dbtools.common.SecretImpl;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PropertiesUtil;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Perform prompt for default or password value.
 * 
 */
public class Prompt {

  /**
   * STRING reads plain text. PASSWORD reads with a stored-password prompt, enforces maxLength and
   * allows five attempts. TRANSIENT_PASSWORD reads once with a used-password prompt and has no
   * length check.
   */
  public static enum Type {
    STRING, PASSWORD, TRANSIENT_PASSWORD
  }

  public static class Builder {

    public Prompt build() {
      return new Prompt(headerInstruction, instruct, valueType, 
          defaultValue, optionsMap.build());
    }

    // set the optional translated text instruction displayed before all prompt displayed options
    public Builder headingInstruction(Translatable translationMessage) {
      headerInstruction = translationMessage;
      return this;
    }
    
    // set the instruction for the prompt for STRING input
    public Builder instruction(Translatable translationMessage) {
      return instruction(translationMessage, Type.STRING);
    }
    /**
     * A null type falls back to STRING, so valueType is never null.
     */
    public Builder instruction(Translatable translationMessage, Type valueType) {
      instruct = translationMessage;
      this.valueType = valueType == null ? Type.STRING : valueType;
      
      return this;
    }
    
    // add prompt options defined by pre-defined key-value pairs for alphabetic key prompts
    public Builder addAlphaOption(String alphaOption, Translatable translationMessage, boolean isDefault, String ... keysValuePairs) {
      // The map is used only to check whether any pairs were given; the properties are built from
      // the raw alternating key/value array and then wrapped in a SecureConfiguration.
      Map<String, String> keyValueMap = Maps.toMap(keysValuePairs);
      @SuppressWarnings("serial")
      SortedProperties properties = !NullOrEmpty.nullOrEmpty(keyValueMap) 
          ? new SortedProperties(keysValuePairs)
          : new SortedProperties();
      
      SecureConfiguration secureProps = 
          ConfigurationMap.builder()
          .add(PropertiesUtil.from((Properties) (Object) properties)).build();
      return addAlphaOption(alphaOption, translationMessage, isDefault, secureProps);
    }
    // add prompt options defined by pre-defined key-value pairs for alphabetic key prompts
    public Builder addAlphaOption(String alphaOption, Translatable translationMessage, boolean isDefault, SecureConfiguration secureKeyValuePairs) {
      PromptOptions optSettings = 
          PromptOptions.builder()
            .message(translationMessage)
            .options(secureKeyValuePairs)
            .build();
      // The alpha key is stored as given. Typed input is upper-cased before it is checked (see
      // isLegalValue), so a key "Y" matches input "y".
      optionsMap.add(alphaOption, optSettings);
      // Each call with isDefault replaces any earlier default, and defaultValue() can override it
      // again.
      if( isDefault ) {
        defaultValue = alphaOption;
      }
      return this;
    }
    
    // add prompt options defined by pre-defined key-value pairs for numerical key prompts
    public Builder addOption(Translatable translationMessage, String ... keysValuePairs) {
      Map<String, String> keyValueMap = Maps.toMap(keysValuePairs);
      @SuppressWarnings("serial")
      SortedProperties properties = !NullOrEmpty.nullOrEmpty(keyValueMap) 
          ? new SortedProperties(keysValuePairs)
          : new SortedProperties();
          
      SecureConfiguration secureProps = 
          ConfigurationMap.builder()
          .add(PropertiesUtil.from((Properties) (Object) properties)).build();
      // This overload never marks the option as the default.
      return addOption(translationMessage, false, secureProps);
    }
    // add prompt options defined by pre-defined key-value pairs for numerical key prompts
    public Builder addOption(Translatable translationMessage, boolean isDefault, String ... keysValuePairs) {
      Map<String, String> keyValueMap = Maps.toMap(keysValuePairs);
      @SuppressWarnings("serial")
      SortedProperties properties = !NullOrEmpty.nullOrEmpty(keyValueMap) 
          ? new SortedProperties(keysValuePairs)
          : new SortedProperties();

      SecureConfiguration secureProps = 
          ConfigurationMap.builder()
          .add(PropertiesUtil.from((Properties) (Object) properties)).build();
      return addOption(translationMessage, isDefault, secureProps);
    }
    // add prompt options defined by pre-defined key-value pairs for numerical key prompts
    public Builder addOption(Translatable translationMessage, SecureConfiguration keyValue) {
      return addOption(translationMessage, false, keyValue);
    }
    // add prompt options defined by pre-defined key-value pairs for numerical key prompts
    private Builder addOption(Translatable translationMessage, boolean isDefault, SecureConfiguration keyValue) {
      // Numeric keys count every option already added, alpha options included: after one alpha
      // option "A", the first numeric option gets key "2", not "1".
      String numStr = Integer.toString(optionsMap.size() + 1);
      PromptOptions optSettings = 
          PromptOptions.builder()
            .message(translationMessage)
            .options(keyValue)
            .build();
      optionsMap.add(numStr, optSettings);
      if( isDefault ) {
        defaultValue = numStr;
      }
      return this;
    }
    // set the default value if required
    public Builder defaultValue(String defaultValue) {
      this.defaultValue = defaultValue;
      return this;
    }

    private final ImmutableMap.Builder<String, PromptOptions> optionsMap = Immutables.maps().builder();
    private Type valueType = Type.STRING;
    private String defaultValue;
    private Translatable  headerInstruction;
    private Translatable instruct;    
  }
  
  public static Builder builder() {
   return new Builder();
  }

  /**
   * Prompt a terminal (string) input to acquire a string value. If the prompt
   * was built with a list of available choices, the entered value must be
   * one of the choice keys.
   */
  public TextOrTextSecret prompt(CommandConsole console) throws IOException {
    // A maxLength of 0 means no length limit; see the check in persistPasswordPrompt.
    return prompt(console, null, 0);
  }
  public TextOrTextSecret prompt(CommandConsole console, int maxLength) throws IOException {
    return prompt(console, null, maxLength);
  }

  public TextOrTextSecret prompt(CommandConsole console, String overrideDefaultVal) throws IOException {
    return  prompt(console, overrideDefaultVal, 0);
  }

  
  
  /**
   * overrideDefaultVal is used only for STRING prompts, and maxLength only for PASSWORD;
   * TRANSIENT_PASSWORD ignores both.
   */
  public TextOrTextSecret prompt(CommandConsole console, String overrideDefaultVal, int maxLength) throws IOException {
    String promptMessage = formatPromptMessage();
    Translatable formattedPromptMessage = Translatables.notTranslatable(promptMessage);

    if (Type.PASSWORD == valueType) {
      return persistPasswordPrompt(console, formattedPromptMessage, maxLength);
    }

    if (Type.TRANSIENT_PASSWORD == valueType) {
      return transientPasswordPrompt(console, formattedPromptMessage);
    }

    return prompt(console, formattedPromptMessage, overrideDefaultVal);
  }

  
  /**
   * Retrieve the selected options from the input choice argument
   * 
   * @param choice the option key to retrieve
   * 
   * @return the settings of the selected option, or null if the prompt has
   *   no options, choice is null or choice matches no option
   */
  public SecureConfiguration getOptionSettings(String choice) {
    SecureConfiguration optionSettings = null;
    // choice is looked up as passed, then upper-cased and trimmed as input validation does.
    if (isChooseOption && choice != null) {
      // The key is first tried exactly as passed and then upper-cased and trimmed, so " y" still
      // finds the option stored under "Y".
      PromptOptions optSettings = optionsMap.get(choice);
      if (optSettings == null) {
        optSettings = optionsMap.get(choice.toUpperCase().trim());
      }
      if (optSettings != null) {
        optionSettings = optSettings.getOptions();
      }
    }
    return optionSettings;
  }

  private TextOrTextSecret prompt(CommandConsole console, Translatable message, String overrideDefaultVal)
      throws IOException {
    // An explicit override beats the builder's default. In menu mode with no default,
    // getDefaultValue supplies "1".
    String defValue = overrideDefaultVal != null ? overrideDefaultVal : getDefaultValue();
    boolean hasDefault = defValue != null;
    String value = null;
    
    CommandPrompt.Builder<String> promptBuilder = CommandPrompt.builder("prompt", message, String.class);
    if( defValue != null ) {
      promptBuilder.defaultValue(defValue);
    }

    CommandPrompt<String> settingPrompt = promptBuilder.build();
    // There is no retry limit. Empty input is replaced by the default when one exists and
    // otherwise prompts again; a non-empty illegal value prints an error and is reset to "" so the
    // loop repeats.
    while (NullOrEmpty.nullOrEmpty(value)) {
      CommandPromptValue<String> promptValue = console.get(settingPrompt);
      value = promptValue.get();

      if (value != null) {
        // Trimming comes before both checks, so input "  2 " is treated as "2" and blank input
        // counts as empty.
        value = value.trim();
      }

      // A substituted default is returned without being checked against the option keys.
      if (NullOrEmpty.nullOrEmpty(value) && hasDefault) {
        value = defValue;
      } else if (!NullOrEmpty.nullOrEmpty(value) && !isLegalValue(value)) {
        console.println(CommandMessages.from("ERR_INVALID_VALUE"));
        value = "";
      }
    }
    return new TextImpl(value);
  }
  
  /**
   * Reads exactly once and returns the trimmed input, which may be empty. There is no legality
   * check and no retry, and no default is substituted by this code.
   */
  public String allowEmptyValuePrompt(CommandConsole console, String overrideDefaultVal) throws IOException {
    String promptMessage = formatPromptMessage();
    Translatable formattedPromptMessage = Translatables.notTranslatable(promptMessage);

    String defValue = overrideDefaultVal != null ? overrideDefaultVal : getDefaultValue();
    String value = null;
    
    CommandPrompt.Builder<String> promptBuilder = CommandPrompt.builder("prompt", formattedPromptMessage, String.class);
    if( defValue != null ) {
      promptBuilder.defaultValue(defValue);
    }

    CommandPrompt<String> settingPrompt = promptBuilder.build();
    CommandPromptValue<String> promptValue = console.get(settingPrompt);
    value = promptValue.get();

    value = value.trim();      
    return value;
  }

  private TextOrTextSecret transientPasswordPrompt(CommandConsole console, Translatable message) throws IOException {
    CommandPrompt<char[]> securePrompt = 
        CommandPrompt.usedPassword("secure", message);
    
    CommandPromptValue<char[]> password = console.get(securePrompt);
    TextSecret secret = SecretsUtil.toTextSecret(password.get(), true);
    
    // The secret is returned with SecretsUtil.ENCRYPTED_PASSWORD_INDICATOR placed in front of it,
    // as persistPasswordPrompt also does.
    return new SecretImpl(SecretsUtil.appendToTextSecret(SecretsUtil.ENCRYPTED_PASSWORD_INDICATOR, secret));
  }

  private TextOrTextSecret persistPasswordPrompt(CommandConsole console, Translatable message, int maxLength) throws IOException {
    boolean       valid     = false;
    TextSecret    pwd       = null;
    
    // Allows at most five reads. Each too-long entry prints ERR_PASSWORD_TOO_LONG and prompts
    // again; if all five fail, valid stays false and an IOException is thrown.
    for ( int maxTries = 0; !valid && maxTries < 5; maxTries++) {
      CommandPrompt<char[]> securePrompt = 
          CommandPrompt.storedPassword("secure", message);
      
      CommandPromptValue<char[]> password = console.get(securePrompt);
      pwd = SecretsUtil.toTextSecret(password.get(), true);
      // A zero maxLength skips the check. With maxLength 8, a 10-character password is rejected
      // and the user is asked again.
      if (maxLength != 0 && SecretsUtil.secretLength(pwd) > maxLength) {
        console.println(CommandMessages.from("ERR_PASSWORD_TOO_LONG", String.valueOf(maxLength)));
      } else {
        valid = true;
      }
    }
    
    if (valid) {
      return new SecretImpl(SecretsUtil.appendToTextSecret(SecretsUtil.ENCRYPTED_PASSWORD_INDICATOR, pwd));
    } else {
      throw new IOException(CommandMessages.getString("ERR_PASSWORD_MAX_TRIES"));
    }
  }

  /**
   * Outside menu mode every value is legal. In menu mode the value is upper-cased and trimmed
   * before lookup, so "a" matches key "A". Any exception from the lookup is treated as an illegal
   * value.
   */
  private boolean isLegalValue(String value) {
    if (isChooseOption) {
      try {
        String val = value != null ? value.toUpperCase().trim() : value;
        return optionsMap.containsKey(val);
      } catch (Exception e) {
        return false;
      }
    }

    return true;
  }

  private String getDefaultValue() {
    // In menu mode without a configured default, "1" is used, which is the first numeric key only
    // when no alpha option was added first.
    if (isChooseOption && NullOrEmpty.nullOrEmpty(defaultValue)) {
      return DEFAULT_CHOICE;
    }

    return defaultValue;
  }

  /**
   * With a header, the options are indented one level deeper, for example "  Header\n    [1]
   * First\n  Choose". The literal "Choose" stays at two spaces, and the instruction is shown only
   * outside menu mode.
   */
  private String formatPromptMessage() {
    StringBuilder sb = new StringBuilder(50);

    String indent = INDENT_2_SPACES;
    if (headerInstruction != null) {
      sb.append(indent).append(headerInstruction).append(NEW_LINE);
      indent += INDENT_2_SPACES;
    }
    if (isChooseOption) {
      for (String keyNum : optionsMap.keySet()) {
        PromptOptions setting = optionsMap.get(keyNum);
        String message = setting.getMessage().toString();
        sb.append(indent)
          .append(LEFT_SQ_BRACKET)
          .append(keyNum)
          .append(RIGHT_SQ_BRACKET)
          .append(SPACE)
          .append(message)
          .append(NEW_LINE);
      }
      sb.append(INDENT_2_SPACES).append("Choose");
    } else {
      sb.append(indent).append(instruction);
    }
    return sb.toString();
  }

  private Prompt(Translatable headerInstruction, 
      Translatable instruction, 
      Type valueType, 
      String defaultValue, 
      Map<String,PromptOptions> optionsMap) {
    this.headerInstruction = headerInstruction;
    this.instruction = instruction;
    this.valueType = valueType;
    this.defaultValue = defaultValue;
    this.optionsMap = optionsMap;
    // Menu mode depends only on whether any option exists, not on the value Type.
    this.isChooseOption = optionsMap != null && (optionsMap.size() > 0);
  }

  private static final String INDENT_2_SPACES = "  ";
  private static final String NEW_LINE = "\n";
  private static final String DEFAULT_CHOICE = "1";
  private static final String NAME_PROMPT = "prompt";
  private static final String NAME_SECURE = "secure";
  private static final char LEFT_SQ_BRACKET = '[';
  private static final char RIGHT_SQ_BRACKET = ']';
  private static final char SPACE = ' ';

  private final Map<String, PromptOptions> optionsMap;
  private final Type valueType;
  private final Translatable headerInstruction;
  private final Translatable instruction;
  private final boolean isChooseOption;
  private final String defaultValue;
}
