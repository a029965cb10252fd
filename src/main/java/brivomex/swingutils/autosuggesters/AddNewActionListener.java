/*
 * Single-method callback that receives the ActionEvent of an add-new request.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.event.ActionEvent;

public interface AddNewActionListener {
    public void onAddNew(ActionEvent e);
}
