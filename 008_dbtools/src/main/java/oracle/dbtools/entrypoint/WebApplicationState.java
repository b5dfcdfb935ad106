/*
 * Backs a WebEmbedContext with the live JVM and the wrapped servlet context. Each getter fetches
 * or builds its value on every call and nothing is cached, so a system property set later shows up
 * in the next getProperties.
 */
package oracle.dbtools.entrypoint;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.time.Clock;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.servlet.ServletContext;

import oracle.dbtools.ords.embed.WebEmbedContext;

/**
 * The state a web application starts from: its servlet context, and the JVM's clock, file system
 * and environment. Its properties are the system properties overridden by the servlet context's
 * init parameters.
 */
public final class WebApplicationState implements WebEmbedContext
{
	private WebApplicationState(ServletContext servletContext)
	{
		// A null servlet context fails here with NullPointerException rather than at a later
		// getter.
		this.servletContext = Objects.requireNonNull(servletContext);
	} // WebApplicationState


	public static WebApplicationState using(ServletContext servletContext)
	{
		return new WebApplicationState(servletContext);
	} // using


	@Override
	public Clock clock()
	{
		return Clock.systemUTC();
	} // clock


	@Override
	public FileSystem fileSystem()
	{
		return FileSystems.getDefault();
	} // fileSystem


	@Override
	public Map<String, String> getenv()
	{
		// A read-only view, so callers cannot change the map through it.
		return Collections.unmodifiableMap(System.getenv());
	} // getenv


	@Override
	public Properties getProperties()
	{
		// A fresh Properties on each call, so callers may edit it without touching the system
		// properties.
		Properties properties = new Properties();
		properties.putAll(System.getProperties());
		// Init parameters are set after the copy and so win: system property x=1 with init
		// parameter x=2 gives x=2.
		for (Enumeration<String> names = servletContext.getInitParameterNames(); names.hasMoreElements();)
		{
			String name = names.nextElement();
			properties.setProperty(name, servletContext.getInitParameter(name));
		} // for
		return properties;
	} // getProperties


	@Override
	public ServletContext servletContext()
	{
		return servletContext;
	} // servletContext


	@Override
	public String toString()
	{
		return "WebApplicationState [contextPath=" + servletContext.getContextPath() + "]";
	} // toString


	private final ServletContext servletContext;
} // WebApplicationState
