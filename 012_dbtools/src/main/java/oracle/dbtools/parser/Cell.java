/*
 * Read-only view of a chart cell; item i pairs getRule(i) with getPosition(i).
 */
package oracle.dbtools.parser;

/**
 * The items of one matrix cell: rule indexes with the position reached in each rule.
 */
public interface Cell {
	int size();

	int getRule(int i);

	int getPosition(int i);
}
