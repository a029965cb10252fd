/*
 * Check box that remembers whether its selection has changed since it was constructed. Both
 * constructors register an item listener that sets a flag; isChanged reports this flag and nothing
 * resets it. Toggling back to the starting state still counts as changed.
 */
package brivomex.swingutils;

import javax.swing.JCheckBox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class SBJCheckBox extends JCheckBox{	
	private boolean changed = false;
	public SBJCheckBox() {
		super();
		this.addItemListener(new ItemListener() {         	
                @Override
            	public void itemStateChanged(ItemEvent e) {
            		changed = true;
            	}
			});            
	}
	public SBJCheckBox(String label, boolean status) {
		// The initial state is applied by super before the listener exists, so it does not mark
		// the box as changed. Later setSelected calls do fire item events and do mark it.
		super(label, status);
		this.addItemListener(new ItemListener() {         	
                @Override
            	public void itemStateChanged(ItemEvent e) {
            		changed = true;
            	}
			});            
	}
	
	public boolean isChanged(){
		return changed;
	}
}
