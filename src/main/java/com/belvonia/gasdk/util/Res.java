/*
 * Resolves resource ids by name and type within the application's package, so callers can refer to
 * layouts, views, animations and styles as strings. Each method returns 0 when no resource of that
 * name and type exists.
 */
package com.belvonia.gasdk.util;

import android.content.Context;

public class Res {
	private Context sContext = null;

	public Res(Context context) {
		// Only the application context is kept, so the passed-in Activity is not retained here.
		sContext = context.getApplicationContext();
	}

	public int id(String resName) {
		return sContext.getResources().getIdentifier(resName, "id",
				sContext.getPackageName());
	}

	public int color(String resName) {
		return sContext.getResources().getIdentifier(resName, "color",
				sContext.getPackageName());
	}

	public int anim(String resName) {
		return sContext.getResources().getIdentifier(resName, "anim",
				sContext.getPackageName());
	}

	public int layout(String resName) {
		return sContext.getResources().getIdentifier(resName, "layout",
				sContext.getPackageName());
	}

	public int drawable(String resName) {
		return sContext.getResources().getIdentifier(resName, "drawable",
				sContext.getPackageName());
	}

	public int string(String resName) {
		return sContext.getResources().getIdentifier(resName, "string",
				sContext.getPackageName());
	}

	public int raw(String resName) {
		return sContext.getResources().getIdentifier(resName, "raw",
				sContext.getPackageName());
	}

	public int style(String resName) {
		return sContext.getResources().getIdentifier(resName, "style",
				sContext.getPackageName());
	}
}
