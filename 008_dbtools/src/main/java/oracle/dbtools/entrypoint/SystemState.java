/*
 * Gathers process-wide inputs into one value so that tests or embedded hosts can replace them:
 * arguments, environment, properties, streams, console, clock, locale, secrets and file system. A
 * JVM-wide instance is built from System.getenv, System.getProperties and the default file system.
 * The using factories call modify() to seed a Builder with the current values, then override
 * chosen fields and build a new instance. Only the verbosity can change after construction.
 */
package oracle.dbtools.entrypoint;

import java.io.BufferedReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.time.Clock;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.logging.SystemStreams;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.ReadableReader;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.ords.embed.EmbedContext;

public class SystemState
{
	public static enum Verbosity {
		NORMAL, FULL
	}
	private final String[]              args;
	private final Clock                 clock;
	private final Console               console;
	private final Map<String, String>   environment;
	private final Appendable            err;
	/**
	 * Writer views derived in the constructor; the raw Appendables are kept as well so that
	 * modify() can rebuild from them.
	 */
	private final transient PrintWriter errWriter;
	private final FileSystem            fileSystem;
	private final Readable              in;
	private final transient BufferedReader              inReader;
	private final Locale                locale;
	private final Appendable            out;
	private final transient PrintWriter                 outWriter;
	private final Properties            properties;
	private final Secrets               secrets;
	/**
	 * Always starts as NORMAL and is not carried over by modify().
	 */
	private Verbosity verbosity;
	
	private SystemState(Map<String, String>  environment,
	                    Properties           properties,
	                    Readable             in,
	                    Appendable           err,
	                    Appendable           out,
	                    Console              console,
	                    Clock                clock,
	                    Locale               locale,
	                    Secrets              secrets,
	                    String[]             args,
	                    FileSystem           fileSystem)
	{
		this.environment = environment;
		this.properties  = properties;
		this.in          = in;
		this.err         = err;
		this.out         = out;
		this.console     = console;
		this.clock       = clock;
		this.locale      = locale;
		this.secrets     = secrets;
		this.args        = args;
		this.fileSystem  = fileSystem;

		// A null input leaves in() returning null instead of a reader.
		this.inReader    = in  == null ? null : new BufferedReader(ReadableReader.asReader(in));
		this.outWriter   = SystemStreams.out(out);
		this.errWriter   = SystemStreams.err(err);
		this.verbosity = Verbosity.NORMAL;
	} // SystemState


	public String[] args()
	{
		return args;
	} // args


	public Clock clock()
	{
		return clock;
	} // clock


	public Console console()
	{
		return console;
	} // console


	public PrintWriter err()
	{
		return errWriter;
	} // err


	public FileSystem fileSystem()
	{
		return fileSystem;
	} // fileSystem


	public Map<String, String> getenv()
	{
		return environment;
	} // getenv


	public Path getPath(String first, String... more)
	{
		return fileSystem.getPath(first, more);
	} // getPath


	public Path getPath(URI uri)
	{
		return fileSystem.provider().getPath(uri);
	} // getPath


	public Properties getProperties()
	{
		return properties;
	} // getProperties


	public String getProperty(String name)
	{
		return getProperties().getProperty(name);
	} // getProperty


	public BufferedReader in()
	{
		return inReader;
	} // in


	public Locale locale()
	{
		return locale;
	} // locale


	/**
	 * Copies args, clock, console, environment, input, streams, file system and properties. Locale
	 * and secrets revert to the Builder defaults, and verbosity reverts to NORMAL. The environment
	 * is copied into a new map by the builder setter.
	 */
	public Builder modify()
	{
		return SystemState.builder(args)
				.clock(clock)
				.console(console)
				.environment(environment)
				.in(in)
				.err(err)
				.fileSystem(fileSystem)
				.out(out)
				.properties(properties)
				;
	} // modify


	public PrintWriter out()
	{
		return outWriter;
	} // out


	public Secrets secrets()
	{
		return secrets;
	} // secrets


	public static Builder builder(String... args)
	{
		return new Builder().args(args);
	} // builder


	public static SystemState getInstance()
	{
		return JVM_STATE;
	} // getInstance


	public static boolean isSystem(PrintWriter stream)
	{
		return SystemStreams.isSystem(stream);
	} // isSystem


	/**
	 * Only the streams and args change; the console stays the one held by the JVM state and is not
	 * redirected to these streams.
	 */
	public static SystemState using(Appendable out, Appendable err, String... args)
	{
		return getInstance().modify()
				.out(out)
				.err(err)
				.args(args)
				.build()
				;
	} // using

	/**
	 * A null embed returns the shared JVM instance itself, not a copy. Otherwise the clock, file
	 * system, environment and properties come from the embed context, and args, streams and
	 * console come from the JVM state.
	 */
	public static SystemState using(EmbedContext embed) {
		if (embed == null) {
			return getInstance();
		} // if

		return getInstance().modify()
			.clock(embed.clock())
			.fileSystem(embed.fileSystem())
			.environment(embed.getenv())
			.properties(embed.getProperties())
			.build();
	} // using


	public static SystemState using(Readable in, Appendable out, Appendable err, String... args)
	{
		return getInstance().modify()
				.in(in)
				.out(out)
				.err(err)
				.args(args)
				.build()
				;
	} // using


	public Verbosity getVerbosity()
	{
		return verbosity;
	} // getVerbosity


	public void setVerbosity(Verbosity verbosity)
	{
		this.verbosity = verbosity;
	} // setVerbosity


	/**
	 * Built without out or err, so the JVM state carries the Builder's default writers over
	 * IOStreamsProvider's null stream. The environment is a snapshot copied from System.getenv().
	 */
	private static final SystemState JVM_STATE =
			builder().environment(System.getenv())
		             .properties(System.getProperties())
		             .fileSystem(FileSystems.getDefault())
		             .build()
			;

	
	public static class Builder
	{
		private String[]            args;
		private Clock               clock;
		private Console             console;
		private Map<String, String> environment;
		private Appendable          err;
		private FileSystem          fileSystem;
		private Readable            in;
		private Locale              locale;
		private Appendable          out;
		private Properties          properties;
		private Secrets             secrets;


		/**
		 * Defaults: no args, UTC clock, empty environment, no file system, empty sorted
		 * properties, shared console and secrets, empty input, default locale, and out and err
		 * over the null stream.
		 */
		private Builder()
		{
			args          = new String[0];
			clock         = Clock.systemUTC();
			environment   = new LinkedHashMap<>();
			fileSystem    = null;
			properties    = new SortedProperties();
			console       = Console.instance();
			secrets       = Secrets.getInstance();
			in            = new StringReader("");
			locale        = Locale.getDefault();
			err           = new OutputStreamWriter(IOStreamsProvider.getInstance().nullStream());
			out           = new OutputStreamWriter(IOStreamsProvider.getInstance().nullStream());
		} // Builder


		public Builder args(String... args)
		{
			// The array is kept by reference, not copied.
			this.args = args;

			return this;
		} // args


		public SystemState build()
		{
			// Passes the builder's current references, so instances built from one builder share
			// its environment map and properties object.
			return new SystemState(environment, properties,
					               in, err, out,
					               console,
					               clock, locale,
					               secrets,
					               args,
					               fileSystem);
		} // build


		public Builder clock(Clock clock)
		{
			this.clock = clock;

			return this;
		} // clock


		public Builder console(Console console)
		{
			this.console = console;

			return this;
		} // console


		public Builder environment(Map<String, String> environment)
		{
			this.environment = new LinkedHashMap<>(environment);

			return this;
		} // environment


		public Builder err(Appendable err)
		{
			this.err = err;

			return this;
		} // err


		public Builder fileSystem(FileSystem fileSystem)
		{
			this.fileSystem = fileSystem;

			return this;
		} // fileSystem


		public Builder in(Readable in)
		{
			this.in = in;

			return this;
		} // in


		public Builder locale(Locale locale)
		{
			this.locale = locale;

			return this;
		} // locale


		public Builder out(Appendable out)
		{
			this.out = out;

			return this;
		} // out


		public Builder properties(Properties properties)
		{
			this.properties = new SortedProperties(properties);

			return this;
		} // properties


		/**
		 * Writes into the builder's current properties object. A later properties(...) call
		 * replaces that object and discards values set here, so call properties first.
		 */
		public Builder property(CharSequence name, CharSequence value)
		{
			properties.setProperty(name.toString(), value.toString());

			return this;
		} // property


		public Builder redirectConsole()
		{
			// Captures in and out as they are at this call, so set both first; later in() or out()
			// calls do not reach this console.
			Console  console = Console.using(in, out);

			return console(console);
		} // redirectConsole


		public Builder secrets(Secrets secrets)
		{
			this.secrets = secrets;

			return this;
		} // secrets


	} // Builder


} // SystemState
