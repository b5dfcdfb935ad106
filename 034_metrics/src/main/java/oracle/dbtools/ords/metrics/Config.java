/*
 * Options are defined with addOption, values are filled in by load(file) and load(args), and the
 * typed getters read them back. Values are kept as text keyed by short name; a switch is stored as
 * true, and a file that sets it to anything else removes it. Each load replaces earlier values
 * option by option. load(args) checks required options at its end, so a file must be loaded before
 * the arguments for its values to count in that check.
 */
package oracle.dbtools.ords.metrics;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command line options, each with a short and a long name. Values come from a configuration file
 * of {@code longName=value} lines and from the command line, a later load replacing earlier
 * values.
 */
class Config {
  private static final Logger log = LoggerFactory.getLogger(Config.class);

  private final String name;
  /**
   * Insertion order sets the order of the usage text, of the logged options and of the required
   * check. Adding a short name again replaces the earlier option.
   */
  private final Map<Character, Option> options = new LinkedHashMap<>();
  /**
   * Holds only values set by a load; defaults stay on the options and are applied by getString.
   */
  private final Map<Character, String> values = new HashMap<>();

  private record Option(char shortName, String longName, String description, boolean hasArg,
                        String defaultValue, boolean required, boolean hidden) {
  }

  Config(String name) {
    this.name = name;
  }

  /** Adds a switch: an option without value */
  void addOption(char shortName, String longName, String description) {
    addOption(shortName, longName, description, false);
  }

  void addOption(char shortName, String longName, String description, boolean hasArg) {
    addOption(shortName, longName, description, hasArg, null, false);
  }

  void addOption(char shortName, String longName, String description, boolean hasArg,
                 String defaultValue, boolean required) {
    addOption(shortName, longName, description, hasArg, defaultValue, required, false);
  }

  /**
   * @param hidden true to leave the option out of the usage text
   */
  void addOption(char shortName, String longName, String description, boolean hasArg,
                 String defaultValue, boolean required, boolean hidden) {
    options.put(shortName, new Option(shortName, longName, description, hasArg, defaultValue, required, hidden));
  }

  /**
   * Loads values from a configuration file; unknown names are ignored with a warning.
   * @param file path of the file
   * @throws IOException the file cannot be read
   */
  void load(String file) throws IOException {
    Properties props = new Properties();
    try (Reader reader = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
      props.load(reader);
    }
    for (String key : props.stringPropertyNames()) {
      // Files use long names only; keys are trimmed and then compared exactly.
      Option option = byLongName(key.trim());
      if (option == null) {
        log.warn("Unknown option {} in {}", key, file);
        continue;
      }
      String value = props.getProperty(key).trim();
      if (option.hasArg()) {
        values.put(option.shortName(), value);
      } else if (Boolean.parseBoolean(value)) {
        values.put(option.shortName(), "true");
      } else {
        values.remove(option.shortName());
      }
    }
  }

  /**
   * Loads values from command line arguments: {@code -c value}, {@code --compartment value} or
   * {@code --compartment=value}.
   * @throws IllegalArgumentException for -h, -? or --help (the message holds the option), an
   *     unknown option, a missing value or a missing required option
   */
  void load(String[] args) {
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (arg.equals("-h") || arg.equals("-?") || arg.equals("--help")) {
        // Help ends parsing with an exception. --help is reported as -h, so the message ends with
        // either -h or -?.
        throw new IllegalArgumentException("Help requested: " + (arg.equals("--help") ? "-h" : arg));
      }
      Option option;
      String value = null;
      if (arg.startsWith("--")) {
        String longName = arg.substring(2);
        // Splits at the first equals sign, so --name=a=b gives the value a=b.
        int equals = longName.indexOf('=');
        if (equals >= 0) {
          value = longName.substring(equals + 1);
          longName = longName.substring(0, equals);
        }
        option = byLongName(longName);
      } else if (arg.length() == 2 && arg.charAt(0) == '-') {
        option = options.get(arg.charAt(1));
      } else {
        throw new IllegalArgumentException("Unexpected argument: " + arg);
      }
      if (option == null) {
        throw new IllegalArgumentException("Unknown option: " + arg);
      }
      if (option.hasArg()) {
        if (value == null) {
          if (i + 1 >= args.length) {
            throw new IllegalArgumentException("Missing value for option: " + arg);
          }
          // The next argument is taken as the value even when it starts with a dash, so -c --help
          // sets c to --help.
          value = args[++i];
        }
        values.put(option.shortName(), value);
      } else if (value != null) {
        throw new IllegalArgumentException("Option takes no value: " + arg);
      } else {
        values.put(option.shortName(), "true");
      }
    }
    for (Option option : options.values()) {
      // getString counts an option's default, so a required option that has a default never fails
      // here. Values loaded from a file before this call also count.
      if (option.required() && getString(option.shortName()) == null) {
        throw new IllegalArgumentException("Missing required option: -" + option.shortName() + ",--" + option.longName());
      }
    }
  }

  /**
   * Linear search by exact, case-sensitive long name; returns null when none matches.
   */
  private Option byLongName(String longName) {
    for (Option option : options.values()) {
      if (option.longName().equals(longName)) {
        return option;
      }
    }
    return null;
  }

  /** @return the value given, else the option's default, else null */
  String getString(char shortName) {
    String value = values.get(shortName);
    if (value != null) {
      return value;
    }
    Option option = options.get(shortName);
    return option == null ? null : option.defaultValue();
  }

  /** @return the value given, else the default passed */
  String getString(char shortName, String defaultValue) {
    // Ignores the option's own default, unlike getString(char).
    String value = values.get(shortName);
    return value == null ? defaultValue : value;
  }

  /**
   * @return the value as milliseconds since the epoch, else the default passed. A value is an
   *     ISO date-time with offset ({@code 2024-05-01T10:00:00Z}), a local date-time
   *     ({@code 2024-05-01T10:00:00} or {@code 2024-05-01 10:00:00}) or a local date, local
   *     values in the time zone of the host
   * @throws IllegalArgumentException the value is not a date-time
   */
  long getDate(char shortName, long defaultValue) {
    String value = getString(shortName);
    if (value == null) {
      return defaultValue;
    }
    // A space between the date and the time becomes T so that both local forms parse. The three
    // parsers are tried in turn, from date-time with offset down to plain date; a plain date maps
    // to midnight in the host zone.
    String text = value.trim().replace(' ', 'T');
    try {
      return OffsetDateTime.parse(text).toInstant().toEpochMilli();
    } catch (DateTimeParseException e) {
      // not with an offset
    }
    try {
      return LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    } catch (DateTimeParseException e) {
      // not a local date-time
    }
    try {
      return LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    } catch (DateTimeParseException e) {
      throw new IllegalArgumentException("Invalid date-time for option -" + shortName + ": " + value);
    }
  }

  /**
   * @throws IllegalArgumentException the value is not an integer
   */
  int getInt(char shortName, int defaultValue) {
    String value = getString(shortName);
    if (value == null) {
      return defaultValue;
    }
    try {
      // Surrounding spaces are allowed: " 42 " gives 42, while 4.2 throws.
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid number for option -" + shortName + ": " + value);
    }
  }

  boolean getSwitch(char shortName) {
    // Reads loaded values only, so an option's default never turns a switch on.
    return "true".equals(values.get(shortName));
  }

  String usage() {
    StringBuilder text = new StringBuilder("usage: ").append(name);
    for (Option option : options.values()) {
      if (option.hidden()) {
        continue;
      }
      String names = " -" + option.shortName() + ",--" + option.longName()
          + (option.hasArg() ? " <" + option.longName().toUpperCase() + ">" : "");
      // Pads the names to 30 characters so descriptions line up, as in " -c,--compartment
      // <COMPARTMENT>" followed by its description. A longer names column is not cut; it pushes
      // the description to the right.
      text.append('\n').append(String.format("%-30s", names)).append(option.description());
      if (option.defaultValue() != null) {
        text.append(" (default is ").append(option.defaultValue()).append(')');
      }
    }
    return text.toString();
  }

  /** Logs the value in force of each option that has one */
  void logOptions() {
    for (Option option : options.values()) {
      // Includes defaults through getString, and skips options that have neither a value nor a
      // default.
      String value = getString(option.shortName());
      if (value != null) {
        log.info("{}: {}", option.longName(), value);
      }
    }
  }
}
