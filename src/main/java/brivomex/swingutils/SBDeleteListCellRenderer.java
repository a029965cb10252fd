/*
 * List cell renderer that draws each item as a label followed by a small delete button, returning
 * the same panel for every cell. A renderer is only painted and is not a live component, so the
 * mouse helpers take MouseEvents instead. isOverButton tests a click's x position against the
 * button's bounds and sets a hand cursor on a hit. updateButtonSelection uses that test to set or
 * clear the button's selected state. The button's action listeners only print to standard output.
 */
package brivomex.swingutils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class SBDeleteListCellRenderer  extends JPanel implements ListCellRenderer {
	protected JLabel label;
	protected JButton deleteButton;
	public SBDeleteListCellRenderer(){
		super();
		label = new JLabel();
		// The icon is loaded from a file path relative to the working directory.
		deleteButton = new JButton(new ImageIcon("./images/buttons/cross-small-enable.png"));
		this.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
		this.add(label);
		// Setting the minimum, maximum and preferred sizes all to 20x19 keeps the button at that
		// size under FlowLayout.
		deleteButton.setMinimumSize(new Dimension(20, 19));
		deleteButton.setMaximumSize(new Dimension(20, 19));
		deleteButton.setPreferredSize(new Dimension(20, 19));
		deleteButton.setToolTipText("Stergeti delegatul");
		this.add(deleteButton);		
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){		        
		// The same button is reused for every cell, so the listener is attached only on the first
		// render rather than once per painted row.
		if (deleteButton.getActionListeners().length == 0) {
			deleteButton.addActionListener(new ActionListener() {			
				@Override
				public void actionPerformed(ActionEvent e) {
					System.out.println("Button pressed from renderer");
				}
			});
		}
		// A null item renders as an empty label.
		label.setText(value == null ? "" : value.toString());
		return this;
	}
	
	public void printMouseSource(MouseEvent e){					
		if( e.getSource() instanceof JButton || e.getComponent() instanceof JButton)
		{
			System.out.println("Button pressed from renderer");
		}
		if( e.getSource() instanceof JLabel || e.getComponent() instanceof JLabel)
		{
			System.out.println("Label pressed from renderer");
		}
		if( e.getSource() instanceof JList || e.getComponent() instanceof JList)
		{
			System.out.println("List pressed from renderer");
		}
		
	}
	public boolean isOverButton(MouseEvent e){
		int xClick = e.getPoint().x;
		int yClick = e.getPoint().y;
		this.getBounds();			
		// Index 1 is deleteButton, the second child added in the constructor after the label.
		JButton button = (JButton)this.getComponent(1);		
		Rectangle rectangle = button.getBounds();		
		// only the horizontal position decides whether the click hit the button
		if(xClick > rectangle.x && xClick < rectangle.x + rectangle.width){			
			// The hand cursor is set on a hit but is not reset on a miss.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			return true;
		}
		return false;
	}
	public void updateButtonSelection(MouseEvent e){
		if(isOverButton(e))
			((JButton)this.getComponent(1)).setSelected(true);
		else
			deselectButton();
	}
	public void deselectButton(){
		deleteButton.setSelected(false);
	
	}
	/**
	 * Each call adds one more listener, so after n calls a press prints n lines.
	 */
	public void attachButtonListener(){
		JButton button = (JButton)this.getComponent(1);
		button.addActionListener(new ActionListener() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("Button");
			}
		});			
	}
}
