/*
 * Offers an init entry point whose body is empty, so calling it does nothing.
 */
package com.sf.sdk.api2;

import android.content.Context;

public class SetupHelper {

	public static void init(Context context, String userId) {
	}

}
