/**
 * Pairs a 16-bit id, narrowed from the int passed in, with a two-dimensional short array that is
 * stored and returned by reference.
 */
public final class CellGrid {

    private short id;
    private short[][] cells;

    public CellGrid() {
        id = 0;
        cells = null;
    }

    public CellGrid(final int id, final short[][] cells) {
        this.id = (short) id;
        this.cells = cells;
    }

    public final short[][] getCells() {
        return cells;
    }

    public final short getId() {
        return id;
    }
}
