/*
 * Gives uniform access to the common settings of a dispatch element.
 */
package oracle.dbtools.http.dispatch;

/**
 * Something that carries the common dispatch settings (CORS, privilege, pagination, ...).
 */
public interface HasCommonMetaData {

	CommonMetaData common();
}
