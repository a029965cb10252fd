/*
 * Same shape as SBDate: it copies a date's instant or holds a linie flag at the current time, but
 * here isLinie is visible only inside the package.
 */
package brivomex.swingutils;

import java.util.Date;

public class SBDateTime extends Date{ 
	boolean linie = false;
	public SBDateTime(Date date) {		
		this.setTime(date.getTime());
	}
	public SBDateTime(boolean setLinie) {		
		linie = setLinie;
	}
	boolean isLinie(){
		return linie;
	}
}
