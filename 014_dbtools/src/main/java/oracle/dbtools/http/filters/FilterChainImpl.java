/*
 * Runs a request through a sequence of filters and then a servlet. Each doFilter call takes the
 * next filter from one shared iterator and passes this same chain on, so nested filter calls move
 * a single cursor forward. Once the filters run out, the servlet's service method handles the
 * request. The position field counts the filters already used, so duplicate can build a separate
 * chain that resumes at the same point.
 */
package oracle.dbtools.http.filters;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import oracle.dbtools.plugin.api.logging.Log;

public final class FilterChainImpl implements FilterChain {

    private final Iterable<Filter> filters;

    private final transient java.util.Iterator<Filter> iter;
    
    private final Log log;

    private int position;

    private final Servlet servlet;

    
    FilterChainImpl(final Log log, final Iterable<Filter> filters, final Servlet servlet) {
    		this(log, filters, servlet, 0);
    } 
    
    /**
     * Builds a fresh iterator and skips the first position filters; if the iterable holds fewer
     * than position elements, Iterator.next throws NoSuchElementException here.
     */
    private FilterChainImpl(final Log log, final Iterable<Filter> filters, final Servlet servlet, int position) {
    		this.log = log;
    		this.filters = filters;
    		this.position = position;
    		java.util.Iterator<Filter> iter = filters.iterator();
    		for (int i = 0; i < position; i++) {
    			iter.next();
    		}
    		this.iter = iter;
        this.servlet = servlet;
    }
    
    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response) throws IOException, ServletException {
        if (iter.hasNext()) {
        	  final Filter next = iter.next();
        	  // Kept in step with the iterator so that duplicate knows how many filters to skip.
        	  position++;
            if (log.isLoggable(Log.FINEST)) {
                log.finest("Applying filter: " + next.getClass().getName());
            }
            next.doFilter(request, response, this);
        } else {
            if (log.isLoggable(Log.FINER)) {
                log.finer("Invoking: " + servlet.getClass().getName() + " with request\n");
            }
            servlet.service(request, response);
        }
    }
    
    /**
     * The copy has its own iterator, so it and this chain advance independently; after two filters
     * have run, the copy's next doFilter applies the third filter.
     */
    public FilterChainImpl duplicate() {
    		 return new FilterChainImpl(log, filters, servlet, position);
    }
}
