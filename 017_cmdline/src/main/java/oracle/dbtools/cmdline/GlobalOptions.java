/*
 * Defines the option names and prebuilt GlobalOption descriptors for generic command-line tasks;
 * the class cannot be instantiated. Each descriptor is built once during class initialization
 * through the GlobalOption builder, with a localized description from CommandMessages and a flag
 * for whether the option takes an argument. Every descriptor field is annotated @Named with its
 * option-name constant. Only config, secrets, timing and wallet have static accessors here.
 */
package oracle.dbtools.cmdline;

import jakarta.inject.Named;

import oracle.dbtools.common.version.Version;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Pre-defined options for generic tasks.
 */
@Provides
public abstract class GlobalOptions {

  /**
   * The private constructor, together with the abstract modifier, stops any instance of this
   * holder of constants from being created.
   */
  private GlobalOptions() {
    // instantiation prohibited
  }

  public static final String AUTOMATED    = "automated";
  public static final String CONFIG       = "config";
  public static final String DEBUG        = "debug";
  public static final String JAVAOPTIONS  = "java-options";
  public static final String HELP         = "help";
  public static final String SECRETS      = "secrets";
  public static final String TIMING       = "timing";
  public static final String VERBOSE      = "verbose";
  public static final String WALLET       = "wallet";

  public static final String HELP_ABBR    = "h";
  public static final String VERBOSE_ABBR = "v";

  public static GlobalOption config() {
    return _CONFIG;
  }

  public static GlobalOption secrets() {
    return _SECRETS;
  }

  public static GlobalOption timing() {
    return _TIMING;
  }

  public static GlobalOption wallet() {
    return _WALLET;
  }
  
  

  /**
   * Read once and passed into the config, timing and verbose descriptions. It must stay declared
   * above those fields, because static initializers run in textual order and a later declaration
   * would still be null when they read it.
   */
  private static final String  __PRODUCT  = Version.INSTANCE.getProductName();
  @Named(CONFIG)  private static final GlobalOption _CONFIG   = GlobalOption.named(CONFIG)
      .description(CommandMessages.from("CONFIG_OPTION", __PRODUCT))
      .hasArgument(true)
      .build();

  /**
   * The debug description is given the literal "--verbose" as its message argument rather than the
   * product name.
   */
  @Named(DEBUG)  private static final GlobalOption _DEBUG   = GlobalOption.named(DEBUG)
      .description(CommandMessages.from("DEBUG_OPTION", "--verbose"))
      .hasArgument(false)
      .build();

  /**
   * Takes an argument, like config, secrets and wallet; debug, help, timing and verbose are plain
   * flags.
   */
  @Named(JAVAOPTIONS)  private static final GlobalOption _JAVAOPTIONS   = GlobalOption.named(JAVAOPTIONS)
      .description(CommandMessages.from("JAVA_OPTIONS_OPTION"))
      .hasArgument(true)
      .build();
  
  @Named(HELP)  private static final GlobalOption _HELP   = GlobalOption.named(HELP)
      .description(CommandMessages.from("HELP_OPTION"))
      .hasArgument(false)
      .build();

  @Named(SECRETS)  private static final GlobalOption _SECRETS   = GlobalOption.named(SECRETS)
      .description(CommandMessages.from("SECRETS_OPTION"))
      .hasArgument(true)
      .build();

  @Named(TIMING)  private static final GlobalOption _TIMING   = GlobalOption.named(TIMING)
      .description(CommandMessages.from("TIMING_OPTION", __PRODUCT))
      .hasArgument(false)
      .build();

  @Named(VERBOSE)  private static final GlobalOption _VERBOSE   = GlobalOption.named(VERBOSE)
      .description(CommandMessages.from("VERBOSE_OPTION", __PRODUCT))
      .hasArgument(false)
      .build();

  @Named(WALLET)  private static final GlobalOption _WALLET   = GlobalOption.named(WALLET)
      .description(CommandMessages.from("WALLET_OPTION"))
      .hasArgument(true)
      .build();
}
