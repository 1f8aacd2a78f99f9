package com.meltafen.pro.plistparser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Represents a PList date. This is a wrapper class for {@link java.util.Date}.
 */
public class Date extends PListObject implements IPListSimpleObject<java.util.Date> {

	private static final long serialVersionUID = 3846688440069431376L;
    /**
     * The {@link java.util.Date} object that this class wraps.
     */
    protected java.util.Date date;
    private SimpleDateFormat iso8601Format;
    
    public Date() {
        this.setType(PListObjectType.DATE);
        iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Property-list dates are UTC (the trailing Z), whatever the device's zone.
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    @Override
    public java.util.Date getValue() {
        return date;
    }

    @Override
    public void setValue(java.util.Date val) {
        this.date = val;
    }
    
    @Override
    public void setValue(String val){
    	// Null or empty text clears the date.
    	if (val != null && val.length() >= 1){
    		// If val begins with a number parse it as ISO-8601, else use java.util.Date.parse
    		Scanner s = new Scanner(val).useDelimiter("-"); 
    		// Text whose first dash-separated piece is an integer, such as a year, takes the
    		// ISO-8601 path; anything else goes to Date.parse.
    		if (s.hasNextInt()){
                // A parse error throws, as Date.parse does for the other branch.
                try {
                	this.date =iso8601Format.parse(val);
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
    		} else {
                this.date = new java.util.Date(java.util.Date.parse(val.trim()));
            }
    	} else
    	 	this.date=null;
    }
    
        
}
