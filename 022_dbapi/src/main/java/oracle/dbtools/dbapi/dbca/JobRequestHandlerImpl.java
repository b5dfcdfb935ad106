package oracle.dbtools.dbapi.dbca;

import static oracle.dbtools.http.errors.Reason.reason;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.environment.OracleBase;
import oracle.dbtools.common.environment.OracleHome;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Runs DBCA jobs for an Oracle Home. Each job gets its own directory and a generated shell script.
 * The script creates a shared lock file, runs dbca, creates a finish marker and then removes the
 * lock. The lock file is what blocks concurrent jobs.
 */
@Provides
public class JobRequestHandlerImpl implements JobRequestHandler {
    private final Log log;
    private final OracleBase oracleBase;
    private final ObjectMapper jsonMapper;
    private final JobRequestValidator validator;
    private final SecureEntropy secureEntropy;

    @Inject
    protected JobRequestHandlerImpl(final Log log, final OracleBase oracleBase, final JobRequestValidator validator, final ObjectMapper jsonMapper, final SecureEntropy secureEntropy) {
        this.log = log;
        this.oracleBase = oracleBase;
        this.jsonMapper = jsonMapper;
        this.validator = validator;
        this.secureEntropy = secureEntropy;
    }

    @Override
    public String submitCreateDatabaseJob(final OracleHome oracleHome, final JobRequest jobRequest) {
        Path jobPath = jobSetup(oracleHome, jobRequest);
        releaseDBCALockUnlessStarted(oracleHome, started -> submitCreateDatabaseJob(oracleHome, jobPath, jobRequest, started));
        return jobRequest.getJobId();
    }
    
    @Override
    public String submitDeleteDatabaseJob(final OracleHome oracleHome, final JobRequest jobRequest) {
        Path jobPath = jobSetup(oracleHome, jobRequest);
        releaseDBCALockUnlessStarted(oracleHome, started -> submitDeleteDatabaseJob(oracleHome, jobPath, jobRequest, started));
        return jobRequest.getJobId();
    }

    /**
     * Runs the submission; if it fails before DBCA starts, the lock is released. Once DBCA runs,
     * its script holds the lock and removes it when done.
     */
    private void releaseDBCALockUnlessStarted(final OracleHome oracleHome, final Consumer<AtomicBoolean> submission) {
        AtomicBoolean started = new AtomicBoolean();
        try {
            submission.accept(started);
        } catch (RuntimeException e) {
            if (!started.get()) {
                releaseDBCALock(oracleHome);
            }
            throw e;
        }
    }

    private void releaseDBCALock(final OracleHome oracleHome) {
        try {
            Files.deleteIfExists(JobUtils.jobDirectoryPath(oracleBase, oracleHome).resolve(DBCA_LOCK_FILE));
        } catch (IOException e) {
            log.fine(e);
        }
    }

    /**
     * Atomically creates the lock file in the Oracle Home's job directory and rejects the request
     * with 503 if it already exists. The file is removed by the last line of a previous script, or
     * when a job fails before its script starts, so a script that dies early leaves new jobs blocked.
     */
    protected void checkDBCARunning(final OracleHome oracleHome) {
        Path dbcaLockFile = JobUtils.jobDirectoryPath(oracleBase, oracleHome).resolve(DBCA_LOCK_FILE);
        
        // Only start DBCA if the lock file is not present and could be created
        try {
            Files.createDirectories(dbcaLockFile.getParent());
            Files.createFile(dbcaLockFile);
        } catch (FileAlreadyExistsException e) {
            throw new ServiceUnavailableException(reason("request", new TranslatableMessage(DBAPIMessages.class, "DBCAlreadyRunning", "Invalid request parameters")));
        } catch (IOException e) {
            throw new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR, e);
        }
    }

    protected ProcessBuilder processBuilder(List <String> dbcaCommandLine, Path jobPath) {
        // Make the shell script executable by its owner.
        Set<PosixFilePermission> ownerExecutable = PosixFilePermissions.fromString(EXECUTABLE_FILE_PERMISSIONS);
        try {
            // The first command element is the absolute script path, so resolve returns it
            // unchanged. A failure here is only logged. A script left non-executable makes start()
            // throw, and the job is then recorded as FAILURE.
            Files.setPosixFilePermissions(jobPath.resolve(dbcaCommandLine.get(0)), ownerExecutable);
        } catch (IOException e) {
            log.fine(e);    
        }
        
        ProcessBuilder dbcaProcessBuilder = new ProcessBuilder(dbcaCommandLine);
        dbcaProcessBuilder.redirectErrorStream(true);

        Path dbcaOutput = jobPath.resolve(DBCA_OUT_FILE_NAME);
        try {
            Set<PosixFilePermission> defaultFilePermissions = PosixFilePermissions.fromString(DEFAULT_FILE_PERMISSION);
            // The output file is created first so that it carries rw-r----- rather than the
            // process umask. If the file already exists, createFile throws and only a log entry
            // results. The redirect below then writes into the existing file.
            Files.createFile(dbcaOutput, PosixFilePermissions.asFileAttribute(defaultFilePermissions));
        }
        catch (IOException dbcaOutputException) {
            log.severe(dbcaOutputException);
        }
        dbcaProcessBuilder.redirectOutput(dbcaOutput.toFile());
        dbcaProcessBuilder.redirectErrorStream(true);

        return dbcaProcessBuilder;
    }

    /**
     * Writes the passwords in the order passwordArguments() returns them, one per line, and
     * flushes after each. Closing stdin at the end of the block signals that no more input
     * follows. With no passwords, stdin is simply closed.
     */
    protected void submitPasswordArguments(final JobRequest jobRequest, final Process process) throws IOException {
        // Provide the passwords on the standard input stream of the created
        // process so they do not appear on the command line. Closing the
        // try-with-resources block closes the process's standard input.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()))) {
            // Write each supplied password followed by a new line.
            for (String passParam : jobRequest.passwordArguments()) {
                // Only a mask is logged, never the password text.
                log.fine("JobRequestHandlerImpl submitPasswordArguments dbca password argument " + "********");
                writer.write(passParam);
                writer.newLine();
                writer.flush();
            }
        }
    }

    @SuppressWarnings("PMD.CloseResource")
    private List<String> createShellScript(Path jobPath, JobRequest jobRequest, Path dbcaLockFile, Path oracleHomeDbca) {
        Path shellScriptPath = jobPath.resolve(DBCA_SHELL_SCRIPT);
        try (
            BufferedWriter bw = Files.newBufferedWriter(shellScriptPath);
            PrintWriter scriptWriter = new PrintWriter(bw);) {
            scriptWriter.println(SHEBANG);
            // The lock is already taken by this JVM; touching it again is harmless.
            scriptWriter.println(TOUCH + " " + dbcaLockFile.toString());
            scriptWriter.print(oracleHomeDbca.toString());
            
            // Do not pass the passwords to the process builder. The passwords are written to
            // the stdin of the process after the process starts. Write the rest of the arguments to the shell script.
            for (String arg : jobRequest.dbcaCommandLineArguments()) {
                scriptWriter.print(" ");
                // Each argument is wrapped in double quotes, so spaces do not split it into
                // several shell words.
                scriptWriter.print(escapeArgument(arg));
            }
            scriptWriter.println();
            // The script does not stop on errors, so the finish marker is written whether dbca
            // succeeds or fails. The lock is removed in either case.
            scriptWriter.println(TOUCH + " " + jobPath.resolve(DBCA_FIN_FILE_NAME).toString());
            scriptWriter.println(REMOVE_CMD + " " + dbcaLockFile.toString());
        } catch (IOException e) {
            throw new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR, e);
        }
        List<String> commands = new ArrayList<>();
        commands.add(shellScriptPath.toString());
        
        return commands;
    }
    
    /**
     * Escapes only the characters that stay special inside double quotes, then adds the quotes.
     * For example, a$b"c becomes "a\$b\"c" and an empty argument becomes "".
     */
    private String escapeArgument(String arg) {
        char escapeCharacter = '\\';

        StringBuilder escapedArgs = new StringBuilder();
        for (char argChar : arg.toCharArray()) {
            for (char commandChar : SHELL_SPECIAL_COMMAND_CHARS) {
                if (argChar == commandChar) {
                    escapedArgs.append(escapeCharacter);
                    break;
                }
            }
            escapedArgs.append(argChar);
        }
        return "\"" + escapedArgs + "\"";
    }
    
    private Path jobSetup(final OracleHome oracleHome, final JobRequest jobRequest) {
        checkDBCARunning(oracleHome);
        
        // A random identifier becomes both the job id and the name of the job directory.
        String jobId = secureEntropy.randomIdentifier();
        Path jobPath;
        try {
            jobPath = JobUtils.jobPath(oracleBase, oracleHome, jobId, true);
        } catch (RuntimeException e) {
            releaseDBCALock(oracleHome);
            throw e;
        }
        
        jobRequest.setOracleHome(oracleHome);
        jobRequest.setJobId(jobId);
        return jobPath;
    }

    /**
     * Delete Oracle Home job directories if the max number has been exceeded.
     * Every job directory beyond the max number in the listed order is deleted.
     *
     * @param oracleHomeJobPath           The path for the job directory.
     */
    private void purgeJobDirectories(final Path oracleHomeJobPath) {
        // Keeps the first MAX_JOB_DIRECTORIES entries in the order JobUtils returns them and
        // deletes the rest. A directory that fails to delete is logged and skipped, so the
        // remaining ones are still tried.
        List<Path> jobDirectories = JobUtils.jobDirectories(oracleHomeJobPath, log);

        if (jobDirectories.size() > MAX_JOB_DIRECTORIES) {
            this.log.fine("JobServlet purgeJobDirectories - Oracle Home job directory path " + oracleHomeJobPath
                    + " has more than the max number of directories: " + (jobDirectories.size()));
            for (int index = MAX_JOB_DIRECTORIES; index < jobDirectories.size(); index++) {
                try {
                    JobUtils.deleteJobDirectory(jobDirectories.get(index), this.log);
                } catch (IOException e) {
                    this.log.fine("JobServlet purgeJobDirectories " + "IOException" + " " + e.getMessage());
                }
            }
        }
    }

    private void submitCommand(final Path jobPath, final JobRequest jobRequest, final AtomicBoolean started) {
        // Construct a candidate path to the Oracle Home directory and check
        // it is valid.
        Path oracleHomeBinDir = jobRequest.getOracleHome().path().resolve(BIN_DIR);
        // Both rejections use the same message, so the caller cannot tell a missing bin directory
        // from a missing dbca.
        if (!Files.exists(oracleHomeBinDir) || !Files.isDirectory(oracleHomeBinDir)) {
            throw new ForbiddenException(reason("request", new TranslatableMessage(DBAPIMessages.class, "NoDBCAExecutable", "Invalid request parameters")));
        }

        // Construct a path to the executable and check it is valid.
        Path oracleHomeDbca = oracleHomeBinDir.resolve(DBCA_CMD);
        if (!Files.exists(oracleHomeDbca) || !Files.isExecutable(oracleHomeDbca)) {
            throw new ForbiddenException(reason("request", new TranslatableMessage(DBAPIMessages.class, "NoDBCAExecutable", "Invalid request parameters")));
        }

        // The script's lock is placed in the parent of the job directory. checkDBCARunning only
        // blocks new jobs if this is the same directory it checks.
        Path dbcaLockFile = jobPath.getParent().resolve(DBCA_LOCK_FILE);
        
        List<String> commands = createShellScript(jobPath, jobRequest, dbcaLockFile, oracleHomeDbca);
        ProcessBuilder dbcaProcessBuilder = processBuilder(commands, jobPath);
        log.fine("JobRequestHandlerImpl submitCommand dbca commands " + commands);
        try {
            // start() returns without waiting for DBCA. The status only moves to RUNNING after the
            // process exists.
            Process process = dbcaProcessBuilder.start();
            started.set(true);
            log.fine("JobRequestHandlerImpl submitCommand dbca process started.");

            // get the current job status, update the job state to running and save the job.
            JobStatus jobStatus = JobUtils.getJobStatus(jobPath, jsonMapper);
            jobStatus.setStatus(JobStatus.Status.RUNNING);
            JobUtils.saveJobStatus(jobStatus, jobPath, jsonMapper);

            // If writing the passwords fails, the catch below overwrites RUNNING with FAILURE even
            // though the process was already started.
            submitPasswordArguments(jobRequest, process);
            log.fine("Does " + dbcaLockFile + " exist? " + Files.exists(dbcaLockFile));
        } catch (IOException e) {
            if (!started.get()) {
                releaseDBCALock(jobRequest.getOracleHome());
            }
            JobStatus jobStatus = JobUtils.getJobStatus(jobPath, jsonMapper);
            jobStatus.setStatus(JobStatus.Status.FAILURE);
            // The IOException text is appended to the existing description rather than replacing
            // it.
            jobStatus.setDescription(jobStatus.getDescription() + " " + e.getMessage());
            JobUtils.saveJobStatus(jobStatus, jobPath, jsonMapper);
            
            log.severe(e);
        }
    }

    private void submitCreateDatabaseJob(final OracleHome oracleHome, Path jobPath, JobRequest jobRequest, AtomicBoolean started) {
        jobRequest.setOperation(JobRequest.Operation.CREATE);
        // The operation must be set before validate(), because validation is done per operation.
        // An invalid request therefore throws before any status is saved or any process runs.
        validator.validate(jobRequest);

        // Create the initial job status
        JobStatus outputWrapper = new JobStatus(CREATE_DB_MESSAGE , jobRequest, Instant.now().toString(), null);

        // save the job status
        JobUtils.saveJobStatus(outputWrapper, jobPath, jsonMapper);

        // Run the DBCA command
        submitCommand(jobPath, jobRequest, started);

        // Remove any extra job directories.
        purgeJobDirectories(JobUtils.jobDirectoryPath(oracleBase, oracleHome));
    }

    /**
     * Same sequence as the create job; only the operation and the description differ.
     */
    private void submitDeleteDatabaseJob(final OracleHome oracleHome, Path jobPath, JobRequest jobRequest, AtomicBoolean started) {
        jobRequest.setOperation(JobRequest.Operation.DELETE);
        validator.validate(jobRequest);

        // Create the initial job status
        JobStatus outputWrapper = new JobStatus(DELETE_DB_MESSAGE ,jobRequest , Instant.now().toString(), null);

        // save the job status
        JobUtils.saveJobStatus(outputWrapper, jobPath, jsonMapper);

        // Run the DBCA command
        submitCommand(jobPath, jobRequest, started);

        // Remove any extra job directories.
        purgeJobDirectories(JobUtils.jobDirectoryPath(oracleBase, oracleHome));
    }

    /**
     * Upper bound on job directories kept per Oracle Home; older ones beyond it are purged after
     * each submit.
     */
    private static final int MAX_JOB_DIRECTORIES = 10;
    // characters that are special to a shell command inside double quotes
    private static final char [] SHELL_SPECIAL_COMMAND_CHARS = {'$','\\','`','"'};
    private static final String SHEBANG = "#!/bin/sh";
    private static final String TOUCH = "touch";
    private static final String REMOVE_CMD = "rm";
    private static final String DBCA_LOCK_FILE = "dbca.lck";
    private static final String DBCA_CMD = "dbca";
    private static final String DBCA_SHELL_SCRIPT = "runDBCA.sh";
    private static final String DBCA_OUT_FILE_NAME = "dbca.out";
    private static final String DBCA_FIN_FILE_NAME = "dbca.fin";
    private static final String BIN_DIR = "bin";
    /**
     * Owner may read, write and execute; group may read; others get nothing.
     */
    private static final String EXECUTABLE_FILE_PERMISSIONS = "rwxr-----";
    private static final String DEFAULT_FILE_PERMISSION = "rw-r-----";
    private static final String CREATE_DB_MESSAGE = "Run DBCA to create database";
    private static final String DELETE_DB_MESSAGE = "Running DBCA to Delete database";
}
