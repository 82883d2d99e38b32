public final class CellGrid {

    private short rowCount;
    private short[][] cells;

    public CellGrid() {
        rowCount = 0;
        cells = null;
    }

    public CellGrid(final int rowCount, final short[][] cells) {
        this.rowCount = (short) rowCount;
        this.cells = cells;
    }

    public final short[][] getCells() {
        return cells;
    }

    public final short getRowCount() {
        return rowCount;
    }
}
