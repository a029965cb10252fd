/*
 * Provides product suggestions for an autosuggester by searching the products table by name, with
 * an optional caller-supplied SQL condition. buildItems runs one raw query that returns an HTML
 * label with the match in bold, along with id, name and price. A row mapper turns each row into a
 * Product bean wrapped in an AutosuggesterItem. getCount reports the size of the whole table
 * through Common.connection.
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
import brivomex.beans.Product;
import brivomex.entities.ProductEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Autosuggester data builder for Products
 *
 */
public class SBACProducts implements AutosuggesterDataBuilder {

    /**
     * SQL fragment inserted as is right after the name LIKE condition and before ORDER BY. It must
     * be empty or begin with a connective such as AND.
     */
    String extraWhere = "";
    
    /**
     * Without an extra condition, any product whose name contains the input is a candidate.
     */
    public SBACProducts(){
        this("");
    }
    
    public SBACProducts(String extraWhere) {
        super();
        this.extraWhere=extraWhere;
    }

    /**
     * Returns at most rowNumber products whose name contains input, ordered by lowercase name. On
     * SQLException it prints the trace and returns the list built so far.
     */
    @Override
    public ArrayList<AutosuggesterItem> buildItems(String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> items= new ArrayList<>();
        try {
            Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
            // Columns arrive as den, id, name, price. Five input arguments fill the ? in den, and
            // the %input% pattern feeds the LIKE; rowNumber becomes the literal LIMIT.
            GenericRawResults<AutosuggesterItem> rawResults =
                    // the results are simple string arrays although first index is den
                    productsDao.queryRaw("SELECT " +
                                "'<html>' || substr(name,0,CHARINDEX(lower(?), lower(name))) || '<b>' || substr(name,CHARINDEX(lower(?), lower(name)), length(lower(?))) || '</b>' || substr(name,CHARINDEX(lower(?), lower(name)) + length(lower(?))) || '</html>' AS den, "
                                    + "id, name, price FROM products " +
                                "WHERE name LIKE ? " + " "
                            + extraWhere + " " +
                                "ORDER BY lower(name) ASC " +
                                "LIMIT " + rowNumber
                        ,
                        new RawRowMapper<AutosuggesterItem>() {
                            public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                                int id = 0;
                                try{
                                    id = Integer.parseInt(resultColumns[1]);
                                }catch(NumberFormatException ex){}

                                final Product aux = new Product();
                                
                                aux.setId(id);
                                aux.setName(resultColumns[2]);
                                // The price text is parsed exactly into a BigDecimal, so 12.50
                                // keeps its scale of two.
                                aux.setPrice(new BigDecimal(resultColumns[3]));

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
            // getResults reads all mapped rows at once and appends them to items.
            items.addAll(rawResults.getResults());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return items;
    }

    @Override
    public long getCount() {
        try {
            Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
            return productsDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
