/*
 * Answers GET requests with the text of DatabasePools.toString() as UTF-8 plain text, so the
 * report contains whatever that method produces.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Reports the state of the cached database pools as plain text.
 */
@Provides
public class DatabasePoolsServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Transient because the pools are not serialized with the servlet; after deserialization this
     * field would be null.
     */
    private final transient DatabasePools pools;

    @Inject
    DatabasePoolsServlet(DatabasePools pools) {
        this.pools = pools;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        response.setCharacterEncoding("UTF-8");
        // no-store keeps clients and proxies from caching the response, so each request shows the
        // current pool state.
        response.setHeader("Cache-Control", "no-store");
        try (PrintWriter out = response.getWriter()) {
            out.print(pools.toString());
        }
    }
}
