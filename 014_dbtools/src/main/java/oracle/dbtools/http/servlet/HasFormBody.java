/*
 * Gives access to the form fields read from a request's body.
 */
package oracle.dbtools.http.servlet;

/**
 * A request whose body has been read as a form.
 */
public interface HasFormBody {

	FormBody formBody();
}
