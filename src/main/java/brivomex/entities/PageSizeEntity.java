/*
 * Maps one row of the page_sizes table through ORMLite. The database assigns id when a row is
 * created, and format is a required text column whose name the FORMAT constant holds for queries.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "page_sizes")
public class PageSizeEntity {

    public static final String FORMAT = "format";

    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = FORMAT, canBeNull = false)
    protected String format;

    public PageSizeEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
