/*
 * A fragment that asks the reward API for a free-coin event and, when the first returned entry is
 * of type "1", records an action insert and plays the video from its next_url_1. It shows a skip
 * button once playback passes the event's minimum watch time. onCreateView registers the detail
 * listener and requests the event, and setData parses the reply and starts BackgroundAsyncTask.
 * That task's UI-thread step sets up the VideoView and a one-second polling timer. A skip click
 * and playback completion each register the update listener, then report the saved video index
 * with a position and call actionUpdate with the saved view index.
 */
package com.drabevex.reward.rewardtdp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabevex.api.reward.ApiRewardCenter;
import com.drabevex.callback.RewardCenterActionUpDateVideoListener;
import com.drabevex.callback.RewardCenterDetailListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(11)
public class VideoView_FreeCoin extends Fragment {

	ApiRewardCenter apiRewardCenter;
	View rootView;
	private Button buttonskip;
	/**
	 * Static, so each new onCreateView replaces the view that the timer, the listeners and the
	 * task read.
	 */
	static VideoView videoView;
	private String TAG = "<-----------VideoView_FreeCoin------------>";
	/**
	 * Minimum watch time in milliseconds, converted from the event's seconds in setData.
	 */
	private int minimum_action_ms;
	private String minimum_action_sec;
	private RewardFuntion rewardFuntion;
	private String reward_display;
	/**
	 * Polling timer that cancelProgressPolling cancels and sets to null; onDestroyView cancels it too.
	 */
	private Timer timer;
	/**
	 * The event's next_url_1, which onProgressUpdate reads back directly.
	 */
	String link;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getActionBar().hide();
		DetechClass.classVideoView = getActivity();
		Variable_static.De_View_vedio = getActivity();

		apiRewardCenter = new ApiRewardCenter(getActivity());
		this.rewardFuntion = new RewardFuntion(getActivity());
		rootView = inflater.inflate(R.layout.fragment_freecoin_videoview,
				container, false);
		videoView = (VideoView) rootView.findViewById(R.id.videoView);

		buttonskip = (Button) rootView.findViewById(R.id.button_skip);

		// Registers the detail listener before sending the request, so the reply reaches setData.
		getDetailListVdeo();

		buttonskip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both indexes come from preferences stored under these keys by code outside this
				// fragment.
				String video_idx = Utility.loadSavedPreferences(getActivity(),
						"getretcodeVideo");
				String view_idx = Utility.loadSavedPreferences(getActivity(),
						"getretcodeView");
				// The listener is set before the request so its reply is logged by
				// cllBackActionUpDate_Video.
				cllBackActionUpDate_Video();
				// A skip reports the current playback position in milliseconds, whereas completion
				// reports the full duration.
				apiRewardCenter.getActionUpdateVideo(video_idx,
						videoView.getCurrentPosition());
				rewardFuntion.actionUpdate(view_idx, 1, getActivity());
				// Reported once: the button hides and the video stops
				buttonskip.setVisibility(View.GONE);
				videoView.stopPlayback();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				long duration = videoView.getDuration();

				String view_idx = Utility.loadSavedPreferences(getActivity(),
						"getretcodeView");
				String video_idx = Utility.loadSavedPreferences(getActivity(),
						"getretcodeVideo");
				cllBackActionUpDate_Video();
				apiRewardCenter.getActionUpdateVideo(video_idx, duration);
				rewardFuntion.actionUpdate(view_idx, 1, getActivity());
				buttonskip.setVisibility(View.GONE);

			}
		});
		return rootView;
	}

	public void onBackPressed() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null)
			timer.cancel();
	}

	private void getDetailListVdeo() {
		callBackDetailList();
		apiRewardCenter.getEvenFreeCoin();
	}

	private void callBackDetailList() {

		apiRewardCenter
				.setCallBackRewardCenterDetail(new RewardCenterDetailListener() {

					@Override
					public void onSuccess(int requestCode, String response) {
						// onFail does nothing, so a failed request leaves the screen without a
						// video or a dialog.
						setData(response);
					}

					@Override
					public void onFail(int requestCode, String msgError) {

					}
				});
	}

	private void setData(String response) {
		Log.d(TAG, response);

		try {
			JSONObject jsonObject = new JSONObject(response);

			String result = jsonObject.getJSONObject("response").getString(
					"result");

			// Only a case-insensitive "true" is handled, and any other result leaves the screen
			// unchanged.
			if (result.equalsIgnoreCase("true")) {

				JSONArray data = jsonObject.getJSONArray("data");
				Log.d("ZZZZZZZZZZ", " L " + data.length());

				// Only the first entry is used, and an empty array shows the response's remark in
				// a dialog instead.
				if (data.length() > 0) {
					String event_type = data.getJSONObject(0).getString(
							"event_type");

					String reward_status = data.getJSONObject(0).getString(
							"reward_status");
					String display_flag = data.getJSONObject(0).getString(
							"display_flag");
					String allowappexists = data.getJSONObject(0).getString(
							"allowappexists");
					reward_display = data.getJSONObject(0).getString(
							"reward_display");

					TextView view = (TextView) rootView
							.findViewById(R.id.textView_videoresult);

					LinearLayout layout = (LinearLayout) rootView
							.findViewById(R.id.showvideoresult);

					String interval_cnt = data.getJSONObject(0).getString(
							"interval_cnt");

					// Any other event type reads these shared fields and then does nothing more.
					if (event_type.equalsIgnoreCase("1")) // video
					{
						String name = data.getJSONObject(0).getString("name");

						String thumbnail_img = data.getJSONObject(0).getString(
								"thumbnail_img");
						String long_desc = data.getJSONObject(0).getString(
								"long_desc");

						String next_url_2 = data.getJSONObject(0).getString(
								"next_url_2");
						String minimum_action_sec = data.getJSONObject(0).getString(
								"minimum_action_sec");

						// Turns seconds into milliseconds for the comparison in the timer, so "15"
						// becomes 15000.
						minimum_action_ms = Integer
								.parseInt(minimum_action_sec) * 1000;

						link = data.getJSONObject(0).getString("next_url_1");

						String idx = data.getJSONObject(0).getString("idx");

						// The action insert is sent before playback is set up, with "1" as its
						// last argument.
						rewardFuntion.actionInsert(idx, event_type, interval_cnt,"1");
						new BackgroundAsyncTask().execute(link);

					}

				} else {

					String remark = jsonObject.getJSONObject("response")
							.getString("remark");

					Utility.showDialog(getActivity(), remark, "Reward Center",
							"Back");

				}

			}

		} catch (JSONException e) {
			// A missing key or malformed JSON stops parsing at that point, and the error is only
			// printed.
			e.printStackTrace();
		}
	}

	private void cllBackActionUpDate_Video() {

		apiRewardCenter
				.setCallBackRewardCenterActionUpDateVideo(new RewardCenterActionUpDateVideoListener() {

					@Override
					public void onSuccess(int requestCode, String response) {
						Log.d(TAG, response);

					}

					@Override
					public void onFail() {
						Log.d(TAG, "FMX1");
					}
				});

	}

	private void showDialog() {
		// Shows the reward_display value from the most recently parsed event, and its button only
		// closes the dialog.
		new AlertDialog.Builder(getActivity())
				.setTitle("Reward Center")
				.setMessage("You get " + reward_display)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
	

	/**
	 * doInBackground only parses the URL, and the VideoView is set up in onProgressUpdate on the
	 * UI thread.
	 */
	public class BackgroundAsyncTask extends AsyncTask<String, Uri, Void> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Stays on screen until onPrepared dismisses it, though the user may cancel it
			// earlier.
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Loading, Please Wait...");
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				Uri uri = Uri.parse(params[0]);

				// Hands the parsed Uri to onProgressUpdate, which runs on the UI thread.
				publishProgress(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Uri... video) {
			try {

				MediaController mediaController = new MediaController(
						getActivity());
				mediaController.setAnchorView(videoView);
				mediaController.setMediaPlayer(videoView);
				// Reparses the link field rather than the published value, which comes from the
				// same string.
				Uri video1 = Uri.parse(link);
				videoView.setMediaController(null);
				videoView.setVideoURI(video1);
				videoView.requestFocus();
				// Playback starts and the loading dialog closes only after the media is prepared.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						videoView.start();
						dialog.dismiss();

					}
				});

				// Poll playback position and show the skip button once the minimum watch time is reached
				timer = new Timer();

				// Runs immediately and then every 1000 ms, and each tick posts the check to the UI
				// thread. With a minimum of 15000 ms, a tick at position 15200 shows the button
				// and stops polling, so the button can appear up to about a second after the
				// threshold.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {

						videoView.post(new Runnable() {

							@Override
							public void run() {

								if (videoView.getCurrentPosition() >= minimum_action_ms) {

									buttonskip.setVisibility(View.VISIBLE);
									cancelProgressPolling();
								}

							}
						});
					}
				}, 0, 1000);
			} catch (IllegalArgumentException e) {
				// Setup errors are only printed, which leaves the progress dialog showing.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Setting timer to null lets a later call skip cancel, so repeated calls do no harm.
		 */
		private void cancelProgressPolling() {
			if (timer != null)
				timer.cancel();

			timer = null;
		}

	}

}
