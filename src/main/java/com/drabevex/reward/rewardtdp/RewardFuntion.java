/*
 * Runs the reward center requests through a single ApiRewardCenter. Each public method first sets
 * that client's listener for one kind of answer, then sends the request, so a later call of the
 * same kind replaces the earlier listener. List answers pass to the optional CallBackRewardList.
 * Action answers are parsed here: an insert saves its retcode to preferences, and a claim shows
 * the reward in a dialog.
 */
package com.drabevex.reward.rewardtdp;

import android.content.Context;

import com.drabevex.api.reward.ApiRewardCenter;
import com.drabevex.callback.CallBackRewardList;
import com.drabevex.callback.RewardCenterActionInsertListener;
import com.drabevex.callback.RewardCenterActionUpDateListener;
import com.drabevex.callback.RewardCenterDetailListener;
import com.drabevex.utility.Utility;

import org.json.JSONObject;

/** Reward list and action calls shared by the free-coin screens. */
public class RewardFuntion {
	private final Context context;
	private final ApiRewardCenter apiRewardCenter;
	/**
	 * May be unset; the list listener checks for null and then drops the answer.
	 */
	private CallBackRewardList callBackRewardList;

	public RewardFuntion(Context context) {
		this.context = context;
		apiRewardCenter = new ApiRewardCenter(context);
	}

	public void setCallBackRewardList(CallBackRewardList callBackRewardList) {
		this.callBackRewardList = callBackRewardList;
	}

	public void getList() {
		// The listener is set before getEvenFreeCoin sends the request, so the request's answer
		// reaches this listener.
		apiRewardCenter.setCallBackRewardCenterDetail(new RewardCenterDetailListener() {
			@Override
			public void onSuccess(int requestCode, String response) {
				if (callBackRewardList != null) callBackRewardList.onSuccess(response);
			}

			@Override
			public void onFail(int requestCode, String msgError) {
				if (callBackRewardList != null) callBackRewardList.onFail(msgError);
			}
		});
		apiRewardCenter.getEvenFreeCoin();
	}

	/** Starts an action; its retcode is saved as "getretcodeView" for a video ("1") or "getretcode". */
	public void actionInsert(String idx, String even_type, String interval_cnt, final String newType) {
		apiRewardCenter.setCallBackRewardCenterActionInsert(new RewardCenterActionInsertListener() {
			@Override
			public void onSuccess(int requestCode, String response) {
				// The answer must look like
				// {"response":{"result":"true"},"data":[{"retcode":...}]}; any other result saves
				// nothing. A parse error is printed and skipped, so the caller hears of no
				// failure.
				try {
					JSONObject json = new JSONObject(response);
					if (json.getJSONObject("response").getString("result").equalsIgnoreCase("true")) {
						String retcode = json.getJSONArray("data").getJSONObject(0).getString("retcode");
						// newType "1" stores under "getretcodeView"; any other value, for example
						// "2", stores under "getretcode" and replaces the one saved earlier.
						Utility.savePreferences(context, newType.equals("1") ? "getretcodeView" : "getretcode", retcode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		apiRewardCenter.getActionInsert(idx, even_type, interval_cnt);
	}

	/** Claims the reward of an action; for a package (type 2) the saved install retcode is claimed. */
	public void actionUpdate(String idx, int type, final Context dialogContext) {
		apiRewardCenter.setCallBackRewardCenterActionUpDate(new RewardCenterActionUpDateListener() {
			@Override
			public void onSuccess(int requestCode, String response) {
				try {
					JSONObject json = new JSONObject(response);
					// When dialogContext is null, or the result is not "true" (compared ignoring
					// case), the claim is sent but nothing is shown.
					if (dialogContext != null && json.getJSONObject("response").getString("result").equalsIgnoreCase("true")) {
						// The message is built from the first data entry, so a reward_display of
						// "50 coins" shows "You get 50 coins".
						Utility.showDialog(dialogContext, "You get " + json.getJSONArray("data").getJSONObject(0).getString("reward_display"), "Reward Center", "OK");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Type 2 sends the retcode that the last non-video actionInsert saved, not idx; every
		// other type sends idx.
		apiRewardCenter.getActionUpdate(type == 2 ? Utility.loadSavedPreferences(context, "getretcode") : idx);
	}
}
