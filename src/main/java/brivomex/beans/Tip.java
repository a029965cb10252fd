/*
 * Each call reads one tip and writes its priority back lower than all the others, so repeated
 * calls cycle through the tips; equal priorities go to the lowest id first, and an empty table or
 * any error gives an empty string.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.entities.TipEntity;

public class Tip extends TipEntity {

    // the tip with the highest priority is shown, then moved behind all the others
    public static String rotateTip(JdbcConnectionSource connectionSource) {
        try {
            Dao<TipEntity, Integer> tipsDao = DaoManager.createDao(connectionSource, TipEntity.class);
            TipEntity tip = tipsDao.queryBuilder().orderBy("priority", false).orderBy("id", true).queryForFirst();
            TipEntity last = tipsDao.queryBuilder().orderBy("priority", true).queryForFirst();
            if (tip == null) {
                return "";
            }
            // One below the lowest priority puts the tip last: with priorities 5, 3 and 1, the tip
            // shown gets 0.
            tip.setPriority(last.getPriority() - 1);
            tipsDao.update(tip);
            return tip.getText();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
