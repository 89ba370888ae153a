package com.sollelia.speeddial.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Compares the last_update dates that the directory server sends, in the form yyyy-MM-dd HH:mm:ss.
 */
public class DateUtils {

	private static DateUtils instance;

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public static DateUtils getInstance() {
		if (instance == null)
			instance = new DateUtils();
		return instance;
	}

	private DateUtils() {
	}

	/**
	 * @return true when the remote date is later than the stored one
	 */
	public boolean canUpdate(String stored, String remote) throws ParseException {
		return format.parse(remote).after(format.parse(stored));
	}
}
