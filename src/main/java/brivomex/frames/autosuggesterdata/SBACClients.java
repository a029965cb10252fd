/*
 * Provides client suggestions for an autosuggester by searching the clients table by name, with an
 * optional caller-supplied SQL condition. buildItems selects the HTML label plus fifteen client
 * columns and maps each row into a Client bean carrying contact, billing and shipping details.
 * Billing and shipping states are attached as State objects with only their id set. getCount
 * reports the size of the whole table through Common.connection.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.State;
import brivomex.entities.ClientEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Autosuggester data builder for Clients
 *
 */
public class SBACClients implements AutosuggesterDataBuilder {

    /**
     * SQL fragment placed right after the name LIKE condition and before ORDER BY, inserted into
     * the query text as is. It must be empty or start with a connective such as AND so the WHERE
     * clause stays valid.
     */
    String extraWhere = "";
    
    /**
     * With no extra condition, any client whose name contains the input is a candidate.
     */
    public SBACClients(){
        this("");
    }
    
    public SBACClients(String extraWhere) {
        super();
        this.extraWhere=extraWhere;
    }

    /**
     * Returns at most rowNumber clients whose name contains input, ordered by lowercase name. On
     * SQLException it prints the trace and returns the list built so far.
     */
    @Override
    public ArrayList<AutosuggesterItem> buildItems(String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> items= new ArrayList<>();
        try {
            Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
            // den is the name with the first case-insensitive match of input wrapped in <b>. The
            // column order after den is fixed (id at 1, name at 2, and on through billing_state_id
            // at 13, shipping_state_id at 14 and details at 15), and the mapper depends on these
            // indexes. Five input arguments fill the ? in den, and the %input% pattern feeds the
            // LIKE.
            GenericRawResults<AutosuggesterItem> rawResults =
                    // the results are simple string arrays although first index is den
                    clientsDao.queryRaw("SELECT " +
                                "'<html>' || substr(name,0,CHARINDEX(lower(?), lower(name))) || '<b>' || substr(name,CHARINDEX(lower(?), lower(name)), length(lower(?))) || '</b>' || substr(name,CHARINDEX(lower(?), lower(name)) + length(lower(?))) || '</html>' AS den, "
                                    + "id, name, code, email, telephone, contact, billing_address, billing_zip, billing_city, shipping_address, shipping_zip, shipping_city, "
                                    + "billing_state_id, shipping_state_id, details FROM clients " +
                                "WHERE name LIKE ? " + " "
                            + extraWhere + " " +
                                "ORDER BY lower(name) ASC " +
                                "LIMIT " + rowNumber
                        ,
                        new RawRowMapper<AutosuggesterItem>() {
                            public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                                int id = 0;
                                State billing = new State();
                                State shipping = new State();
                                // All three parses share one try. If the id fails, both state ids
                                // are skipped and id stays 0; if the billing id fails, the
                                // shipping id is skipped.
                                try{
                                    id = Integer.parseInt(resultColumns[1]);
                                    billing.setId(Integer.parseInt(resultColumns[13]));
                                    shipping.setId(Integer.parseInt(resultColumns[14]));
                                }catch(NumberFormatException ex){}
                                
                                final Client aux = new Client();
                                
                                aux.setId(id);
                                aux.setName(resultColumns[2]);
                                aux.setCode(resultColumns[3]);
                                aux.setEmail(resultColumns[4]);
                                aux.setTelephone(resultColumns[5]);
                                aux.setContact(resultColumns[6]);
                                aux.setBillingAddress(resultColumns[7]);
                                aux.setBillingZip(resultColumns[8]);
                                aux.setBillingCity(resultColumns[9]);
                                aux.setShippingAddress(resultColumns[10]);
                                aux.setShippingZip(resultColumns[11]);
                                aux.setShippingCity(resultColumns[12]);
                                aux.setDetails(resultColumns[15]);
                                // A state is attached only when its parsed id is positive;
                                // otherwise the field is set to null.
                                aux.setBillingState(billing.getId() > 0 ? billing : null);
                                aux.setShippingState(shipping.getId() > 0 ? shipping : null);

                                // The plain name is the item's text and den is its HTML label.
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
            Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
            return clientsDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
