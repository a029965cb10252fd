/*
 * Base row for the table models. It holds a values array indexed by column, an int id, a cancel
 * flag and a sort setting. Subclasses fill the values and the id in their constructors, and a null
 * Integer id fails on unboxing.
 */
package brivomex.frames.records;

public class Record {

    public Object[] values;
    public int recordId;
    public boolean canceled;
    protected int extraSortAsc = 0;

    public Object getValueAt(int index) {
        return values[index];
    }

    public void setValueAt(int index, String value) {
        values[index] = value;
    }

    public int getId() {
        return recordId;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public int getExtraSortAsc() {
        return extraSortAsc;
    }

    public void setExtraSortAsc(int extraSortAsc) {
        this.extraSortAsc = extraSortAsc;
    }
}
