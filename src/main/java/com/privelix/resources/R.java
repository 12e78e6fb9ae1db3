package com.privelix.resources;

public final class R {

	public static final class drawable {
		public static final int weibosdk_dialog_bg=0x7f020082;
		public static final int close_icon=0x7f020026;
	}
	public static final class layout {
		public static final int wydmediaplayer=0x7f03002e;
	}
	public static final class id {
		public static final int surface=0x7f0b0125;
		public static final int skipBtn=0x7f0b0126;
	}
	public static final class dimen{
		public static final int weibosdk_dialog_left_margin=0x7f070019;
		public static final int weibosdk_dialog_top_margin=0x7f07001a;
		public static final int weibosdk_dialog_right_margin=0x7f07001b;
		public static final int weibosdk_dialog_bottom_margin=0x7f07001c;
	}
}
