/*
 * Turns a server error code string into a localized message from string resources, returning an
 * empty string for anything it does not know.
 */
package com.obvetix.radiolikemee.parse;

import android.content.Context;

import de.antennemv.extra.R;

public class ErrorMessages {

	/**
	 * Parses errorCode as an int; any parse failure, null included, leaves code at 0, which
	 * matches no case. Example: "abc" gives "", "101" gives the error_101 text.
	 */
	public static String getMessage(Context context, String errorCode) {

		String errorMessage = "";
		int code = 0;
		try {
			code = Integer.parseInt(errorCode);
		} catch (Exception e) {
		}

		// Only 100 to 104, 106 to 115 and 999 have messages; 105 and every other value fall
		// through and return "".
		switch (code) {
			case 100:
				errorMessage = context.getResources().getString(R.string.error_100);
				break;
			case 101:
				errorMessage = context.getResources().getString(R.string.error_101);
				break;
			case 102:
				errorMessage = context.getResources().getString(R.string.error_102);
				break;
			case 103:
				errorMessage = context.getResources().getString(R.string.error_103);
				break;
			case 104:
				errorMessage = context.getResources().getString(R.string.error_104);
				break;
			case 106:
				errorMessage = context.getResources().getString(R.string.error_106);
				break;
			case 107:
				errorMessage = context.getResources().getString(R.string.error_107);
				break;
			case 108:
				errorMessage = context.getResources().getString(R.string.error_108);
				break;
			case 109:
				errorMessage = context.getResources().getString(R.string.error_109);
				break;
			case 110:
				errorMessage = context.getResources().getString(R.string.error_110);
				break;
			case 111:
				errorMessage = context.getResources().getString(R.string.error_111);
				break;
			case 112:
				errorMessage = context.getResources().getString(R.string.error_112);
				break;
			case 113:
				errorMessage = context.getResources().getString(R.string.error_113);
				break;
			case 114:
				errorMessage = context.getResources().getString(R.string.error_114);
				break;
			case 115:
				errorMessage = context.getResources().getString(R.string.error_115);
				break;
			case 999:
				errorMessage = context.getResources().getString(R.string.error_999);
				break;
		}
		return errorMessage;
	}
}
