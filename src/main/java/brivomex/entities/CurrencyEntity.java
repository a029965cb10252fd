/*
 * Maps one row of the currencies table. The currency symbol and name are required, while the
 * symbol column and the used flag are optional. The two symbol fields are separate columns, each
 * with its own getter and setter.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "currencies")
public class CurrencyEntity {

    public static final String CURRENCY_SYMBOL = "currency_symbol";
    public static final String CURRENCY_NAME = "currency_name";
    public static final String IS_USED = "is_used";
    public static final String SYMBOL = "symbol";

    /**
     * Assigned by the database on create; company details refer to a currency by this id.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = CURRENCY_SYMBOL, canBeNull = false)
    protected String currencySymbol;
    @DatabaseField(columnName = CURRENCY_NAME, canBeNull = false)
    protected String currencyName;
    /**
     * Stored through ORMLite's BOOLEAN type in a primitive field, so a new object starts as false.
     */
    @DatabaseField(columnName = IS_USED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isUsed;
    @DatabaseField(columnName = SYMBOL, canBeNull = true)
    protected String symbol;

    public CurrencyEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public boolean isUsed() {
        return isUsed;
    }

    /**
     * Named setIsUsed, while the matching getter is isUsed.
     */
    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
