/*
 * Runs the APEXlang validate, import and generate commands, reading option values from the command
 * and writing every message to the script runner context. Validate and Import both call transpile,
 * which resolves the input path, builds a manifest when the input is a single file, and prints any
 * errors before returning null. Import then runs the resulting PL/SQL through an importer, with
 * install overrides taken from the options. Generate writes a pretty-printed config.json manifest
 * and starter app files into a directory named after the alias. setCtx must be called before any
 * public method, because each of them writes to the context, and setConnection supplies the
 * connection used for version lookup, manifests and import.
 */
package oracle.dbtools.extension.apex.core;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.apexlang.APEXLangCompiler;
import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangManifestObject;
import oracle.apexlang.core.APEXLangStarterApp;
import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.core.apexlang.APEXApplicationInstallOverrides;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangImporter;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangManifestGenerator;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangTranspiler;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

public class APEXLangHandler
{
  private final MutableCommand _command;
  /**
   * Left null until setCtx and setConnection are called, because the constructor only receives the
   * command.
   */
  private        ScriptRunnerContext _ctx;
  private        Connection _gConn;
  /**
   * Static, so calling setOutStream on any instance replaces the stream for all instances.
   */
  private static OutputStream _out;

  public APEXLangHandler(MutableCommand command)
  {
    _command = command;
  }

  /**
   * transpile has already printed any compile errors and returned null, so success is reported
   * only for a non-null result; exceptions are printed rather than rethrown.
   */
  public void Validate()
  {
    try
    {
        if (null != transpile())
        {
          _ctx.writeln(ApexMessages.getString("VALIDATION_SUCCESSFUL"));
        }
    } catch (IOException | InvalidParameterException | SQLException | ApexQueryException | AppNotInstalledException exc)
    {
      _ctx.writeln(exc.getMessage());
    }
  }

  public void Import()
  {
    try
    {
      // Uses the cached QueryUtils._version when it is not empty, so the database is asked for the
      // version only when no version has been cached.
      Version apexVersion = new Version(QueryUtils._version.isEmpty() ? ApexUtil.getApexVersion(_gConn) : QueryUtils._version);
      // Import needs APEX 25.1 or later; for example, a cached version of "24.2" compares below
      // it, and the method stops with a message before anything is transpiled.
      Version minVersion = new Version("25.1");
      if (apexVersion.compareTo(minVersion) < 0)
      {
        _ctx.writeln(ApexMessages.getString("APEXLANG_IMPORT_NOT_SUPPORTED"));
        return;
      }
      APEXLangCompilationResult compResult = transpile();
      if (null != compResult)
      {
        doImport(compResult.getPlsqlOutput());
      }
    } catch (IOException | InvalidParameterException | SQLException | ApexQueryException | AppNotInstalledException exc)
    {
      _ctx.writeln(exc.getMessage());
    }
  }

  /**
   * Returns null when compilation reported errors, after printing them, so callers treat null as
   * failure; warnings are printed, but the result is still returned.
   */
  private APEXLangCompilationResult transpile() throws IOException, InvalidParameterException, SQLException, ApexQueryException, AppNotInstalledException
  {
    APEXLangTranspiler transpiler;
    APEXLangCompilationResult compResult;
    Path inputPath = getInputPathOption();
    if (null == inputPath)
    {
      // With no INPUT option the current directory is used, and it must contain a manifest or an
      // APEXlang file, otherwise an InvalidParameterException is thrown.
      inputPath = Path.of(FileUtils.getCWD(_ctx));
      if (!APEXLangUtils.directoryContainsManifestOrAPEXlang(inputPath))
      {
        throw new InvalidParameterException(ApexMessages.getString("DIRECTORY_FILES_ERROR"));
      }

    }
    // May be null when the WORKSPACEID option was not given; it is passed to the builder as is.
    BigDecimal workspaceId = getBigDecimal(ApexOptions.Symbol.WORKSPACEID);
    transpiler = new APEXLangTranspiler();
    // A single APEXlang file carries no manifest, so one is built from the connection, when there
    // is one, and the WORKSPACEID option. A directory is expected to supply its own.
    if (APEXLangUtils.isAPEXLangFile(inputPath))
    {
      APEXLangManifestGenerator.Builder builder = new APEXLangManifestGenerator.Builder();
      builder.workspaceId(workspaceId);
      if (_gConn != null)
      {
        builder.setFromConnection(_gConn);
      }
      APEXLangManifestGenerator manifestGen = builder.build();
      APEXLangManifestObject manifest = manifestGen.generate();
      compResult = transpiler.transpile(inputPath, manifest);
    } else
    {
      // Expecting path to root directory of app
      compResult = transpiler.transpile(inputPath);
    }
    if (0 != compResult.getErrors().length)
    {
      _ctx.writeln(transpiler.formatErrors(compResult.getErrors()));
      return null;
    }
    // Warnings do not stop the import; they are only shown.
    if (0 != compResult.getWarnings().length)
    {
      _ctx.writeln(transpiler.formatWarnings(compResult.getWarnings()));
    }
    return compResult;
  }

  private void doImport(String plSQL) throws SQLException, IOException
  {
    // A null or empty PL/SQL result reports NO_PLSQL, and nothing is executed.
    if (null != plSQL && plSQL.isEmpty() == false)
    {
      // Options that were not supplied come back as null, and the overrides object leaves those
      // out of its override map.
      APEXApplicationInstallOverrides overrides = APEXApplicationInstallOverrides.builder().workspaceId(getBigDecimal(ApexOptions.Symbol.WORKSPACEID)).applicationId(getBigDecimal(ApexOptions.Symbol.ID)).offset(getBigDecimal(ApexOptions.Symbol.OFFSET)).schema(getString(ApexOptions.Symbol.SCHEMA)).name(getString(ApexOptions.Symbol.NAME)).alias(getString(ApexOptions.Symbol.ALIAS)).imagePrefix(getString(ApexOptions.Symbol.IMAGE_PREFIX)).proxy(getString(ApexOptions.Symbol.PROXY)).build();
      // Create a clone context for APEXLangImporter (we share the SQLPlus buffer)
      ScriptRunnerContext rctx = _ctx.clone();
      rctx.setSQLPlusBuffer(_ctx.getSQLPlusBuffer());

      APEXLangImporter importer = new APEXLangImporter(_gConn, rctx, overrides);
      // The standard completion text is removed, so any text left over is treated as import output
      // and reported; an empty remainder means plain success.
      String impResult = importer.executePLSQL(plSQL).replace(ApexMessages.getString("PLSQL_COMPLETED"),"");
      if (!impResult.isEmpty() && !impResult.isBlank())
        _ctx.writeln(ApexMessages.format("IMPORT_RESULT",impResult));
      else
        _ctx.writeln(ApexMessages.getString("IMPORT_SUCCESSFUL"));
    } else
    {
      _ctx.writeln(ApexMessages.getString("NO_PLSQL"));
    }
  }
  
  
  
  public void Generate() throws IOException, SQLException, AppNotInstalledException, ApexQueryException
  {
    // The base is the _PWD SQLPlus variable, not the working directory used by transpile.
    Path outputPath = Paths.get((String) _ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));
    if (null != getString(ApexOptions.Symbol.DIR) && !getString(ApexOptions.Symbol.DIR).isBlank())
    {
      // A relative DIR is placed under _PWD; an absolute DIR replaces it, following Path.resolve.
      outputPath = outputPath.resolve(Paths.get(getString(ApexOptions.Symbol.DIR)));
    }
    String alias = getString(ApexOptions.Symbol.ALIAS);
    // The last folder is the lowercased alias, or the lowercased default alias; for example, DIR
    // "apps" and alias "Sales" give <pwd>/apps/sales.
    outputPath = outputPath.resolve((null!= alias && !alias.isEmpty())?alias.toLowerCase():APEXLangStarterApp.DEFAULT_APP_ALIAS.toLowerCase());
    // FORCE deletes the whole target directory, including any files already in it, before anything
    // is written.
    if (getBool(ApexOptions.Symbol.FORCE))
    {
      org.apache.commons.io.FileUtils.deleteDirectory(new File(outputPath.toString()));
    }
    
    APEXLangManifestGenerator.Builder builder = APEXLangManifestGenerator.builder();
    BigDecimal appId = getBigDecimal(ApexOptions.Symbol.ID);
    if (appId != null)
    {
      builder.applicationId(appId);
    }
    BigDecimal workspaceId = getBigDecimal(ApexOptions.Symbol.WORKSPACEID);
    if (workspaceId != null)
    {
      builder.workspaceId(workspaceId);
    }

    String schema = getString(ApexOptions.Symbol.SCHEMA);
    if (schema != null)
    {
      builder.defaultOwner(schema);
    }
    if (_gConn != null)
    {
      builder.setFromConnection(_gConn);
    }
    APEXLangManifestGenerator generator = builder.build();
    APEXLangManifestObject manifestObject = generator.generate();
    // The manifest is written as config.json in the target directory.
    File manifestFile = ApexUtil.getFile(_ctx, outputPath.resolve("config.json").toString(), true, true);
    JSON.std.with(JSON.Feature.PRETTY_PRINT_OUTPUT).write(manifestObject, manifestFile);
  
    String appName = getString(ApexOptions.Symbol.NAME);
    // The default owner is read back from the generated manifest, so the schema option or the
    // connection-derived owner reaches the starter files.
    APEXLangCompiler.writeStarterAppFiles("default", outputPath.toString(), appName, alias, manifestObject.getDefault_owner());
    _ctx.writeln(ApexMessages.format("CREATED_FILES", outputPath.toString()));
  }


  private Path getInputPathOption() throws InvalidParameterException
  {
    // A relative INPUT value is resolved against the current working directory.
    return APEXLangUtils.resolveRelativePathOption((String) _command.getOptionValue(ApexOptions.Symbol.INPUT),FileUtils.getCWD(_ctx));
  }
  
  private String getString(Id id)
  {
    return (String) _command.getOptionValue(id);
  }

  private BigDecimal getBigDecimal(Id id)
  {
    // The cast assumes the option parser stored a BigDecimal; an unset option yields null.
    return (BigDecimal) _command.getOptionValue(id);
  }

  private boolean getBool(Id id)
  {
    // True when the flag was given on the command.
    return _command.isFlagSet(id);
  }

  public void setConnection(Connection conn)
  {
    _gConn = conn;
  }

  public void setCtx(ScriptRunnerContext ctx)
  {
    this._ctx = ctx;
  }
  
  public void setOutStream(OutputStream out)
  {
    APEXLangHandler._out = out;
  }
  
}
