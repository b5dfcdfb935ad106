/*
 * Holds items column by column, each column a TreeMap from origin x to its cell, so a column is
 * walked in increasing x; Earley writes through add and reads through get and columns.
 */
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The Earley chart: cell (x, y) holds the items that began at token x and have reached token y.
 */
public class Matrix {
	final Earley parser;
	/** For each y, the cells of that column by x. */
	final List<TreeMap<Integer, Parser.EarleyCell>> columns = new ArrayList<>();

	public Matrix(Earley parser) {
		this.parser = parser;
	}

	public Cell get(int x, int y) {
		return y < columns.size() ? columns.get(y).get(x) : null;
	}

	/** The last column that holds any item; 0 when the chart is empty. */
	public int lastY() {
		for (int y = columns.size() - 1; 0 < y; y--) {
			if (!columns.get(y).isEmpty()) {
				return y;
			}
		}
		return 0;
	}

	boolean add(int x, int y, int rule, int pos) {
		// Columns are created up to y on demand; add returns false for an item the cell already
		// holds, which Earley uses to queue each item once.
		while (columns.size() <= y) {
			columns.add(new TreeMap<>());
		}
		return columns.get(y).computeIfAbsent(x, k -> new Parser.EarleyCell()).add(rule, pos);
	}
}
