/*
 * Turns text typed into an email-alias autosuggester into suggestion items taken from the
 * alias_email table. buildItems runs a single raw query that does the filtering and ordering and
 * also builds an HTML label with the matched text in bold. An inner row mapper then turns each row
 * into an AliasEmail bean wrapped in an AutosuggesterItem. getCount reports the size of the whole
 * table, and each call creates a new DAO on the shared Common.connection.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.AliasEmail;
import brivomex.entities.AliasEmailEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Autosuggester data builder for Email Aliases
 *
 */
public class SBACAliasEmail implements AutosuggesterDataBuilder {

    /**
     * Returns at most rowNumber rows whose alias or email contains input, ordered by lowercase
     * alias and then email. On SQLException it prints the trace and returns the list built so far,
     * which is empty if the query failed.
     */
    @Override
    public ArrayList<AutosuggesterItem> buildItems(String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> items= new ArrayList<>();
        try {
            Dao<AliasEmailEntity, Integer> aliasEmailDao = DaoManager.createDao(Common.connection.getConnection(), AliasEmailEntity.class);
            // When the alias is non-empty, den is the alias with the first case-insensitive match
            // of input in bold, followed by the email in escaped angle brackets; otherwise it
            // shows only the highlighted email. Each CASE branch holds five ?, so the arguments
            // are ten copies of input followed by the two %input% patterns for the LIKE tests, and
            // any new ? needs an argument at the same position. rowNumber goes into the SQL text
            // as the LIMIT, so it must be non-null.
            GenericRawResults<AutosuggesterItem> rawResults =
                    // the results are simple string arrays although first index is den
                    aliasEmailDao.queryRaw("SELECT " +
                                "CASE WHEN (alias IS NOT NULL AND alias != '') \t\t" +
                                    "THEN '<html>' || substr(alias,0,CHARINDEX(lower(?), lower(alias))) || '<b>' || substr(alias,CHARINDEX(lower(?), lower(alias)), length(lower(?))) || '</b>' || substr(alias,CHARINDEX(lower(?), lower(alias)) + length(lower(?))) || ' &lt;' || email || '&gt;' || '</html>' \t\t" +
                                    "ELSE '<html>&lt;' || substr(email,0,CHARINDEX(lower(?), lower(email))) || '<b>' || substr(email,CHARINDEX(lower(?), lower(email)), length(lower(?))) || '</b>' || substr(email,CHARINDEX(lower(?), lower(email)) + length(lower(?))) || '&gt;' || '</html>' " +
                                "END  AS den, id, client_id, alias, email FROM alias_email WHERE (alias LIKE ? OR email LIKE ?) ORDER by lower(alias), lower(email) ASC LIMIT " + rowNumber
                        ,
                        new RawRowMapper<AutosuggesterItem>() {
                            // Columns arrive as den, id, client_id, alias, email and are read by
                            // these positions. An id that does not parse falls back to 0.
                            public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                                int id = 0;
                                try{
                                    id = Integer.parseInt(resultColumns[1]);
                                }catch(NumberFormatException ex){}

                                final AliasEmail aux = new AliasEmail();

                                aux.setId(id);
                                aux.setClientId(Integer.parseInt(resultColumns[2]));

                                aux.setAlias(resultColumns[3]);
                                aux.setEmail(resultColumns[4]);

                                // The second argument is the plain alias<email> text and the third
                                // is the HTML label from den.
                                return new AutosuggesterItem(id, resultColumns[3]+ "<"+resultColumns[4]+">", resultColumns[0],aux, true);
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
                        input,
                        input,
                        input,
                        input,
                        input,
                        "%" + input + "%",
                        "%" + input + "%"
                );
            // getResults reads all mapped rows into a list at once, and that list is appended to
            // items.
            items.addAll(rawResults.getResults());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Counts every row in alias_email, ignoring any typed input, and returns 0 when the count
     * fails.
     */
    @Override
    public long getCount() {
        try {
            Dao<AliasEmailEntity, Integer> aliasEmailDao = DaoManager.createDao(Common.connection.getConnection(), AliasEmailEntity.class);
            return aliasEmailDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
