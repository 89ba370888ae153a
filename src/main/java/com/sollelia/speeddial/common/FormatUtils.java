/*
 * Formats phone numbers with hyphens and strips them again.
 */
package com.sollelia.speeddial.common;

public class FormatUtils {

	public static String formatPhone(String phone) {

		if (phone != null) {
			// Nine characters split 2-3-rest, so 021234567 gives 02-123-4567; ten split 3-3-rest;
			// other lengths and null come back unchanged.
			if (phone.length() == 9) {
				return phone.replaceFirst("(\\d{2})(\\d{3})(\\d+)", "$1-$2-$3");
			} else if (phone.length() == 10) {
				return phone.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "$1-$2-$3");
			}
		}
		return phone;
	}

	public static String formatClear(String phone) {
		return phone.replaceAll("-", "").trim();
	}

	public static String formatPhoneList(String phoneList) {
		String value = "";
		if (phoneList != null) {
			// Parts are not trimmed, so " 0901234567" has eleven characters and stays unformatted.
			String[] phones = phoneList.split(",");
			for (int i=0; i<phones.length; i++) {
				value += formatPhone(phones[i]);
				if (i < phones.length-1) {
					value += ", ";
				}
			}
			return value;
		}
		return value;
	}
}
