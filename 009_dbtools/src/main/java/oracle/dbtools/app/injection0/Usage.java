/*
 * Gives the analysis the type of a symbol at one of its uses.
 */
package oracle.dbtools.app.injection0;

/**
 * A use of a declared symbol, with the symbol's type.
 */
interface Usage {
	PlsqlType getType();
}
