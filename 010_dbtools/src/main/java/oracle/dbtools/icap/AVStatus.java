/*
 * The three possible outcomes of a virus scan.
 */
package oracle.dbtools.icap;

/**
 * The verdict of a virus scan.
 */
public enum AVStatus {
	CLEAN, INFECTED, UNAVAILABLE
}
