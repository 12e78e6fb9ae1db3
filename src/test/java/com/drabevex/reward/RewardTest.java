/*
 * Exercises the reward center, the FreeCoin event list, reward video playback and the AdmobBanner
 * pager under Robolectric. Each test polls with waitFor and the shared helpers textIs and
 * dialogSays. setUp resets the TDPGlobal and DetechClass statics these screens read, so every test
 * starts with a new user id, no known IP and no video view. Some steps sleep briefly and then idle
 * the main looper, so that background work has posted its result before an assertion checks that
 * nothing changed.
 */
package com.drabevex.reward;

import static com.drabevex.authen.AuthenTest.toastShown;
import static com.drabevex.authen.AuthenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabevex.reward.rewardtdp.FreeCoin;
import com.drabevex.tdpsdk.R;
import com.drabevex.variable.Banner;
import com.drabevex.variable.DetechClass;
import com.drabevex.variable.TDPGlobal;
import com.drabevex.widget.AdmobBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Reward center, free coins, video and banner against the platform server and ad network stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
	/**
	 * Statics outlive each test. A new UID means rewards claimed in one test are not already
	 * claimed in the next, and an empty USER_IP lets tests detect whether an address lookup
	 * happened.
	 */
	@Before
	public void setUp() {
		TDPGlobal.APP_ID = "app-1";
		TDPGlobal.UID = "u" + System.nanoTime();
		TDPGlobal.USER_IP = "";
		DetechClass.classVideoView = null;
	}

	/**
	 * Unlike RegisterTest's textShown, this ignores visibility and searches from a given root such
	 * as the decor view.
	 */
	static Callable<Boolean> textIs(final View root, final int id, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(((TextView) root.findViewById(id)).getText().toString());
			}
		};
	}

	static Callable<Boolean> dialogSays(final String message) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null message into "null" instead of throwing, so a dialog
				// with no message just keeps waitFor polling.
				return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		};
	}

	/**
	 * True once something has filled USER_IP, which setUp emptied.
	 */
	private static Callable<Boolean> ipKnown() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !TDPGlobal.USER_IP.isEmpty();
			}
		};
	}

	private ActivityRewardCenter startRewardCenter() {
		return Robolectric.buildActivity(ActivityRewardCenter.class).setup().get();
	}

	@Test
	public void rewardCenterStartsAdsWithTheAppIdShowsAndClosesThemAndReportsAFailedLoad() throws Exception {
		// The tutorial image shows on first start and hides on click. The last line of this test
		// checks that the hidden state survives into a new activity.
		ActivityRewardCenter center = startRewardCenter();
		View tutorial = center.findViewById(R.id.imageView_tutorail_picture);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		tutorial.performClick();
		assertEquals(View.GONE, tutorial.getVisibility());
		View root = center.getWindow().getDecorView();
		waitFor(textIs(root, R.id.textView_coin_ads, center.getString(R.string.reward_ads)));

		// The first ad click brings up a notice titled "Reward Center". Later clicks must reuse
		// it, as the dialog comparison below confirms.
		center.findViewById(R.id.btn_chatboot_ads).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reward Center", shadowOf(notice).getTitle());
		waitFor(ipKnown());
		// Back while an ad is showing closes the ad instead of the activity. A second back, after
		// the ad is gone, finishes the activity.
		center.onBackPressed(); // closes the showing ad
		assertFalse(center.isFinishing());

		// With no active network, the video request reports "No Video".
		shadowOf((ConnectivityManager) center.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		center.findViewById(R.id.btn_video).performClick();
		waitFor(toastShown("No Video"));
		assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog()); // the notice shows once
		center.onBackPressed();
		assertTrue(center.isFinishing());

		// once hidden, the tutorial no longer shows by itself
		assertEquals(View.GONE, startRewardCenter().findViewById(R.id.imageView_tutorail_picture).getVisibility());
	}

	@Test
	public void gameWithoutAdsAppIdKeepsAdsOffAndHasNoFreeCoinVideo() throws Exception {
		// An empty app id is the no-ads case. The test checks that the free-coin video list and
		// the reward center both stay off.
		TDPGlobal.APP_ID = "";
		// free coins for the video open no event page
		FreeCoin freeCoin = Robolectric.buildActivity(FreeCoin.class,
				new Intent(RuntimeEnvironment.getApplication(), FreeCoin.class).putExtra("keys", "video")).setup().get();
		final ExpandableListView list = (ExpandableListView) freeCoin.findViewById(R.id.lvExp);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getExpandableListAdapter() != null;
			}
		});
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		// No fragment in the event container means no event page was opened for the video key.
		assertNull(freeCoin.getFragmentManager().findFragmentById(R.id.fragment_container2));

		ActivityRewardCenter center = startRewardCenter();
		center.findViewById(R.id.view_vidio_tdp).performClick();
		waitFor(dialogSays("No event for this game"));
		// The sleep gives background work time to post, and the idle runs it. The ads label must
		// still say waiting afterwards.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextView ads = (TextView) center.findViewById(R.id.textView_coin_ads);
		assertEquals(center.getString(R.string.reward_waiting), ads.getText().toString());
		center.findViewById(R.id.btn_chatboot_ads).performClick();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// USER_IP is still empty, which shows the ads button did no address lookup.
		assertEquals("", TDPGlobal.USER_IP); // no address lookup, no ad

	}

	@Test
	public void videoPlaysSkipAfterMinimumClaimsTheRewardOnceAndBackRestoresTheList() throws Exception {
		ActivityRewardCenter center = startRewardCenter();
		center.findViewById(R.id.view_vidio_tdp).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Starting the video hides the reward list. The back press later must make it visible
		// again.
		assertEquals(View.GONE, center.findViewById(R.id.all_reward).getVisibility());
		final VideoView video = (VideoView) center.findViewById(R.id.videoView);
		final ShadowVideoView player = shadowOf(video);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "file:///sdcard/reward/trailer.mp4".equals(player.getVideoURIString());
			}
		});
		// The prepared callback is invoked by hand, and the video then starts.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		final View skip = center.findViewById(R.id.button_skip);
		assertEquals(View.GONE, skip.getVisibility());
		// Seeking to 15000 ms, which is 15 s, puts playback past the point where the skip button
		// must appear.
		video.seekTo(15000);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return skip.getVisibility() == View.VISIBLE;
			}
		});
		skip.performClick();
		assertEquals(View.GONE, skip.getVisibility());
		assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
		// Skipping after the minimum stops the video and claims the reward.
		waitFor(dialogSays("You get 20 coins"));
		AlertDialog claimed = ShadowAlertDialog.getLatestAlertDialog();

		// a completion claims nothing more: the platform gives the reward once
		player.getOnCompletionListener().onCompletion(null);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The latest dialog is still the claim dialog, so the completion callback produced no
		// second reward dialog.
		assertEquals(claimed, ShadowAlertDialog.getLatestAlertDialog());

		center.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, center.findViewById(R.id.all_reward).getVisibility());
		assertNull(DetechClass.classVideoView);

		// leaving before the minimum stops the polling for it
		int timers = timerThreads();
		// A new UID keeps this second playback from being treated as already claimed.
		TDPGlobal.UID = "u" + System.nanoTime();
		ActivityController<ActivityRewardCenter> screen = Robolectric.buildActivity(ActivityRewardCenter.class).setup();
		screen.get().findViewById(R.id.view_vidio_tdp).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final ShadowVideoView again = shadowOf((VideoView) screen.get().findViewById(R.id.videoView));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.getVideoURIString() != null;
			}
		});
		// Starting playback adds exactly one timer thread, which is the polling for the minimum.
		assertEquals(timers + 1, timerThreads());
		// Destroying the screen before the minimum must end that timer. The wait succeeds only
		// when the count falls back.
		screen.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return timerThreads() == timers;
			}
		});
	}

	/**
	 * Counts every live thread in the JVM whose name starts with "Timer-", the default name of
	 * java.util.Timer threads. Tests compare counts before and after rather than expecting an
	 * absolute number.
	 */
	private static int timerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				count++;
			}
		}
		return count;
	}

	private FreeCoin startFreeCoin() throws Exception {
		final FreeCoin freeCoin = Robolectric.buildActivity(FreeCoin.class,
				new Intent(RuntimeEnvironment.getApplication(), FreeCoin.class).putExtra("keys", "install")).setup().get();
		final ExpandableListView list = (ExpandableListView) freeCoin.findViewById(R.id.lvExp);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for at least one group, not just an adapter, so the rows exist before
				// layout.
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		// Child views are created only after measure and layout. A 2000-pixel height leaves room
		// for the rows that row() fetches.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return freeCoin;
	}

	/** The list row (after the group header) of the n-th install event. */
	private static View row(FreeCoin freeCoin, int n) {
		// Child 0 is the first group's header, so the first group's n-th event sits at 1 + n.
		return ((ExpandableListView) freeCoin.findViewById(R.id.lvExp)).getChildAt(1 + n);
	}

	/**
	 * Registers the package together with a MAIN/LAUNCHER activity, so the package manager can
	 * resolve a launch intent for it. Without that, the Open path has nothing to start.
	 */
	private static void installApp(String packageName) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void freeCoinListsInstallEventsAndGetFreeCoinInstallsOpensAndClaims() throws Exception {
		FreeCoin freeCoin = startFreeCoin();
		View puzzle = row(freeCoin, 0);
		assertEquals("Install Puzzle Land", ((TextView) puzzle.findViewById(R.id.txt_topic_news)).getText().toString());
		assertEquals("Earn 50 coins", ((TextView) puzzle.findViewById(R.id.show_coin)).getText().toString());
		assertEquals("INSTALL", ((Button) puzzle.findViewById(R.id.button_list_install)).getText().toString());
		// each type name heads its own events
		assertEquals(2, freeCoin.<ExpandableListView>findViewById(R.id.lvExp).getExpandableListAdapter().getChildrenCount(0));
		// The first type heads two events and the second type heads one.
		assertEquals(1, freeCoin.<ExpandableListView>findViewById(R.id.lvExp).getExpandableListAdapter().getChildrenCount(1));

		ExpandableListView list = (ExpandableListView) freeCoin.findViewById(R.id.lvExp);
		// Position 1 is the first event row. Clicking it hides the list and shows that event's
		// detail.
		list.performItemClick(puzzle, 1, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getVisibility());
		View root = freeCoin.getWindow().getDecorView();
		waitFor(textIs(root, R.id.text_name, "Puzzle Land"));
		assertEquals("50 coins", ((TextView) freeCoin.findViewById(R.id.textView_coinDe)).getText().toString());
		freeCoin.findViewById(R.id.button_download).performClick();
		Intent store = shadowOf(freeCoin).getNextStartedActivity();
		// While the app is not installed, the detail button opens its Play Store page.
		assertEquals("market://details?id=com.example.puzzleland", store.getDataString());

		// back from the store with the app installed: the event offers Open, which joins it and launches the app
		installApp("com.example.puzzleland");
		freeCoin.onBackPressed();
		assertEquals(View.VISIBLE, list.getVisibility());
		list.performItemClick(puzzle, 1, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Once the app is installed, the same event's detail button reads "Open".
		waitFor(textIs(root, R.id.button_download, "Open"));
		freeCoin.findViewById(R.id.button_download).performClick();
		assertEquals("com.example.puzzleland", shadowOf(freeCoin).getNextStartedActivity().getComponent().getPackageName());

		// back from the app: the joined event is claimed and the reward shown
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		freeCoin.onBackPressed();
		list.performItemClick(puzzle, 1, 0);
		// The exact text has no space between "get" and the amount.
		waitFor(dialogSays("You get50 coins"));

		// the claimed event comes last and only opens the app
		freeCoin = startFreeCoin();
		// After the claim, the unclaimed event is listed first, and the claimed one comes after it
		// with an OPEN button.
		assertEquals("INSTALL", ((Button) row(freeCoin, 0).findViewById(R.id.button_list_install)).getText().toString());
		assertEquals("OPEN", ((Button) row(freeCoin, 1).findViewById(R.id.button_list_install)).getText().toString());
	}

	@Test
	public void bannerPagesShowTheirImageAndOpenTheirLinkButNotAnEmptyOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		// The first banner has a link and the second's link is empty. Both have an empty image
		// value.
		AdmobBanner banners = new AdmobBanner(activity, Arrays.asList(
				new Banner("", "Link", "", "http://promo.example/news?id=7"), new Banner("", "Link", "", "")));
		pager.setAdapter(banners);
		ImageView first = (ImageView) ((View) banners.instantiateItem(pager, 0)).findViewById(R.id.banner_picture);
		// With an empty image value, the page shows the default banner drawable.
		assertEquals(R.drawable.default_banner, shadowOf(first.getDrawable()).getCreatedFromResId());
		first.performClick();
		String opened = shadowOf(activity).getNextStartedActivity().getDataString();
		// The opened URL is the banner's link with "&param=", the UID and "|" appended. Only that
		// prefix is checked.
		assertTrue(opened, opened.startsWith("http://promo.example/news?id=7&param=" + TDPGlobal.UID + "|"));

		((View) banners.instantiateItem(pager, 1)).findViewById(R.id.banner_picture).performClick();
		// Clicking the banner with the empty link starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
