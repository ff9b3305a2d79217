/*
 * Turns a web-service status code such as "W00003" into a localized message. The code's letter
 * selects one of three fixed tables, and the code's position in that table indexes the matching
 * string-array resource. Any unmatched code returns the Code_not_found string.
 */
package net.jaldanix.WebServices;

import android.content.Context;

import net.jaldanix.eLookViewerForUE.R;

public class ErrorMapping {
	
	/**
	 * Position matters: entry i maps to element i of R.array.WebServicesError, so that resource
	 * array needs at least as many entries in the same order.
	 */
	private final static String ErrorString[] = {
		"E00001",
		"E00002",
		"E00003",
		"E00004",
		"E00005",
		"E00006",
		"E00007",
		"E00008"
	};
	
	private final static String WarningString[] = {
		"W00001",
		"W00002",
		"W00003",
		"W00004",
		"W00005",
		"W00006",
		"W00007",
		"W00008",
		"W00009",
		"W00010",
		"W00011",
		"W00012",
		"W00013",
		"W00014",
		"W00015",
		"W00016",
		"W00017",
		"W00018",
		"W00019",
		"W00020",
		"W00021"
	};
	
	private final static String InfoString[] = {
		"I00001",
		"I00002",
		"I00003",
		"I00004",
		"I00005",
		"I00006",
		"I00007",
		"I00008",
		"I00009",
		"I00010",
		"I00011",
		"I00012",
		"I00013",
		"I00014",
		"I00015"
	};
	
	
	public static String getErrorCodeString(Context context, String code) {
		int index = 0;
		// lastIndexOf matches the letter anywhere in the code, and E is tested before W and I;
		// "W00003" contains no E, takes the warning branch, matches at index 2 and returns
		// WebServicesWarning[2]. A null code throws NullPointerException.
		if (code.lastIndexOf("E") != -1) {
			String[] error = context.getResources().getStringArray(R.array.WebServicesError);
			for (String str : ErrorString) {
				if (str.equals(code)) {
					return error[index];
				}
				index++;
			}
		} else if (code.lastIndexOf("W") != -1) {
			String[] error = context.getResources().getStringArray(R.array.WebServicesWarning);
			for (String str : WarningString) {
				if (str.equals(code)) {
					return error[index];
				}
				index++;
			}
		} else if (code.lastIndexOf("I") != -1) {
			String[] error = context.getResources().getStringArray(R.array.WebServicesInfo);
			for (String str : InfoString) {
				if (str.equals(code)) {
					return error[index];
				}
				index++;
			}			
		}
		
		// Reached when no letter matches or the chosen table does not contain the code.
		return context.getResources().getString(R.string.Code_not_found);
	}

}
