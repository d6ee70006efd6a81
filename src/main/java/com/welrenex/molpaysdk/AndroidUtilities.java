/*
 * Converts dp sizes to pixels using the screen density, and maps a fixed set of named colours to
 * ARGB ints for views built in code. Loading the class runs the density lookup, so the first call
 * to either method needs WelreNexActivity's context to be ready.
 */
package com.welrenex.molpaysdk;

import android.graphics.Color;

public class AndroidUtilities {

	public static float density = 1;

	static{
		// Reads the density once at class load, so WelreNexActivity.getContext() must already return
		// a live context before any member here is first used.
		density = WelreNexActivity.getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Rounds up, so any positive value yields at least one pixel; at density 1.5, dp(3) gives
	 * ceil(4.5) = 5, and dp(-3) gives ceil(-4.5) = -4.
	 */
	public static int dp(float value) {
		if (value == 0) {
			return 0;
		}
		return (int)Math.ceil(density * value);
	}

	public static int getColor(Colors color){
		int retColor;
		switch (color) {
		case BLACK:
			retColor = Color.parseColor("#FF000000");
			break;
		case WHITE:
			retColor = Color.parseColor("#FFFFFFFF");
			break;
		case GREY_SEMI_TRANSPARENT:
			retColor = Color.parseColor("#66AAAAAA");
			break;
		case GREY:
			retColor = Color.parseColor("#FFAAAAAA");
			break;
		case GREY_DARK:
			retColor = Color.parseColor("#FF626262");
			break;
		case PURPLE:
			retColor = Color.parseColor("#FF7D107C");
			break;
		case PURPLE_LIGHT:
			retColor = Color.parseColor("#FFA83BA4");
			break;
		case BLUE_LIGHT:
			retColor = Color.parseColor("#FFC5DDEB");
			break;
		case RED:
			retColor = Color.parseColor("#FFCC0000");
			break;
		case BLUE:
			retColor = Color.parseColor("#FF009CDE");
			break;
		case TRANSPARENT:
			retColor = Color.parseColor("#00000000");
			break;
		// A Colors constant with no case of its own falls back to opaque black.
		default:
			retColor = Color.parseColor("#FF000000");
			break;
		}
		return retColor;
	}
	public enum Colors {
		BLACK,
		WHITE,
		GREY_SEMI_TRANSPARENT,
		GREY,
		GREY_DARK,
		PURPLE,
		PURPLE_LIGHT,
		BLUE_LIGHT,
		RED,
		BLUE,
		TRANSPARENT;
	}
}
