/*
 * Rejects requests whose Host header is not on a comma-separated allow-list read from the
 * security.host.headers setting, throwing HostValidationException before the rest of the filter
 * chain runs. An empty or absent setting lets every request through.
 */
package oracle.dbtools.http.secure;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.auth.HostValidationException;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
@Priority(ring = 0, value = 2147483639)
public class HostHeaderFilter extends HttpFilter {

    /**
     * Entries are kept exactly as split, with no trimming or case folding, so "a.com, b.com"
     * stores " b.com" with a leading space.
     */
    private final List<String> allowList = new ArrayList<>();
    private static final String hostHeader = "Host";

    @Inject
    HostHeaderFilter(@Named("security.host.headers") String httpsHeaderFilter) {
        if (!NullOrEmpty.nullOrEmpty(httpsHeaderFilter)) {
            String[] hosts = httpsHeaderFilter.split(",");
            allowList.addAll(Arrays.asList(hosts));
        }
    }

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (!allowList.isEmpty()) {
            String host = request.getHeader(hostHeader);
            // A request with no Host header yields null, which matches no split entry, so it is
            // rejected.
            if (!allowList.contains(host)) {
                throw new HostValidationException();
            }
        }
        chain.doFilter(request, response);
    }
}
