package com.valmeto.ics.adapters.relational;

import com.valmeto.metadata.common.core.NamedElement;
import com.valmeto.metadata.common.description.Description;
import com.valmeto.metadata.common.description.impl.DescriptionImpl;
import com.valmeto.metadata.relational.datarecord.Column;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Meant to be a collection of general utility methods specific to Relational
 * adapter.
 * 
 * 
 */
public final class RelationalUtil {

	private static final Logger LOGGER = Logger
			.getLogger(RelationalUtil.class);

	private RelationalUtil() {
	}

	/**
	 * Finds the column with the given name.
	 * 
	 * @param name
	 *            The name.
	 * @param columns
	 *            the list of Column objects.
	 * @return Column object reference or null if not found.
	 * @see com.valmeto.metadata.relational.datarecord.Column
	 */
	public static Column getColumnReference(String name,
			List<Column> columns) {
		Column result = null;
		for (Column column : columns) {
			// Match is exact and case-sensitive, and the first column wins when names repeat. A
			// null name throws NullPointerException.
			if (name.equals(column.getName())) {
				result = column;
				break;
			}
		}
		if (result == null) {
			LOGGER.debug("Column not found. Name=" + name);
		}
		return result;
	}
	
	public static Calendar getTime(){
		Calendar cal = new GregorianCalendar();
		// HOUR is the 12-hour field, so 15:05 logs as 3:5 (no padding and no AM/PM). The value is
		// only used for debug output.
		int hr = cal.get(Calendar.HOUR);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		LOGGER.debug("Time:" + hr + ":" + min + ":" + sec);
		return cal;
	}
	
	public static String getThread(){
		return "[Thread "+Thread.currentThread().getId()+"] ";
	}
	
	/**
	 * Adds non-empty remarks to the element as a description annotation.
	 * @param obj
	 * @param remarks
	 */
	public static void setRemarks(NamedElement obj, String remarks) {
		// Null and empty remarks add nothing, so the element gets no empty description annotation.
		if (null != remarks && remarks.length() > 0) {
			Description description = new DescriptionImpl();
			description.setBody(remarks);
			obj.getAnnotations().add(description);
		}
	}


}
