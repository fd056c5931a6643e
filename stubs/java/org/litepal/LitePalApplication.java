/*
 * Stand-in for LitePal 1.x (org.litepal, not served by any registry): holds the Context the
 * stand-in ORM opens its database with. Set it by naming this class (or a subclass) as the
 * application, or by calling initialize(Context) before the first DataSupport call.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	public static void initialize(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		if (sContext == null) {
			throw new IllegalStateException(
					"LitePal has no context: call LitePalApplication.initialize(context) first");
		}
		return sContext;
	}
}
