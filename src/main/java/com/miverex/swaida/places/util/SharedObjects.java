/*
 * Holds a single process-wide static Context that stays null until some code assigns it.
 */
package com.miverex.swaida.places.util;

import android.content.Context;

public class SharedObjects {
	public static Context context =null;
	
}
