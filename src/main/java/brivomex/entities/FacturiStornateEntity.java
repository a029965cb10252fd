/*
 * Maps one record of the facturi_stornate table through ORMLite annotations. Each record holds an
 * optional facturaId and three required text columns, dataStornarii, valoare1 and valoare2, which
 * are stored as Strings with no parsing or checks here. Equality and hashing cover every field,
 * including the generated id.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "facturi_stornate")
public class FacturiStornateEntity {

    public static final String FACTURA_ID = "factura_id";
    public static final String DATA_STORNARII = "data_stornarii";
    public static final String VALOARE1 = "valoare1";
    public static final String VALOARE2 = "valoare2";
    
    /**
     * The database assigns this id on insert, and it is 0 until then.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    /**
     * This is a plain nullable Integer, not a foreign reference, so no related row is tied to it
     * or loaded through it.
     */
    @DatabaseField(columnName = FACTURA_ID,canBeNull = true)
    protected Integer facturaId;
    /**
     * The three non-null columns must be set before insert, because the no-argument constructor
     * leaves them null.
     */
    @DatabaseField(columnName = DATA_STORNARII,canBeNull = false)
    protected String dataStornarii;
    @DatabaseField(columnName = VALOARE1,canBeNull = false)
    protected String valoare1;
    @DatabaseField(columnName = VALOARE2,canBeNull = false)
    protected String valoare2;
    
    /**
     * Copies all five fields, id included, so the copy equals its source. Every field is a String,
     * Integer or int, so the copy shares no mutable state.
     */
    public FacturiStornateEntity(FacturiStornateEntity facturiStornate){
        this.id = facturiStornate.id;
        this.facturaId = facturiStornate.facturaId;
        this.dataStornarii = facturiStornate.dataStornarii;
        this.valoare1 = facturiStornate.valoare1;
        this.valoare2 = facturiStornate.valoare2;
    }
    
    /**
     * Sets everything except id, which the database assigns.
     */
    public FacturiStornateEntity(Integer facturaId, String dataStornarii, String valoare1, String valoare2){
        this.facturaId = facturaId;
        this.dataStornarii = dataStornarii;
        this.valoare1 = valoare1;
        this.valoare2 = valoare2;
    }

    /**
     * ORMLite uses this constructor to build instances when reading rows.
     */
    public FacturiStornateEntity(){
        
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getFacturaId() {
        return facturaId;
    }

    public void setFacturaId(Integer facturaId) {
        this.facturaId = facturaId;
    }

    public String getDataStornarii() {
        return dataStornarii;
    }

    public void setDataStornarii(String dataStornarii) {
        this.dataStornarii = dataStornarii;
    }

    public String getValoare1() {
        return valoare1;
    }

    public void setValoare1(String valoare1) {
        this.valoare1 = valoare1;
    }

    public String getValoare2() {
        return valoare2;
    }

    public void setValoare2(String valoare2) {
        this.valoare2 = valoare2;
    }

    /**
     * Uses seed 7 and multiplier 71 over the same five fields that equals checks. For example, id
     * 2 gives 71*7+2 = 499 after the first step.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + this.id;
        hash = 71 * hash + (this.facturaId != null ? this.facturaId.hashCode() : 0);
        hash = 71 * hash + (this.dataStornarii != null ? this.dataStornarii.hashCode() : 0);
        hash = 71 * hash + (this.valoare1 != null ? this.valoare1.hashCode() : 0);
        hash = 71 * hash + (this.valoare2 != null ? this.valoare2.hashCode() : 0);
        return hash;
    }

    /**
     * Checks for the exact same class first, then compares field by field. facturaId is compared
     * by reference and then through equals, so separately boxed equal values still match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FacturiStornateEntity other = (FacturiStornateEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.facturaId != other.facturaId && (this.facturaId == null || !this.facturaId.equals(other.facturaId))) {
            return false;
        }
        if ((this.dataStornarii == null) ? (other.dataStornarii != null) : !this.dataStornarii.equals(other.dataStornarii)) {
            return false;
        }
        if ((this.valoare1 == null) ? (other.valoare1 != null) : !this.valoare1.equals(other.valoare1)) {
            return false;
        }
        if ((this.valoare2 == null) ? (other.valoare2 != null) : !this.valoare2.equals(other.valoare2)) {
            return false;
        }
        return true;
    }    
}
