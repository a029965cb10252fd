/*
 * Maps one row of the tips table through ORMLite: a required text and a required whole-number
 * priority. The database assigns id on create, and TEXT and PRIORITY name the columns for queries.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tips")
public class TipEntity {

    public static final String TEXT = "text";
    public static final String PRIORITY = "priority";

    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = TEXT, canBeNull = false)
    protected String text;
    /**
     * An int, so an unset priority is stored as 0 rather than null.
     */
    @DatabaseField(columnName = PRIORITY, canBeNull = false)
    protected int priority;

    public TipEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
