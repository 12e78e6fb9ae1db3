package com.drabevex.reward.rewardtdp;

import android.content.Context;

/** Set while the free-coin video view is open. */
public class Variable_static {
	public static Context De_View_vedio = null;
}
