/*
 * Works out the product home directory from system properties and warns the user when the product
 * was started through the launcher's executable jar path. The static factory of() picks the home
 * and decides whether a warning is due; validate() later prints that warning and passes the
 * argument list through untouched. When the matching shell script exists under the home's bin
 * folder, the warning is followed by an operating-system-specific hint.
 */
package oracle.dbtools.cmdline;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.entrypoint.SystemState;

public class ProductHome {

  private ProductHome(SystemState system, boolean warn, Path productHome) {
    this.system = system;
    this.warn = warn;
    this.productHome = productHome;
  }

  public Path productHome() {
    return productHome;
  }

  /**
   * Returns completeArgs unchanged in every case; its only effect is console output when warn is
   * set. toRealPath fails with IOException if the home does not exist, and that is rethrown as
   * IllegalStateException.
   */
  List<String> validate(List<String> completeArgs) {
    if (warn) {
      try {
        String warName = Version.INSTANCE.getProductAbbreviation();
        ShellCommand shellCommand = ShellCommand.from(system);
        Path productHome = this.productHome.toRealPath();
        Console console = system.console();

        TranslatableMessage warning = CommandMessages.from("SHELL_SCRIPT_MISSING", warName, shellCommand);
        console.println(warning.toString(system.locale()));

        OperatingSystem os = OperatingSystem.valueOf(system);
        // The OS-specific hint is printed only when the script file is found; otherwise the user
        // sees just the generic warning.
        if (shellCommandExists(productHome, shellCommand, os)) {
          TranslatableMessage action;
  
          switch (os) {
          case WINDOWS:
            action = CommandMessages.from("SHELL_SCRIPT_PATH_WINDOWS", shellCommand, productHome);
            break;
          case MACOS:
            action = CommandMessages.from("SHELL_SCRIPT_PATH_MACOS", shellCommand, productHome);
            break;
          default:
            action = CommandMessages.from("SHELL_SCRIPT_PATH_UNIX", shellCommand, productHome);
            break;
          }
  
          console.println(action.toString(system.locale()));
        }      
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }

    return completeArgs;
  }

  /**
   * On Windows the script is looked up with a ".cmd" suffix, so a command named x is checked as
   * bin/x.cmd, and as bin/x on macOS and Unix.
   */
  private boolean shellCommandExists(Path productHome, ShellCommand shellCommand, OperatingSystem os) {
    switch (os) {
    case WINDOWS:
      return Files.exists(productHome.resolve("bin").resolve(shellCommand + ".cmd"));
    default:
      return Files.exists(productHome.resolve("bin").resolve(shellCommand.toString()));
    }
  }

  /**
   * Precedence is the home property, then the parent folder of the jar path property, then the
   * current directory ".". Only the jar-path case sets warn. When the SystemState supplies no
   * FileSystem, paths come from Paths.get on the default file system.
   */
  public static ProductHome of(SystemState system) {
    FileSystem fs = system.fileSystem();
    
    Path  productHome;
    boolean warn;
    String productHomeProperty = system.getProperty(SYSTEM_PROPERTY);
    if (productHomeProperty == null) {
      String warProperty = system.getProperty(WAR_PATH_SYSTEM_PROPERTY);
      if (warProperty == null) {
        if ( fs == null) {
          productHome = Paths.get(".");
        } else {
          productHome = fs.getPath(".");
        }
        warn = false;
      }
      else {
        if (fs == null) {
          productHome = Paths.get(warProperty).getParent();
        } else {
          productHome = fs.getPath(warProperty).getParent();
        }
        warn = true;
      }
    }
    else {
      if (fs == null) {
        productHome = Paths.get(productHomeProperty);
      } else {
        productHome = fs.getPath(productHomeProperty);
      }
      warn = false;
    }
    return new ProductHome(system, warn, productHome);    
  }


  private final SystemState system;
  private final boolean warn;
  private final Path productHome;
  /**
   * Resolves to "oracle.dbtools.cmdline.home", because the package name is prefixed to ".home".
   */
  private static final String SYSTEM_PROPERTY = ProductHome.class.getPackageName() + ".home";
  /**
   * Package-private so other classes in this package can refer to the same property name.
   */
  static final String WAR_PATH_SYSTEM_PROPERTY = "oracle.dbtools.launcher.executable.jar.path";
}
