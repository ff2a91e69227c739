/*
 * Resolves a resource id from its type and name in the context's own package; getIdentifier gives
 * 0 when nothing matches.
 */
package com.obrelio.utils;

import android.content.Context;

public class RHelper {

	public static int getResourseIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
