package brivomex.swingutils.autosuggesters;

import java.awt.event.ActionEvent;

public interface DeleteActionListener {
    /**
     * Receives the delete action together with the item it applies to.
     */
    public void onDelete(ActionEvent e, AutosuggesterItem selected);
}
