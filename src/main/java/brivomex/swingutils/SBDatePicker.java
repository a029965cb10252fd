package brivomex.swingutils;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.UIManager;

import brivomex.swingutils.datepicker.calendar.DatePicker;
import brivomex.swingutils.datepicker.calendar.HolidayPolicy;
import brivomex.swingutils.datepicker.common.AbstractPolicy;

public class SBDatePicker extends DatePicker{	
	
	public SBDatePicker(Date initialDate){
		super(initialDate, 2, new Locale("en"));
		this.setHolidayPolicy(new HolidayPol());
		Map<String, Object> ov = new HashMap<String, Object>();
		ov.put("calendar.grid.selection.background.enabled", UIManager.getDefaults().get("Table.oddRowColor")==null ? 
				new Color(231,237,249) : UIManager.getDefaults().get("Table.oddRowColor"));
		ov.put("calendar.header.background.enabled", UIManager.getDefaults().get("Table.oddRowColor")==null ? 
				new Color(231,237,249) : UIManager.getDefaults().get("Table.oddRowColor"));
		ov.put("calendar.grid.background.mouseover.enabled", UIManager.getDefaults().get("Table.oddRowColor")==null ? 
				new Color(231,237,249) : UIManager.getDefaults().get("Table.oddRowColor"));
				
		
		this.setColorOverrideMap(ov);               
		this.setFocusLostBehavior(0);
	}
	
	private class HolidayPol extends AbstractPolicy implements HolidayPolicy{
		@Override
		public String getHolidayName(Object source, Calendar date) {
			return null;
		}
		@Override
		public boolean isHoliday(Object source, Calendar date) {
			return false;
		}
		@Override
		public boolean isWeekend(Object source, Calendar date) {
			return date.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY;
		}		
	}
}
