/*
 * Sets up a microba DatePicker with an English medium date format and a holiday policy. The policy
 * marks no holidays and treats only Sunday as a weekend day. The calendar's highlight colors are
 * taken from the look and feel's Table.oddRowColor. Typed edits are committed when the field loses
 * focus. setHorizontalAlignment passes an alignment on to the picker's formatted text field.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.michaelbaranov.microba.calendar.HolidayPolicy;
import com.michaelbaranov.microba.common.AbstractPolicy;

public class SBDatePicker extends DatePicker{	
	
	public SBDatePicker(Date initialDate){
		super(initialDate, DateFormat.MEDIUM, new Locale("en"));
		this.setHolidayPolicy(new HolidayPol());
		Map<String, Object> ov = new HashMap<String, Object>();
		// Each of the three highlight colors falls back to RGB 231,237,249 when the look and feel
		// defines no Table.oddRowColor.
		ov.put("calendar.grid.selection.background.enabled", UIManager.getDefaults().get("Table.oddRowColor")==null ? 
				new Color(231,237,249) : UIManager.getDefaults().get("Table.oddRowColor"));
		ov.put("calendar.header.background.enabled", UIManager.getDefaults().get("Table.oddRowColor")==null ? 
				new Color(231,237,249) : UIManager.getDefaults().get("Table.oddRowColor"));
		ov.put("calendar.grid.background.mouseover.enabled", UIManager.getDefaults().get("Table.oddRowColor")==null ? 
				new Color(231,237,249) : UIManager.getDefaults().get("Table.oddRowColor"));
				
		
		this.setColorOverrideMap(ov);               
		// COMMIT makes a parsable typed date become the value on focus loss instead of waiting for
		// Enter.
		this.setFocusLostBehavior(JFormattedTextField.COMMIT);
	}

	public void setHorizontalAlignment(int alignment) {
		// Only direct children are searched, so a text field nested deeper inside the picker is
		// not aligned.
		for (Component c : getComponents()) {
			if (c instanceof JFormattedTextField) {
				((JFormattedTextField) c).setHorizontalAlignment(alignment);
			}
		}
	}
	
	/**
	 * isWeekend is true only on Sunday, so Saturday is shown as an ordinary day.
	 */
	private class HolidayPol extends AbstractPolicy implements HolidayPolicy{
		@Override
		public String getHollidayName(Object source, Calendar date) {
			return null;
		}
		@Override
		public boolean isHolliday(Object source, Calendar date) {
			return false;
		}
		@Override
		public boolean isWeekend(Object source, Calendar date) {
			return date.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY;
		}		
	}
}
