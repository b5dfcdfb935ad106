/*
 * Callback interface a ServletResponseState calls before its response commits.
 */
package oracle.dbtools.http.servlet;

/**
 * Told when a response is about to be committed, while its status and headers can still change.
 */
public interface ServletResponseListener {

	void beforeCommit(ServletResponseState response);
}
