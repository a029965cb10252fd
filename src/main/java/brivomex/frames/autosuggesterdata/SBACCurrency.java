/*
 * Supplies currency suggestions for an autosuggester from the currencies table, matching typed
 * text against either the name or the symbol. buildItems runs one raw query whose label highlights
 * the match inside the combined name (symbol) text. A row mapper turns each row into a Currency
 * bean wrapped in an AutosuggesterItem, and getCount reports the table size. Both methods use the
 * SBConnection passed to the constructor.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.beans.Currency;
import brivomex.db.SBConnection;
import brivomex.entities.CurrencyEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Autosuggester data builder for Currencies
 *
 */
public class SBACCurrency implements AutosuggesterDataBuilder {

    /**
     * Connection used by both methods; a new DAO is created from it on every call.
     */
    SBConnection connection;
    
    public SBACCurrency(SBConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns at most rowNumber currencies whose name or symbol contains input, ordered by
     * lowercase name. On SQLException it prints the trace and returns the list built so far.
     */
    @Override
    public ArrayList<AutosuggesterItem> buildItems(String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> items= new ArrayList<>();
        try {
            Dao<CurrencyEntity, Integer> currencyDao = DaoManager.createDao(connection.getConnection(), CurrencyEntity.class);
            // The highlight is searched in the combined name (symbol) string, so a match found
            // only in the symbol is still shown in bold inside the parentheses. DISTINCT drops
            // rows whose selected columns are identical. The five input arguments fill the ? in
            // den, and the two %input% patterns feed the name and symbol LIKE tests in that order.
            GenericRawResults<AutosuggesterItem> rawResults =
                    // the results are simple string arrays although first index is den
                    currencyDao.queryRaw("SELECT DISTINCT " +
                                "'<html>' || substr(currency_name || ' (' || currency_symbol ||')',0,CHARINDEX(lower(?), lower(currency_name || ' (' || currency_symbol ||')'))) || '<b>' || substr(currency_name || ' (' || currency_symbol ||')',CHARINDEX(lower(?), lower(currency_name || ' (' || currency_symbol ||')')), length(lower(?))) || '</b>' || substr(currency_name || ' (' || currency_symbol ||')',CHARINDEX(lower(?), lower(currency_name || ' (' || currency_symbol ||')')) + length(lower(?))) || '</html>' AS den, "
                                    + "id, currency_name, currency_symbol, is_used FROM currencies " +
                                "WHERE currency_name LIKE ? OR currency_symbol LIKE ? " +
                                "ORDER BY lower(currency_name) ASC " +
                                "LIMIT " + rowNumber
                        ,
                        new RawRowMapper<AutosuggesterItem>() {
                            public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                                int id = 0;
                                try{
                                    id = Integer.parseInt(resultColumns[1]);
                                }catch(NumberFormatException ex){}

                                final Currency aux = new Currency();
                                
                                aux.setId(id);
                                aux.setCurrencyName(resultColumns[2]);
                                aux.setCurrencySymbol(resultColumns[3]);
                                // is_used is true only when the column text equals 1; null or any
                                // other value gives false.
                                aux.setIsUsed(resultColumns[4]!=null && resultColumns[4].equalsIgnoreCase("1"));

                                // The plain text repeats the label's layout without markup, for
                                // example a name of Euro with a symbol of EUR gives Euro (EUR).
                                return new AutosuggesterItem(id, resultColumns[2]+" ("+resultColumns[3]+")", resultColumns[0], aux, true);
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
                        "%" + input + "%",
                        "%" + input + "%"
                );
            items.addAll(rawResults.getResults());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return items;
    }

    @Override
    public long getCount() {
        try {
            Dao<CurrencyEntity, Integer> currencyDao = DaoManager.createDao(connection.getConnection(), CurrencyEntity.class);
            return currencyDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
