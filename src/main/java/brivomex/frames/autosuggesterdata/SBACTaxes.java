/*
 * Builds tax-rate suggestions for an autosuggester by matching typed text against the tax
 * percentage of rows marked deleted = 'n'. The list always starts with a None entry taken from
 * Tax.findNoneTax when that lookup succeeds, followed by the matching taxes. A row mapper turns
 * each row into a Tax bean. getCount reports the size of the whole table through
 * Common.connection.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.SBDaoException;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Autosuggester data builder for Taxes
 *
 */
public class SBACTaxes implements AutosuggesterDataBuilder {

    /**
     * Returns the None entry followed by at most rowNumber matching taxes, ordered by
     * tax_percentage, so the list can hold rowNumber + 1 items. On SQLException it prints the
     * trace and returns what was added so far.
     */
    @Override
    public ArrayList<AutosuggesterItem> buildItems(String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> items= new ArrayList<>();
        try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
            // The percentage is the highlighted field and the label ends with a percent sign. Five
            // input arguments fill the ? in den, and the %input% pattern is the LIKE, so typing 5
            // matches 5, 15 or 2.5.
            GenericRawResults<AutosuggesterItem> rawResults =
                    // the results are simple string arrays although first index is den
                    taxesDao.queryRaw("SELECT " +
                                "'<html>' || substr(tax_percentage,0,CHARINDEX(lower(?), lower(tax_percentage))) || '<b>' || substr(tax_percentage,CHARINDEX(lower(?), lower(tax_percentage)), length(lower(?))) || '</b>' || substr(tax_percentage,CHARINDEX(lower(?), lower(tax_percentage)) + length(lower(?))) || ' %' || '</html>' AS den, "
                                    + "id, tax_name, tax_percentage, is_default_tax FROM taxes " +
                                "WHERE tax_percentage LIKE ? and deleted ='n' ORDER by tax_percentage ASC LIMIT " + rowNumber
                        ,
                        new RawRowMapper<AutosuggesterItem>() {
                            // Columns arrive as den, id, tax_name, tax_percentage, is_default_tax.
                            // A non-numeric id becomes 0.
                            public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                                int id = 0;
                                try{
                                    id = Integer.parseInt(resultColumns[1]);
                                }catch(NumberFormatException ex){}

                                final Tax aux = new Tax();

                                aux.setId(id);
                                aux.setTaxName(resultColumns[2]);
                                aux.setTaxPercentage(new BigDecimal(resultColumns[3]));
                                // The default flag is true only when the column parses to exactly
                                // 1.
                                aux.setIsDefaultTax(Integer.parseInt(resultColumns[4])==1);

                                return new AutosuggesterItem(id, resultColumns[3]+" %", resultColumns[0],aux, true);
                            }

                            @Override
                            public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                                return toItem(columnNames, resultColumns);
                            }
                        }
                        ,
                        input,
                        input,
                        input,
                        input,
                        input,
                        "%" + input + "%"
                );
                // The None entry is added before the query results so it comes first whatever the
                // input is. If findNoneTax throws SBDaoException, the trace is printed and the
                // list continues without it.
                try {
                    final Tax aux = new Tax(Tax.findNoneTax(Common.connection.getConnection()));

                    items.add(new AutosuggesterItem(aux.getId(), "0 %", "None",aux, true));
                } catch (SBDaoException ex) {
                    ex.printStackTrace();
                }
            items.addAll(rawResults.getResults());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Counts every row in taxes with no deleted filter, and returns 0 when the count fails.
     */
    @Override
    public long getCount() {
        try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
            return taxesDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
