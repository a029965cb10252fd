/*
 * Date subclass that either copies another date's instant or carries a linie flag, with the
 * current time set by Date's default constructor.
 */
package brivomex.swingutils;

import java.util.Date;

public class SBDate extends Date{
	private boolean linie = false;
	public SBDate(Date date) {		
		this.setTime(date.getTime());
	}
	public SBDate(boolean setLinie) {		
		linie = setLinie;
	}
	public boolean isLinie(){
		return linie;
	}
}
