// Stand-in for the ad network's error model (com.chartboost.sdk): the error kinds its callbacks report.
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBClickError { URI_INVALID, URI_UNRECOGNIZED, AGE_GATE_FAILURE, NO_HOST_ACTIVITY, INTERNAL }
	public enum CBImpressionError { INTERNAL, NO_AD_FOUND, NETWORK_FAILURE, TOO_MANY_CONNECTIONS, WRONG_ORIENTATION, FIRST_SESSION_INTERSTITIALS_DISABLED }
}
