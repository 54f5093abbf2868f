package com.belvirel.core.api;

/**
 * Wrapper class for accessing Belvirel-specific resources in an API, without
 * importing the entire app in which they are defined.
 */
public final class R {
	private R() {
	}

	/**
	 * Wrapper class for accessing Belvirel-specific dimension resources.
	 */
	public static final class dimen {
		private dimen() {
		}

		public static final int activity_vertical_margin = 2131165258;
	}

	/**
	 * Wrapper class for accessing Belvirel-specific color resources.
	 */
	public static final class color {
		private color() {
		}
		
		public static final int aqua = 2131099674;
		public static final int black = 2131099682;
		public static final int blue = 2131099684;
		public static final int gray = 2131099756;
		public static final int red = 2131099801;
		public static final int transparent = 2131099825;
		public static final int white = 2131099826;
	}

	/**
	 * Wrapper class for accessing Belvirel-specific drawable resources.
	 */
	public static final class drawable {
		private drawable() {
		}

		public static final int belvirel_watermark = 2130837591;
	}
	
}
