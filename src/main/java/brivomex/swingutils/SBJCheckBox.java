package brivomex.swingutils;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SBJCheckBox extends JCheckBox{	
	private boolean changed = false;
	public SBJCheckBox() {
		super();
		this.addChangeListener(new ChangeListener() {         	
                @Override
            	public void stateChanged(ChangeEvent e) {
            		changed = true;
            	}
			});            
	}
	public SBJCheckBox(String label, boolean status) {
		super(label, status);
		this.addChangeListener(new ChangeListener() {         	
                @Override
            	public void stateChanged(ChangeEvent e) {
            		changed = true;
            	}
			});            
	}
	
	public boolean isChanged(){
		return changed;
	}
}
