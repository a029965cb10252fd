/*
 * Supplies city suggestions from the states table to an autosuggester, matching typed text against
 * the city column only. buildItems runs one raw query that filters, orders and builds an HTML
 * label, and a row mapper copies each row into a StateEntity wrapped in an AutosuggesterItem.
 * getCount reports the table size. All queries go through the SBConnection passed to the
 * constructor rather than a shared global.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Autosuggester data builder for Cities
 *
 */
public class SBACCities implements AutosuggesterDataBuilder {

    /**
     * Connection source for both buildItems and getCount; each call creates a new DAO from it.
     */
    SBConnection connection;
    
    public SBACCities(SBConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns at most rowNumber rows whose city contains input, ordered by lowercase city. On
     * SQLException it prints the trace and returns the list built so far.
     */
    @Override
    public ArrayList<AutosuggesterItem> buildItems(String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> items= new ArrayList<>();
        try {
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connection.getConnection(), StateEntity.class);
            // ifnull(nullif(x, ''), 'n/a') turns a null or empty city, county or state into n/a.
            // The label therefore reads city, county, state, with the matched part of the city in
            // bold; a row with an empty county shows n/a between city and state. The five input
            // arguments fill the five ? in den, and the final %input% pattern feeds the LIKE.
            GenericRawResults<AutosuggesterItem> rawResults =
                    // the results are simple string arrays although first index is den
                    stateDao.queryRaw("SELECT " +
                                "'<html>' || substr(ifnull(nullif(city, ''), 'n/a'),0,CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a')))) || '<b>' || substr(ifnull(nullif(city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a'))), length(lower(?))) || '</b>' || substr(ifnull(nullif(city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a'))) + length(lower(?))) || ', ' || ifnull(nullif(county, ''), 'n/a') ||', ' || ifnull(nullif(state, ''), 'n/a') ||'</html>' AS den, id, city, state, county, country FROM states WHERE city LIKE ? " +
                                "ORDER BY lower(city) ASC LIMIT " + rowNumber
                        ,
                        new RawRowMapper<AutosuggesterItem>() {
                            // The query selects state before county, so index 3 is state and index
                            // 4 is county, and the setters follow that order. A non-numeric id
                            // becomes 0.
                            public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                                int id = 0;
                                try{
                                    id = Integer.parseInt(resultColumns[1]);
                                }catch(NumberFormatException ex){}
                                
                                final StateEntity aux = new StateEntity();
                                
                                aux.setId(id);
                                aux.setCity(resultColumns[2]);
                                aux.setState(resultColumns[3]);
                                aux.setCounty(resultColumns[4]);
                                aux.setCountry(resultColumns[5]);

                                // The raw city column, not the n/a substitute, becomes the plain
                                // text of the item.
                                return new AutosuggesterItem(id, resultColumns[2], resultColumns[0], aux, true);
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
            items.addAll(rawResults.getResults());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return items;
    }

    @Override
    public long getCount() {
        try {
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connection.getConnection(), StateEntity.class);
            return stateDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
