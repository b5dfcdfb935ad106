package oracle.dbtools.extension.apex.core.apexlang;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import oracle.apexlang.APEXAppFile;
import oracle.apexlang.APEXLangCompiler;
import oracle.apexlang.FileLoader;
import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompilerContext;
import oracle.apexlang.core.APEXLangManifestObject;
import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.apexlang.core.APEXLangWarning;
import oracle.apexlang.metametadata.Metametadata;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;

/**
 * APEXLang Transpiler
 */
public class APEXLangTranspiler {

    /**
     * One compiler instance from APEXLangCompiler.getInstance() serves every transpile call and is
     * exposed through getCompiler and getMetaMetaData.
     */
    private final APEXLangCompiler compiler;

    public APEXLangTranspiler() {
        this.compiler = APEXLangCompiler.getInstance();
    }

    /**
     * Passes a null manifest, so a single APEXLang file given here is rejected with
     * MANIFEST_FILE_ERROR; only a directory or zip gets past the manifest check.
     */
    public APEXLangCompilationResult transpile(Path inputPath) throws InvalidParameterException, IOException {
        APEXLangManifestObject manifest = null;
        return transpile(inputPath, manifest);
    }

    // A manifest file is required only when the input is a single APEXLang file
    public APEXLangCompilationResult transpile(Path inputPath, Path manifestFilePath) throws InvalidParameterException, IOException {
        // The single-file check runs before the existence check, so a missing manifest path is
        // reported ahead of a missing manifest file.
        if (APEXLangUtils.isAPEXLangFile(inputPath) && (manifestFilePath == null)) {
            throw new InvalidParameterException(ApexMessages.getString("MANIFEST_FILE_PATH_ERROR"));
        }
        if ((manifestFilePath != null) && Files.notExists(manifestFilePath)) {
            throw new IOException(ApexMessages.format("MANIFEST_FILE_NOT_FOUND_ERROR", manifestFilePath));
        }
        // The manifest is parsed from JSON text into the bean and then written back to JSON by the
        // overload it delegates to.
        APEXLangManifestObject manifest = (manifestFilePath == null) ? null
                : JSON.std.beanFrom(APEXLangManifestObject.class, Files.readString(manifestFilePath));
        return transpile(inputPath, manifest);
    }

    // Accepts a directory, a zip file or a single APEXLang file
    public APEXLangCompilationResult transpile(Path inputPath, APEXLangManifestObject manifest) throws InvalidParameterException, IOException {
        // A null path fails with InvalidParameterException, while a path that does not exist fails
        // with IOException.
        if (inputPath == null) {
            throw new InvalidParameterException(ApexMessages.getString("INPUT_NULL_ERROR"));
        }
        if (Files.notExists(inputPath)) {
            throw new IOException(ApexMessages.format("INPUT_NOT_FOUND_ERROR", inputPath));
        }
        if (APEXLangUtils.isAPEXLangFile(inputPath) && (manifest == null)) {
            throw new InvalidParameterException(ApexMessages.getString("MANIFEST_FILE_ERROR"));
        }
        Map<String, APEXAppFile> srcFiles;
        FileLoader fileLoader = new FileLoader();
        // Directories and zips take precedence over the single-file branch; any other input type
        // is rejected with INPUT_TYPE_ERROR.
        if (APEXLangUtils.isDirectoryOrZip(inputPath)) {
            srcFiles = fileLoader.loadAPEXLangSourceFiles(inputPath.toString());
        } else if (APEXLangUtils.isAPEXLangFile(inputPath)) {
            srcFiles = new HashMap<>();
            // The source is keyed by its full path string, not just its file name.
            srcFiles.put(inputPath.toString(), new APEXAppFile(Files.readString(inputPath)));
            // The manifest is supplied to the compiler as an in-memory file named config.json next
            // to the source.
            srcFiles.put("config.json", new APEXAppFile(JSON.std.asString(manifest)));
        } else {
            throw new InvalidParameterException(ApexMessages.getString("INPUT_TYPE_ERROR"));
        }
        return compiler.compile(srcFiles);
    }

    /**
     * Transpile APEXLang source files held in a Map(file name, file contents).
     *
     * @param fileMap  Map keyed by APEXLang source file names and values are contents of the source files.
     * @param appState APEXLangCompiler context info
     * @return Result of transpilation of the in memory source files
     */
    APEXLangCompilationResult transpile(Map<String, APEXAppFile> fileMap, APEXLangCompilerContext appState) {
        // The caller's map is handed to the compiler as is; no manifest entry is added here.
        return compiler.compile(fileMap, appState);
    }

    public APEXLangCompilationResult transpile(InputStream zip) throws Exception {
        return compiler.compile(zip);
    }

    /**
     * Transpile a single APEXLang source together with its manifest.
     *
     * @param filename apex source file name
     * @param src      apex source to transpile
     * @param manifest apex manifest object
     * @return Result of transpilation
     */
    public APEXLangCompilationResult transpile(String filename, String src, APEXLangManifestObject manifest) throws IOException {
        // Unlike the Path overloads, nothing is checked here; the manifest is serialised into
        // config.json whatever its value.
        Map<String, APEXAppFile> srcFiles = new HashMap<>();
        srcFiles.put(filename, new APEXAppFile(src));
        // If filename is also "config.json", this entry replaces the source file in the map.
        srcFiles.put("config.json", new APEXAppFile(JSON.std.asString(manifest)));

        return compiler.compile(srcFiles);
    }

    /**
     * Exposes the compiler's MetaMetadata
     *
     * @return MetaMetadata object of the compiler
     */
    Metametadata getMetaMetaData() {
        return compiler.getMetametadata();
    }

    APEXLangCompiler getCompiler() {
        return compiler;
    }

    public String formatErrors(APEXLangSyntaxError[] errors) {
        // The result starts with the COMPILE_ERROR header and appends one COMPILE_LINE_ERROR entry
        // per error, in array order; an empty array yields the header alone.
        String result = ApexMessages.getString("COMPILE_ERROR");
        for (APEXLangSyntaxError error : errors) {
            result += ApexMessages.format("COMPILE_LINE_ERROR", error.getFilename(), error.getLine(), error.getColumn(), error.getErrorType().toString(), error.getMsg());
        }
        return result;
    }

    public String formatWarnings(APEXLangWarning[] warnings) {
        // Built like formatErrors: the COMPILE_WARNING header, then one COMPILE_LINE_WARNING entry
        // per warning.
        String result = ApexMessages.getString("COMPILE_WARNING");
        for (APEXLangWarning warning : warnings) {
            result += ApexMessages.format("COMPILE_LINE_WARNING", warning.getFilename(), warning.getLine(), warning.getColumn(), warning.getWarningType().toString(), warning.getMsg());
        }
        return result;
    }

}
