package oracle.dbtools.websocket;

import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class WSApplicationEntryPoint implements ServletContextListener {

  public void contextInitialized(ServletContextEvent sce) {
    ServletContext ctx = sce.getServletContext();
    final WSApplicationContext wsapp = WSApplicationContext.using(ctx)
      .addFilter("/baas-realtime/*", WSEntryFilter.class)
      .build();
    // compareAndSet keeps only the first instance built by this listener.
    appCtx.compareAndSet(null, wsapp);
  }

  private final AtomicReference<WSApplicationContext> appCtx = new AtomicReference<>(null);
}
