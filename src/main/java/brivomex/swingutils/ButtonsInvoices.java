/*
 * Gives an invoices table's action column view, edit, pay and delete icon buttons. Copies on the
 * render panel are only painted and answer tooltips by their position; copies on the editor panel,
 * with this class as listener, receive clicks while the cell is being edited. A click stops
 * editing and then calls the listener: edit goes to onAdd, delete to onRefresh, preview to onEdit
 * and pay to onDelete.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

public class ButtonsInvoices extends EditDeleteButtonCell {

	//renderer and editor buttons
	JButton viewButton;
	JButton previewButton;
	/**
	 * Painted-only pay icon; editorPayButton is the clickable one.
	 */
	JButton payButton;
	JButton editorPayButton;
	
	//tooltips
	String viewTooltip = "View the record";		
	
    /**
     * Needs a valid column index for the table's column model, which is read at the end.
     */
    public ButtonsInvoices(SBJTable table, int column) 
    { 
    	super(table,column); 
    	
    	//render - the buttons
    	viewButton = new JButton(new ImageIcon("./images/buttons/Page_view.png"));
    	viewButton.setFocusPainted(false);
    	viewButton.setPreferredSize(new Dimension(20,17));
    	viewButton.setToolTipText(viewTooltip);
    	viewButton.setOpaque(false);
    	viewButton.setBorder(null);
    	viewButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    	viewButton.setContentAreaFilled(false);

		//the Pay button
    	payButton = new JButton(new ImageIcon("./images/buttons/coins.png"));
    	payButton.setFocusPainted(false);
    	payButton.setPreferredSize(new Dimension(20,17));
    	// Starts with the view tooltip; every render swaps in the pay text.
    	payButton.setToolTipText(viewTooltip);
    	payButton.setOpaque(false);
    	payButton.setBorder(null);
    	payButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    	payButton.setContentAreaFilled(false);

        
        // JTable sends tooltip requests to this painted panel with the point already
        // cell-relative; each button's last laid-out bounds are tested in turn, and an empty
        // string comes back for gaps.
        renderPanel = new JPanel() {
        	
        	@Override
        	public String getToolTipText(MouseEvent e)  {

        		if (renderEditButton.getBounds().contains(e.getPoint())) return renderEditButton.getToolTipText();
        		if (renderDeleteButton.getBounds().contains(e.getPoint())) return renderDeleteButton.getToolTipText();
        		if (viewButton.getBounds().contains(e.getPoint())) return viewButton.getToolTipText();
        		if (payButton.getBounds().contains(e.getPoint())) return payButton.getToolTipText();
        		return "";
        	}
        };
        
        //arrange the order in the cell 
        renderPanel.setLayout(new GridBagLayout());
        // Visual order comes from gridx: view 0, edit 1, pay 2, delete 3; NONE fill keeps each at
        // its 20x17 preferred size.
        renderPanel.add(payButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        renderPanel.add(renderDeleteButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        renderPanel.add(viewButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        renderPanel.add(renderEditButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        
        //editor - the buttons
    	previewButton = new JButton(new ImageIcon("./images/buttons/Page_view.png"));
        // Only editor-side buttons carry listeners; clicks on the painted panel never reach its
        // buttons.
        previewButton.addActionListener(this);	    	
    	previewButton.setFocusPainted(false);
    	previewButton.setPreferredSize(new Dimension(20,17));
    	previewButton.setOpaque(false);
    	previewButton.setBorder(null);
    	previewButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    	previewButton.setContentAreaFilled(false);
    	
        // Clickable twin of payButton; actionPerformed routes its clicks to the listener's
        // onDelete.
        editorPayButton = new JButton(new ImageIcon("./images/buttons/coins.png"));
        editorPayButton.addActionListener(this);	    	
        editorPayButton.setFocusPainted(false);
        editorPayButton.setPreferredSize(new Dimension(20,17));
        editorPayButton.setOpaque(false);
        editorPayButton.setBorder(null);
        editorPayButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        editorPayButton.setContentAreaFilled(false);
        

    	//arrange the order in the cell 
    	editorPanel.removeAll();
    	// removeAll cleared the inherited contents, and these four buttons reuse the render
    	// panel's columns so the layout does not jump when editing starts.
    	editorPanel.add(editorPayButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));    	
        editorPanel.add(editorDeleteButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(previewButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));    	
        editorPanel.add(editorEditButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        //add render/editor to column 
		TableColumnModel columnModel = table.getColumnModel();
		// Installed only after both panels exist, with one object acting as renderer and editor
		// for this column.
		columnModel.getColumn(column).setCellRenderer(this);
		columnModel.getColumn(column).setCellEditor(this);	
    }
    
	/**
	 * Reuses one panel for every row, so each call resets tooltips and colours instead of relying
	 * on what the last cell left.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
			
        //set the tooltips again
		renderEditButton.setToolTipText(editTooltip);
		renderDeleteButton.setToolTipText(deleteTooltip);
		viewButton.setToolTipText(viewTooltip);
		// The same literal text is given to the editor pay button a few lines below.
		payButton.setToolTipText("Mark invoice paid - in full or partially");
        editorEditButton.setToolTipText(editTooltip);
        editorDeleteButton.setToolTipText(deleteTooltip);
        previewButton.setToolTipText(viewTooltip);
        editorPayButton.setToolTipText("Mark invoice paid - in full or partially");
        
		//selected
		if (isSelected) {
    		// Selected rows always use the table's selection colours, overriding alternation.
    		renderPanel.setForeground(table.getSelectionForeground());
	        renderPanel.setBackground(table.getSelectionBackground());
		}	
		//not selected
		else { 
			//alternate row colors from the look and feel, if defined
			if (UIManager.get("Table.evenRowColor") instanceof Color && 
				UIManager.get("Table.oddRowColor") instanceof Color) {
				// Requires both look-and-feel entries to be Colors, which also excludes null; e.g.
				// row 2 is even and row 9 odd.
				Color rc = ((row % 2) == 0) ? (Color)UIManager.get("Table.evenRowColor") : (Color)UIManager.get("Table.oddRowColor");
	    		renderPanel.setForeground(rc);
		        renderPanel.setBackground(rc);	
			}
			else {
	    		// Plain table colours when no alternating pair is defined.
	    		renderPanel.setForeground(table.getForeground());
		        renderPanel.setBackground(table.getBackground());
			}
		}
		return renderPanel;
	}
	
	//when a button is pressed
	@Override
	public void actionPerformed(ActionEvent e) { 
		
		//stop editing
		fireEditingStopped();
		
		//if the edit button is pressed
		if (e.getSource().equals(editorEditButton))
			listener.onAdd();
		//if the delete button is pressed
		if (e.getSource().equals(editorDeleteButton))
			listener.onRefresh();
		//if the preview button is pressed
		if (e.getSource().equals(previewButton))
			listener.onEdit();
		//if the Pay button is pressed
		if (e.getSource().equals(editorPayButton))
			listener.onDelete();
	}

	/**
	 * Gives callers the editor preview button, the instance that receives clicks.
	 */
	public JButton getPreviewButton() { return previewButton; }
	
	 /**
	  * Overrides only to delegate; the editor component is whatever the superclass returns for
	  * these arguments.
	  */
	 @Override
	 public Component getTableCellEditorComponent(JTable table, Object value,
			 boolean isSelected, int row, int column) {
		
		 return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	 }
	
}
