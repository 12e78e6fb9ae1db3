/*
 * Shows a portrait screen that lists reward entries in an expandable list, built from a JSON reply
 * that RewardFuntion fetches and returns through a CallBackRewardList. The callback is registered
 * before the first getList call. prepareListData then turns each reply into group headers and a
 * map from header name to ValueNews children, and binds a ListAllFreeCoin adapter. Tapping a
 * child, or in video mode the first listed event type "1" entry, replaces a fragment container
 * with GetFreeCoin and hides the list until back is pressed. Static fields in DetechClass and
 * Variable_static carry video state across back presses and restarts, and onStart reloads the list
 * once a pending package is found installed.
 */
package com.drabevex.reward.rewardtdp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.drabevex.api.reward.ApiRewardCenter;
import com.drabevex.callback.CallBackRewardList;
import com.drabevex.callback.RewardCenterActionUpDateListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FreeCoin extends Activity {
    /**
     * Same object as this; the action-update listener uses it to remove saved preferences.
     */
    private Context mContext;
    ListAllFreeCoin listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    private String TAG = "<-----------Downloadget-------------->";
    ApiRewardCenter apiRewardCenter;
    private List<String> groupNewsList = new ArrayList<String>();
    private Map<String, List<ValueNews>> newsCollection;
    /**
     * childNewsList1 collects event type "1" entries, childNewsList3 is the list for the current
     * type "3" header, and childNewsList holds whichever list was last stored in newsCollection.
     */
    private List<ValueNews> childNewsList, childNewsList1, childNewsList2, childNewsList3;
    private int progressStatus = 0;
    private Handler handler = new Handler();
    private ProgressBar progressBar;
    /**
     * idxBanner and event_typeBanner keep the idx and event type of the last tapped child.
     */
    private String idxBanner, idxBanner_hightlightl, event_typeBanner, event_typeBanner_hightlightl;
    boolean app_installed;
    private RewardFuntion rewardFuntion;
    private String mode;
    /**
     * Static, so the playback position saved by onBackPressed outlives this activity instance.
     */
    static int time_video;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(R.layout.activity_downlaod);
        rewardFuntion = new RewardFuntion(this);


        mContext = this;
        widget();
        // prepareListData calls equalsIgnoreCase on mode, so every launch must supply the "keys"
        // extra.
        mode = getIntent().getStringExtra("keys");
        apiRewardCenter = new ApiRewardCenter(FreeCoin.this);
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        // The callback must be set before getList below, or the reply has no route into
        // prepareListData.
        rewardListEven();
        rewardFuntion.getList();
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter exists only after a load, so a tap can only reach here once
                // prepareListData has run.
                ValueNews newsHeader = (ValueNews) listAdapter.getChild(groupPosition, childPosition);
                idxBanner = newsHeader.getidx();
                event_typeBanner = newsHeader.getNewType();
                startClick(idxBanner, event_typeBanner);
                return false;
            }

        });


        SetActionBar();
    }

    /**
     * Opens GetFreeCoin for one entry in fragment_container2 and hides the list behind it.
     */
    private void startClick(String sidxBanner, String sevent_typeBanner) {
        GetFreeCoin oneFragment = new GetFreeCoin(sidxBanner, sevent_typeBanner);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container2, oneFragment);
        // With the transaction on the back stack, back removes the fragment, and onBackPressed
        // shows the list again.
        transaction.addToBackStack(null);
        transaction.commit();
        expListView.setVisibility(View.GONE);
    }

    private void prepareListData(String response) {
        String idx = null;
        String newType = null;
        // Each reply gets a fresh LinkedHashMap, so keys keep the order in which type names first
        // appear.
        newsCollection = new LinkedHashMap<String, List<ValueNews>>();
        groupNewsList.clear();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            JSONObject jason_res = jsonObject.getJSONObject("response");
            String result = jason_res.getString("result");
            // Only a reply whose response.result is "true" is read; otherwise the map stays empty
            // and the progress bar stays visible.
            if (result.equalsIgnoreCase("true")) {

                final JSONArray data = jsonObject.getJSONArray("data");
                childNewsList1 = new ArrayList<ValueNews>();
                childNewsList2 = new ArrayList<ValueNews>();

                for (int i = 0; i < data.length(); i++) {
                    final String reward_display_type = data.getJSONObject(i).getString("reward_display_type");
                    // Entries with reward_display_type "0" are skipped before newType is set, so
                    // they touch neither the headers nor idx and newType.
                    if (reward_display_type.equalsIgnoreCase("0")) {
                        continue;
                    }
                    newType = data.getJSONObject(i).getString("event_type");
                    final String newTypeName = data.getJSONObject(i).getString("event_type_name");
                    if (newType.equalsIgnoreCase("3")) {
                        // groupNewsList is a field, cleared at each load. The contains check stops
                        // a second entry of the same type name from adding its header twice, and
                        // it keeps headers in first-seen order.
                        if (groupNewsList.size() == 0) {
                            groupNewsList.add(newTypeName);
                        } else {
                            if (groupNewsList.contains(newTypeName) == false) {
                                groupNewsList.add(newTypeName);
                            }
                        }
                    }
                    String interval_cnt;
                    if (newType.equalsIgnoreCase("1")) {
                        idx = data.getJSONObject(i).getString("idx");
                        final String name = data.getJSONObject(i).getString("name");
                        final String detail = data.getJSONObject(i).getString("detail");
                        final String thumbnail_img = data.getJSONObject(i).getString("thumbnail_img");
                        final String reward_display = data.getJSONObject(i).getString("reward_display");
                        final String linkDowload = data.getJSONObject(i).getString("next_url_1");
                        final String packetname = data.getJSONObject(i).getString("next_url_2");
                        interval_cnt = data.getJSONObject(i).getString("interval_cnt");
                        String evenType = data.getJSONObject(i).getString("event_type");
                        final String rewardStatus = data.getJSONObject(i).getString("reward_status");
                        final String allowappexists = data.getJSONObject(i).getString("allowappexists");
                        // In video mode the loop stops at the first type "1" entry and leaves idx
                        // and newType pointing at it. For example, with data [type "3" named "A",
                        // type "1" idx "7"], the loop ends on the second entry with idx "7" and
                        // newType "1", which the video branch below opens.
                        if (mode.equalsIgnoreCase("video")){
                            break;
                        }
                        childNewsList1.add(new ValueNews(newType, newTypeName, idx, name, detail, thumbnail_img, reward_display, linkDowload, packetname, interval_cnt, evenType, rewardStatus, allowappexists));
                        childNewsList = childNewsList1;
                    } else if (newType.equalsIgnoreCase("3")) {
                        idx = data.getJSONObject(i).getString("idx");
                        final String name = data.getJSONObject(i).getString("name");
                        final String detail = data.getJSONObject(i).getString("detail");
                        final String thumbnail_img = data.getJSONObject(i).getString("thumbnail_img");
                        final String reward_display = data.getJSONObject(i).getString("reward_display");
                        final String linkDowload = data.getJSONObject(i).getString("next_url_1");
                        final String packetname = data.getJSONObject(i).getString("next_url_2");
                        interval_cnt = data.getJSONObject(i).getString("interval_cnt");
                        String evenType = data.getJSONObject(i).getString("event_type");
                        final String rewardStatus = data.getJSONObject(i).getString("reward_status");
                        final String allowappexists = data.getJSONObject(i).getString("allowappexists");
                        // Type "3" children are grouped by type name, so two entries named "A" end
                        // up in one list under header "A".
                        childNewsList3 = newsCollection.containsKey(newTypeName) ? newsCollection.get(newTypeName) : new ArrayList<ValueNews>();
                        childNewsList3.add(new ValueNews(newType, newTypeName, idx, name, detail, thumbnail_img, reward_display, linkDowload, packetname, interval_cnt, evenType, rewardStatus, allowappexists));
                        childNewsList = childNewsList3;
                    }
                    // Keyed by type name, so a later entry with the same name replaces the stored
                    // list reference.
                    newsCollection.put(newTypeName, childNewsList);
                }


                progressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is built even after a JSONException, using whatever was parsed before the
        // failure.
        listAdapter = new ListAllFreeCoin(this, groupNewsList, newsCollection);
        expListView.setAdapter(listAdapter);
        expListView.setGroupIndicator( null );
        listAdapter.notifyDataSetChanged();
        if (!mode.equalsIgnoreCase("video")) {
            // Outside video mode, every header starts expanded.
            for (int i = 0; i < groupNewsList.size(); i++) {
                expListView.expandGroup(i);
            }
        }else {
            // The fragment is opened only for a video entry and when no video view is already
            // recorded in DetechClass.
            if (DetechClass.classVideoView==null && "1".equals(newType)){
                // newType can only be "1" here when the loop broke on a type "1" entry, so this
                // opens that entry's fragment.
                startClick(idx,newType);
            }
        }
    }

    private void widget() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

    }


    private void rewardListEven() {
        rewardFuntion.setCallBackRewardList(new CallBackRewardList() {
            @Override
            public void onSuccess(String respone) {
                prepareListData(respone);
            }

            @Override
            public void onFail(String respone) {

            }
        });

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case maps to false. The result is also kept in app_installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onBackPressed() {
        // A non-null De_View_vedio means a video view is showing. Back clears it and restores the
        // action bar instead of restoring the list.
        if (Variable_static.De_View_vedio != null) {
            Variable_static.De_View_vedio = null;
            getActionBar().show();
            if (DetechClass.classVideoView!=null){
                DetechClass.classVideoView_open_back = getApplication();
                DetechClass.classVideoView = null;
                // Saves the playback position into the static time_video before the video view
                // reference is dropped.
                time_video = VideoView_FreeCoin.videoView.getCurrentPosition();
            }
        }else {
            // Shows the list that startClick hid.
            expListView.setVisibility(View.VISIBLE);
        }
        // The superclass then pops the fragment back stack, or finishes the activity when the
        // stack is empty.
        super.onBackPressed();
    }


    @Override
    protected void onStart() {
        // A saved "idxCheck" value marks an install check that is still waiting; "getidpackname"
        // holds the package to test.
        String checkInstall = Utility.loadSavedPreferences(getApplicationContext(), "idxCheck");
        if (checkInstall != null) {
            String idpackname = Utility.loadSavedPreferences(FreeCoin.this, "getidpackname");
            if (appInstalledOrNot(idpackname.trim())) {
                Utility.removeSavedPreferences(getApplicationContext(), "idxCheck");
                // The list is reloaded after a detected install; prepareListData rebuilds the
                // headers from the new reply.
                rewardFuntion.getList();
            }
        }


        if (DetechClass.classVideoView_open != null) {
            Utility.loadSavedPreferences(getApplicationContext(), "getretcodeVideo");
            Utility.loadSavedPreferences(getApplicationContext(), "evenType");
            // Clearing the marker makes this block run once for each time classVideoView_open is
            // set.
            DetechClass.classVideoView_open = null;
        }


        super.onStart();
    }


    /**
     * Only registers a listener; the update request itself has to be sent through apiRewardCenter
     * for onSuccess to fire.
     */
    private void callActionUpdate() {
        apiRewardCenter.setCallBackRewardCenterActionUpDate(new RewardCenterActionUpDateListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonresponse = jsonObject.getJSONObject("response");
                    final String result = jsonresponse.getString("result");
                    if (result.equalsIgnoreCase("true")) {
                        // On a "true" result, the saved video return code and event id are
                        // dropped, and classUpDate is reset.
                        Utility.removeSavedPreferences(mContext, "getretcodeVideo");
                        Utility.removeSavedPreferences(mContext, "evenId");
                        DetechClass.classUpDate = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void SetActionBar() {
        // Show a custom layout in place of the default action bar content
        ActionBar actionBar = getActionBar();
        // Hides the home, title and logo parts so that only the custom view set below is shown.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setCustomView(R.layout.actionbar);

        actionBar.setDisplayShowCustomEnabled(true);

    }
}
