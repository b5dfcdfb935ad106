/*
 * Classifies the running platform as Windows, macOS or other Unix from the "os.name" property of
 * the given SystemState.
 */
package oracle.dbtools.cmdline;

import java.util.Locale;

import oracle.dbtools.entrypoint.SystemState;

public enum OperatingSystem {
  WINDOWS,
  MACOS,
  UNIX;

  public static OperatingSystem valueOf(SystemState system) {
    OperatingSystem os = UNIX;
    String text = system.getProperty("os.name");
    if (text != null) {
      String normalized = text.toLowerCase(Locale.ROOT);
      // The macOS test must come before the Windows test, because "darwin" contains "win" and
      // would otherwise be classified as WINDOWS. A missing os.name keeps the UNIX default.
      if (normalized.contains("mac") || normalized.contains("darwin")) {
        os = MACOS;
      }
      else if (normalized.contains("win")){
        os = WINDOWS;
      }
    }

    return os;
  }
}
