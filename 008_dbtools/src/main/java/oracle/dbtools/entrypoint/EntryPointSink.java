/*
 * Builds a log sink for command-line entry points that writes to the process error stream. using
 * derives a level and clock from SystemState, wraps a SystemLogSink around system.err(), and
 * forwards each recorded message to it. inject exposes the same sink and its level to a service
 * scope.
 */
package oracle.dbtools.entrypoint;

import java.time.Clock;
import java.util.logging.Level;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.logging.LogMessage;
import oracle.dbtools.common.logging.LogNamespace;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.logging.SystemLogSink;
import oracle.dbtools.common.timing.TimingLevel;

public class EntryPointSink extends LogMessage.SinkBase<EntryPointSink> implements LogSink
{
	private final LogMessage.Sink target;


	private EntryPointSink(LogMessage.SinkContext context, LogMessage.Sink target)
	{
		super(context);

		this.target = target;
	} // EntryPointSink


	public Services.Builder inject(Services.Builder scope)
	{
		// The one instance is registered under both sink interfaces, so consumers of either type
		// write through the same target. The level comes from the sink context built in using.
		return scope.set(LogSink.class, this)
						.set(LogMessage.Sink.class, this)
						.set(Level.class, context.level())
						;
	} // inject


	public boolean isLoggable(Level level)
	{
		return target.isLoggable(level);
	} // isLoggable


	@Override
	protected EntryPointSink record(LogMessage.Builder prepared)
	{
		target.log(prepared);
		return this;
	} // record


	public static EntryPointSink using(SystemState system)
	{
		LogMessage.SinkContext  sinkContext = context(system);
		SystemLogSink           sink        = SystemLogSink.using(sinkContext, system.err());
		return new EntryPointSink(sinkContext, sink);
	} // using


	private static final LogMessage.SinkContext context(SystemState system)
	{
		Level level = logLevel(system);
		Clock clock = system.clock();

		return LogMessage.sinkContext(level, clock);
	} // context

	private static final String DEBUG_FLAG   = "--debug";
	private static final String TIMING_FLAG  = "--timing";
	private static final String VERBOSE_FLAG = "--verbose";

	/**
	 * Starts from the PRODUCT namespace level in the system properties. A flag can only make
	 * logging finer, and the first matching argument wins because of the breaks: "--timing
	 * --verbose" gives TIMING. "--debug" is matched case-sensitively, while the other two flags
	 * ignore case.
	 */
	private static Level logLevel(SystemState system)
	{
		Level   level    = LogNamespace.PRODUCT.level(system.getProperties());

		// Check the flags only if the configured level is coarser than FINE
		if (level.intValue() > Level.FINE.intValue())
		{
			for (String  arg : system.args())
			{
				if (VERBOSE_FLAG.equalsIgnoreCase(arg))
				{
					level = Level.FINE;
					break;
				} // if

				if (DEBUG_FLAG.equals(arg))
				{
					level = Level.ALL;
					break;
				} // if

				if (TIMING_FLAG.equalsIgnoreCase(arg))
				{
					level = TimingLevel.TIMING;
					break;
				} // if
			} // for
		} // if

		return level;
	} // logLevel
} // EntryPointSink
