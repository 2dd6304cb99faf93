/**
 * One grid cell: 0-based row and column, ordered by row, then column.
 */
public class Cell implements Comparable<Cell> {

    public int row;
    public int column;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Copies both fields, so the two cells then change independently.
     */
    public Cell(Cell c) {
        this(c.row, c.column);
    }

    @Override
    public int compareTo(Cell c) {
        // Column decides only on equal rows: (1,5) precedes (2,0).
        return row != c.row ? Integer.compare(row, c.row) : Integer.compare(column, c.column);
    }
}
