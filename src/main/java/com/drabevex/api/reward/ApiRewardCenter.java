/*
 * Builds reward-center addresses from the user's uid (TDPGlobal.UID, which ApiAuthen sets on
 * sign-in) and the app id. It sends them through ConnectAPI with this object as listener. Each
 * answer goes, unparsed, to the listener kept for its request code. Listeners are read when the
 * answer comes, so set them before the call; an unset one means the answer is dropped.
 */
package com.drabevex.api.reward;

import android.content.Context;

import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.callback.RewardCenterActionInsertListener;
import com.drabevex.callback.RewardCenterActionInsertVideoListener;
import com.drabevex.callback.RewardCenterActionUpDateListener;
import com.drabevex.callback.RewardCenterActionUpDateVideoListener;
import com.drabevex.callback.RewardCenterDetailListener;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.variable.TDPGlobal;

/** Reward center calls of the platform; each answer goes to the listener set for it on this instance. */
public class ApiRewardCenter implements OnConnectAPIListener {
	/**
	 * Package-visible so ApiAdsNetwork builds its address on the same base. Every path in this
	 * class is appended to it.
	 */
	static final String URL = "http://api.platform.example/RewardCenter/";
	/**
	 * getEvenFreeCoin and getDetailList both use DETAIL, so one listener receives both lists and
	 * must tell them apart by content.
	 */
	static final int DETAIL = 1, INSERT = 2, INSERT_VIDEO = 3, UPDATE = 4, UPDATE_VIDEO = 5;
	private final Context context;
	private RewardCenterDetailListener detailListener;
	private RewardCenterActionInsertListener insertListener;
	private RewardCenterActionInsertVideoListener insertVideoListener;
	private RewardCenterActionUpDateListener upDateListener;
	private RewardCenterActionUpDateVideoListener upDateVideoListener;

	public ApiRewardCenter(Context context) {
		this.context = context;
	}

	public void setCallBackRewardCenterDetail(RewardCenterDetailListener listener) { detailListener = listener; }
	public void setCallBackRewardCenterActionInsert(RewardCenterActionInsertListener listener) { insertListener = listener; }
	public void setCallBackRewardCenterActionInsertVideo(RewardCenterActionInsertVideoListener listener) { insertVideoListener = listener; }
	public void setCallBackRewardCenterActionUpDate(RewardCenterActionUpDateListener listener) { upDateListener = listener; }
	public void setCallBackRewardCenterActionUpDateVideo(RewardCenterActionUpDateVideoListener listener) { upDateVideoListener = listener; }

	/** The user's free-coin events (all types). */
	public void getEvenFreeCoin() {
		// Call this after sign-in, because the query carries whatever TDPGlobal.UID holds at the
		// time.
		send("getEvenFreeCoin?uid=" + TDPGlobal.UID + "&appid=" + TDPGlobal.APP_ID, DETAIL);
	}

	/** One event by idx and event type. */
	public void getDetailList(String idx, String even_type) {
		send("getDetailList?uid=" + TDPGlobal.UID + "&appid=" + TDPGlobal.APP_ID + "&idx=" + idx + "&event_type=" + even_type, DETAIL);
	}

	public void getActionInsert(String idx, String even_type, String interval_cnt) {
		// Arguments are joined into the query as given, with no URL encoding, so they must already
		// be URL-safe.
		send("actionInsert?uid=" + TDPGlobal.UID + "&idx=" + idx + "&event_type=" + even_type + "&interval_cnt=" + interval_cnt, INSERT);
	}

	public void getActionInsertVideo(String idx) {
		send("actionInsertVideo?uid=" + TDPGlobal.UID + "&idx=" + idx, INSERT_VIDEO);
	}

	/** Claims the reward of an action (retcode). */
	public void getActionUpdate(String retcode) {
		send("actionUpdate?uid=" + TDPGlobal.UID + "&retcode=" + retcode, UPDATE);
	}

	/** Reports the watched time (ms) of a video action. */
	public void getActionUpdateVideo(String retcode, long watched) {
		// watched goes out as a decimal count of milliseconds, for example 30500 for 30.5 s.
		send("actionUpdateVideo?uid=" + TDPGlobal.UID + "&retcode=" + retcode + "&watched=" + watched, UPDATE_VIDEO);
	}

	private void send(String path, int requestCode) {
		// Every reward call passes a null body, so all parameters travel in the query string.
		new ConnectAPI(URL + path, null, requestCode, this, context).startExecute();
	}

	@Override
	public void onSuccess(int requestCode, String response) {
		// Answers go out as raw text, together with the request code. Checking the envelope's
		// result is up to the listener.
		if (requestCode == DETAIL && detailListener != null) detailListener.onSuccess(requestCode, response);
		else if (requestCode == INSERT && insertListener != null) insertListener.onSuccess(requestCode, response);
		else if (requestCode == INSERT_VIDEO && insertVideoListener != null) insertVideoListener.onSuccess(requestCode, response);
		else if (requestCode == UPDATE && upDateListener != null) upDateListener.onSuccess(requestCode, response);
		else if (requestCode == UPDATE_VIDEO && upDateVideoListener != null) upDateVideoListener.onSuccess(requestCode, response);
	}

	@Override
	public void onFail(int requestCode, String msgError) {
		// Only DETAIL and UPDATE_VIDEO failures reach a listener, and the video-update listener
		// gets no message. Failed insert, insert-video and update calls are not reported.
		if (requestCode == DETAIL && detailListener != null) detailListener.onFail(requestCode, msgError);
		else if (requestCode == UPDATE_VIDEO && upDateVideoListener != null) upDateVideoListener.onFail();
	}
}
