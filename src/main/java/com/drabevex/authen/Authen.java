/*
 * Runs the SDK's login screen as an activity, offering account sign-in, guest sign-in, Facebook
 * web sign-in, and register or forgot-password screens shown as fragments. Each sign-in path first
 * registers result callbacks on the shared ApiAuthen and only then starts authentication through
 * TDP.tdpAuthen.authen or authenWithCode, because results arrive through those callbacks. When a
 * profile arrives, a guest account goes through a server check and, if it passes, the PassAuthen
 * fragment; other profiles are forwarded with any collected account map and tokens, and the
 * activity finishes. State is shared through static fields in TDPGlobal and DetechClass and
 * through saved preferences, which onBackPressed reads to decide what the back key restores.
 */
package com.drabevex.authen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.api.ApiAuthen;
import com.drabevex.callback.AuthenButtonBack;
import com.drabevex.callback.OnCallBackPassAuthen;
import com.drabevex.callback.OnCallBackPassAuthen_AccountMapListener;
import com.drabevex.callback.OnCallBackPassAuthen_FacebookAccessToken;
import com.drabevex.callback.OnCallBackPassAuthen_Token;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.GetCacheDir;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class Authen extends Activity implements View.OnClickListener{
	EditText username,password;
	Button bt_sign_landscape,bt_sign,bt_guest,bt_fb;
	TextView bt_fg,bt_regis;
	/**
	 * email stays empty and is passed unchanged to every account login made from this screen.
	 */
	String user,pass,email = "";
	ConnectivityManager conMgr;
	/**
	 * Static reference to the running instance, used as the Context for the username and password
	 * cache writes in loginwithGG.
	 */
	static Context checkAuthenNative = null;
	LinearLayout linearLayout_allAuthun,text_guest,facebook_guest_all;
	ImageView logo1	,logo2;

	String appCode = null;
	String facebooklogin = null;
	String guestlogin = null;
	String ggpassport = null;
	/**
	 * Tap counter for showing the SDK version: hit_times is the count that must be reached,
	 * hit_latest_time is the start of the current window in milliseconds (0 when no window is
	 * open), and hit_time_interval is the window length in milliseconds.
	 */
	int hit_times = 7; 	
	int hit_counter = 0; 	
	long hit_latest_time = 0; 	
	int hit_time_interval = 3000;
	private UserProFile userProFile;
	private AccontMap accountMap;
	private String facebookToken;
	private String ggToken;
	private ApiAuthen apiAuthen;
	/**
	 * Holds the server's "isShow" value from the guest check, handed to PassAuthen.
	 */
	private String button_next_or_promote;
	private ProgressDialog progressDialog;
	/**
	 * Static, so a listener set through SetauthenWithAuthenCenter on one instance applies to every
	 * instance.
	 */
	static AuthenButtonBack authenButtonBack = null;
	
	private ValidateButtonAuthen validateButtonAuthen = null;
	
	/**
	 * Hides the title area (fullscreen flag below API 16, action bar otherwise), reads the three
	 * login-option extras from the launching intent, builds the UI, and registers this activity as
	 * TDPGlobal.checkauthen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT<16){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			if(getActionBar()!=null)
			{
				getActionBar().hide();
			}
		}


		apiAuthen = new ApiAuthen(this);
		checkAuthenNative = this;
		conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		facebooklogin = getIntent().getStringExtra("facebooklogin");
		guestlogin = getIntent().getStringExtra("guestlogin");
		ggpassport = getIntent().getStringExtra("ggpassport");
		setScreen();
		TDPGlobal.checkauthen = this; 
	}
	@Override
	public void onClick(View v) {
		// The branches compare against distinct ids, so at most one action runs per tap even
		// though the if/else chains are split.
		int id = v.getId();
		if (id == R.id.sing_lanscape)
		{
			// Both the landscape and portrait sign-in buttons require non-blank fields after
			// trimming; a field of only spaces counts as empty.
			if(username.getText().toString().trim().length()>0 
			&& password.getText().toString().trim().length()>0)
			{
				// LoadingDialog only shows a dialog when a network is connected, but the login
				// call below runs either way.
				LoadingDialog();
				loginwithGG();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please enter Usernames or Password", Toast.LENGTH_SHORT).show();
			}
		}
		else if (id == R.id.authen_gg)
		{
			if(username.getText().toString().trim().length()>0 
			&& password.getText().toString().trim().length()>0)
			{
				LoadingDialog();
				loginwithGG();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please enter Usernames or Password", Toast.LENGTH_SHORT).show();
			}
		}
		if (id == R.id.authen_guest)
		{
			LoadingDialog();
			// Clearing TOKEN_SAVED before a guest login means the profile callback treats the
			// "@gt" account as a first sign-in and runs the server check instead of finishing.
			TDPGlobal.TOKEN_SAVED = false;
			loginwithGuest();
		}
		else if (id == R.id.button_register)
		{
			// Register is reused for both screens; the "regisorforgot" argument ("rg" or "fg")
			// selects which one it shows, and the back stack entry lets the back key return here.
			linearLayout_allAuthun.setVisibility(View.GONE);
			Bundle bundle = new Bundle();
			bundle.putString("regisorforgot", "rg");
			Register fragInfo = new Register();
			fragInfo.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.mainLayout, fragInfo);
			transaction.addToBackStack(null);
			transaction.commit();
		}
		if (id == R.id.button_forgot)
		{
			linearLayout_allAuthun.setVisibility(View.GONE);
			Bundle bundle = new Bundle();
			bundle.putString("regisorforgot", "fg");	
			Register fragInfo = new Register();
			fragInfo.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.mainLayout, fragInfo);
			transaction.addToBackStack(null);
			transaction.commit();
		}
		else if (id == R.id.authen_facebook)
		{
			// Callbacks are registered before the web dialog opens, since its redirect starts
			// authentication through apiAuthen.
			callBackUserProfileForShowPass();
			AuthenFacebook();
		}
		// Repeated quick taps show the SDK version
		if (hit_latest_time == 0 )
            hit_latest_time = System.currentTimeMillis();
  
        // Every click on a view wired to this listener counts, including the two layouts. Example:
        // the first tap opens a window; taps inside 3000 ms raise the counter 1 through 7, and the
        // next tap in the window finds it at 7, shows the version and resets. A tap after the
        // window closes only resets and is not counted.
        if (hit_latest_time + hit_time_interval > System.currentTimeMillis()) {
            if (hit_counter == hit_times){
                hit_counter = 0;
                hit_latest_time = 0;
                Toast.makeText(getBaseContext(), getResources().getString(R.string.gg_sdk_ver), Toast.LENGTH_SHORT).show();

            }else{
                hit_counter++;              
            }             
        }else{         
            hit_counter = 0;
            hit_latest_time = 0;
        }

	}
	/**
	 * Asks the server whether the guest UID should see the promote screen; a "true" result
	 * replaces the login form with PassAuthen, carrying the profile fields, the profile object,
	 * account map and both tokens. Any other result only dismisses the loading dialog.
	 */
	private void loginToPassAuthen(final String codeName, final String uID,final String userName,final String avartarURL,
			final String accountType,final String profileURL,final String userInfo){
		OnConnectAPIListener api = new OnConnectAPIListener()
		{
			@Override
			public void onSuccess(int requestCode, String content){
				if(TDPGlobal.dialog !=null)
				{
					if(TDPGlobal.dialog.isShowing())
					{
						TDPGlobal.dialog.dismiss();
					}
				}
		
				try
				{
					JSONObject obj = new JSONObject(content);
					JSONObject response = obj.getJSONObject("response");
					String result = response.getString("result");
					if (result.equalsIgnoreCase("true"))
					{	
						JSONObject data = obj.getJSONObject("data");
						button_next_or_promote = data.getString("isShow");	
						linearLayout_allAuthun.setVisibility(View.GONE);	
						Bundle bundle = new Bundle();
						bundle.putString("codeName", codeName);
						bundle.putString("uID", uID);
						bundle.putString("userName", userName);
						bundle.putString("accountType", accountType);	
						bundle.putString("profileURL", profileURL);
						bundle.putString("userInfo",userInfo);
						bundle.putSerializable("USER_PROFILE" , userProFile);
						bundle.putSerializable("ACCOUNT_MAP", accountMap);
						bundle.putString("FACEBOOK_TOKEN", facebookToken);
						bundle.putString("GG_TOKEN", ggToken);
						PassAuthen fragInfo =  new PassAuthen();
						fragInfo.setArguments(bundle);
						fragInfo.apiAuthen = apiAuthen;
						fragInfo.button_next_or_promote = button_next_or_promote;	
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.mainLayout, fragInfo);
						transaction.addToBackStack(null);
						transaction.commit();				
					}
				}
				catch(JSONException e)
				{
					Log.e("Check Promote", e.toString());
					Utility.ShowMsg(Authen.this, e.toString());
				}
			}
			@Override
			public void onFail(int requestCode, String content)
			{
				Log.e("Login With Guest Failed", content);
				if(TDPGlobal.dialog !=null && TDPGlobal.dialog.isShowing())
				{
					TDPGlobal.dialog.dismiss();
				}
				Utility.ShowMsg(Authen.this, content);
			}
		};
		
		String requestURL = String.format("http://api.authsdk.example/PromoteID/doGetCheckButton?GuestUID=%s&AppID=%s",uID,TDPGlobal.APP_ID);
		// 5678 is the request code passed to the listener; both listener methods here ignore it.
		new ConnectAPI(requestURL,null, 5678, api, getApplicationContext()).startExecute();	
	}
    private void listener() 
    {
    	bt_sign_landscape.setOnClickListener(this);
		bt_sign.setOnClickListener(this);
		bt_guest.setOnClickListener(this);
		bt_fb.setOnClickListener(this);
		bt_regis.setOnClickListener(this);
		bt_fg.setOnClickListener(this);
		// The two layouts take this listener only so their taps reach the version counter in
		// onClick.
		findViewById(R.id.mainLayout).setOnClickListener(this);
		findViewById(R.id.linearLayout).setOnClickListener(this);
    }
    private void starLinkWithBrowser(String url)
    {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
    }
	/**
	 * Stores the dialog in TDPGlobal.dialog so the connection callbacks can dismiss it from
	 * elsewhere.
	 */
	private void LoadingDialog() {
		if (ChkConnection(conMgr.getActiveNetworkInfo())) {  
			TDPGlobal.dialog = new ProgressDialog(this);
			TDPGlobal.dialog.setMessage("Loading..");
			TDPGlobal.dialog.setCancelable(false);
			TDPGlobal.dialog.setInverseBackgroundForced(false);
			TDPGlobal.dialog.show();
		}
    	else
    	{
    		Toast.makeText(this, "No internet connection, please check your network.", Toast.LENGTH_SHORT).show();
    	}
	}

	private void widget()
	{
		// Must run after setContentView, since every lookup here reads the inflated layout.
		validateButtonAuthen = new ValidateButtonAuthen(this);
		bt_sign_landscape = (Button)findViewById(R.id.sing_lanscape);
		bt_sign = (Button)findViewById(R.id.authen_gg);
		bt_guest = (Button )findViewById(R.id.authen_guest);
		username = (EditText)findViewById(R.id.editText_userName);
		password = (EditText)findViewById(R.id.editText_password);
		linearLayout_allAuthun = (LinearLayout)findViewById(R.id.linearLayout);
		text_guest = (LinearLayout)findViewById(R.id.text_guest);
		facebook_guest_all = (LinearLayout)findViewById(R.id.facebook_guest_all);
		bt_regis = (TextView)findViewById(R.id.button_register);
		bt_fg = (TextView)findViewById(R.id.button_forgot);
		bt_fb = (Button)findViewById(R.id.authen_facebook);
	}

	private void setScreen() {
		ShowScreen();
	}
	private void ShowScreen() {
		setContentView(R.layout.activity_authen);
		widget();
		listener();
		// In landscape, the separate landscape sign-in button replaces the portrait one and both
		// fields get a fixed size. Sizes are dp converted to pixels and rounded: at density 2.0,
		// 180*2+0.5 gives 360 px wide and 45*2+0.5 gives 90 px high.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			logo1 = (ImageView)findViewById(R.id.imageView_logo1);
			logo2 = (ImageView)findViewById(R.id.ImageView_logo2);
			bt_sign_landscape = (Button)findViewById(R.id.sing_lanscape);
			bt_sign_landscape.setVisibility(View.VISIBLE);
			bt_sign = (Button)findViewById(R.id.authen_gg);
			bt_sign.setVisibility(View.GONE);		
			float scale = getResources().getDisplayMetrics().density;
			int width  = (int) (180*scale+0.5f);
			int height = (int) (45*scale+0.5f);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width, height);
			username.setLayoutParams(lparams);	
			password.setLayoutParams(lparams);
			username.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_username2));
			password.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_password2));
			// A nonzero ClassRegis hides the login form while the register screen is marked as
			// showing; onBackPressed shows it again.
			if(DetechClass.ClassRegis !=0)
			{
				linearLayout_allAuthun.setVisibility(View.GONE);
			}	
		}
		else
		{
			bt_sign_landscape = (Button)findViewById(R.id.sing_lanscape);
			bt_sign = (Button)findViewById(R.id.authen_gg);
		}

		// Restores the last username and password written to the cache by loginwithGG.
		username.setText(GetCacheDir.readAllCachedText(this, "GGPassport_Username.txt"));	
		password.setText(GetCacheDir.readAllCachedText(this, "GGPassport_Password.txt"));
		

	}
	/**
	 * The password is sent as its MD5 hash; the username is cached for the next visit, while the
	 * password cache is overwritten with an empty string.
	 */
	public void loginwithGG()
	{		
		user = username.getText().toString();
		pass = password.getText().toString();
		pass = Utility.md5(pass);
		callBackUserProfileForShowPass();
		GetCacheDir.writeAllCachedText(checkAuthenNative, "GGPassport_Username.txt", user);
		GetCacheDir.writeAllCachedText(checkAuthenNative, "GGPassport_Password.txt", "");
		TDP.tdpAuthen.authen(user, pass, email, getApplicationContext());
	}
	public void callBackUserProfileForShowPass()
	{
		// The account map and token callbacks only store values in fields, so they are forwarded
		// in the else branch only if they arrived before the profile.
		apiAuthen.setOnCallBackPassAuthen(new OnCallBackPassAuthen() {
			@Override
			public void onAuthenSuccess(UserProFile UserProFile) {
				userProFile = UserProFile;
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
				// A guest ("@gt") account with TOKEN_SAVED false goes to the server check;
				// otherwise the collected results are forwarded and the activity closes.
				if(UserProFile !=null && UserProFile.getAccountType().toString().equalsIgnoreCase("@gt")&& TDPGlobal.TOKEN_SAVED == false)
				{
					loginToPassAuthen(UserProFile.getCodeName(), UserProFile.getUID(), 
							UserProFile.getUserName(), UserProFile.getAvartarURL(), UserProFile.getAccountType(), 
							UserProFile.getProfileURL(),UserProFile.getUserInfo());							
				}
				else
				{
					if (userProFile!=null) 
					{
						apiAuthen.sendUserProfile(userProFile);
						
					}
					if(accountMap != null)
					{
						apiAuthen.sendAccountMap(accountMap);
					}
					if(facebookToken != null)
					{
						apiAuthen.sendFacebookToken(facebookToken);
					}
					if(ggToken != null)
					{
						apiAuthen.sendGGToken(ggToken);
					}
					finish();
				}
			}
			@Override
			public void onAuthenFailure(String errorMessage) {
			}
		});
		apiAuthen.setOnCallBackPassAuthen_AccountMap(new OnCallBackPassAuthen_AccountMapListener() {			
			@Override
			public void onAuthenSuccess(AccontMap tnAccountMap) {
				accountMap = tnAccountMap;
			}		
			@Override
			public void onAuthenFailure(String error, Boolean pass) {
								
			}
		});
		apiAuthen.setOnCallBackPassAuthen_FacebookAccessToken(new OnCallBackPassAuthen_FacebookAccessToken() {
			
			@Override
			public void onSuccess(String token) {
				// The Facebook token is forwarded at once rather than stored.
				apiAuthen.sendFacebookToken(token);				
			}
			
			@Override
			public void onFailure(String message) {
				apiAuthen.sendFacebookTokenFailure(message);
			}
		});
		apiAuthen.setOnCallBackPassAuthen_Token(new OnCallBackPassAuthen_Token() {	
			@Override
			public void onSuccess(String token) {
				ggToken = token;
			}		
			@Override
			public void onFailure(String message) {
				ggToken = null;
			}
		});
	}
	
	public void loginwithGuest()
	{
		// The same device ID and secret key always give the same username ("<deviceID>@gt") and
		// hashed password, so a device keeps one guest account.
		String gdeviceID = Utility.getDeviceID(getApplicationContext());
	    String gusername = gdeviceID+"@gt";
		String gpassword = Utility.md5(gdeviceID+"|"+TDPGlobal.SECRET_KEY);
		
		String gemail = ""; 
		callBackUserProfileForShowPass();
		TDP.tdpAuthen.authen(gusername, gpassword, gemail, getApplicationContext());
	}
	
	public void SetauthenWithAuthenCenter(AuthenButtonBack authenButtonBack)
	{
		this.authenButtonBack = authenButtonBack;
	}	
	/**
	 * Notifies the back listener, then undoes the marker of the screen being left: a register
	 * marker shows the form again; a PassAuthen preference clears a change-password marker first,
	 * else an edit-profile flag of 9, else shows the form and removes the PassAuthen preference. A
	 * ClearToken flag of 9 additionally empties both fields and trims the cache. super then pops
	 * the fragment or finishes.
	 */
	@SuppressLint("ShowToast") 
	@Override
	public void onBackPressed()
	{
		if (authenButtonBack!=null) {
			authenButtonBack.ButtonBack("black");
		}	
		if(DetechClass.ClassRegis !=0)
		{
			linearLayout_allAuthun.setVisibility(View.VISIBLE);
		}
		else if(!Utility.loadSavedPreferences(this,"ClassPassAuthen").isEmpty())
		{
			if(!Utility.loadSavedPreferences(this,"ClassChangePass").isEmpty())
			{
				Utility.removeSavedPreferences(this,"ClassChangePass");
			}			
			else if(!Utility.loadSavedPreferences(this,"ClassPassAuthen").isEmpty())
			{
				if(DetechClass.ClassEditProfile == 9)
				{
					DetechClass.ClassEditProfile = 0;
				}
				else if(!Utility.loadSavedPreferences(this,"ClassPassAuthen").isEmpty())
				{			
					if(DetechClass.ClearToken == 9)
					{
						clearText();
						GetCacheDir checkCache = new GetCacheDir();
						checkCache.trimCache(getApplicationContext());
						DetechClass.ClearToken = 0;
					}
					linearLayout_allAuthun.setVisibility(View.VISIBLE);
					Utility.removeSavedPreferences(this,"ClassPassAuthen");			
				}
			}
		}
		super.onBackPressed();
	}

	private void clearText() {
		username.setText("");
		password.setText("");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the global reference when other code has cleared it while this activity was
		// stopped.
		if(TDPGlobal.checkauthen == null)
		{
			TDPGlobal.checkauthen = this;
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Counts as online only when a network exists and reports both connected and available.
	 */
	public boolean ChkConnection(NetworkInfo activeNetwork) {
		return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
	}
	/**
	 * Shows the Facebook login page in a WebView dialog; cookies are removed first so the page
	 * does not reuse an earlier session. The state parameter carries the app ID through to the
	 * redirect.
	 */
	private void AuthenFacebook()
	{
		LayoutInflater layoutInflater  = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.webview_authenfacebook, null);
		final WebView webView = (WebView) view.findViewById(R.id.webView_facebook);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("Please wait Loading...");
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(view);
		dialog.show();
		CookieManager.getInstance().removeAllCookie();
		webView.loadUrl("https://www.facebook.com/v2.2/dialog/oauth/?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https://auth.authsdk.example/Authenticate_V3/FacebookGateWay.aspx"
				+ "&state=First$"+TDPGlobal.APP_ID+"$$$$TheEnd.aspx&scope=email,user_friends&display=popup");
		webView.setWebViewClient(new WebViewClient(){


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("https://mbasic"))
				{
					webView.stopLoading();
				}
				pd.show();
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {		
				super.onPageFinished(view, url);
				if (pd.isShowing())
				{
					pd.dismiss();
				}
				setProgressBarIndeterminateVisibility(false); 
				// On the redirect page, FBATcode becomes the Facebook token and the first query
				// value becomes the code for authenWithCode. The null check on appCode means only
				// the first redirect is handled, and nothing in this class resets it.
				if(url.startsWith(TDPGlobal.redirectURI2))
				{
					Uri uri = Uri.parse(url);
					if(appCode==null)
					{
						String fbatCode = uri.getQueryParameter("FBATcode");
						appCode = getQueryString(uri.toString());
						if(fbatCode!=null && !fbatCode.isEmpty())
						{
							setFBT(fbatCode)	;
						}
						if(appCode!=null && !appCode.isEmpty())
						{
							apiAuthen.authenWithCode(appCode);
							dialog.dismiss();
						}
					}
				}
			}
		});
		
	}
	private void setFBT(String fbt) {
		this.facebookToken = fbt;
		apiAuthen.setFBT(fbt);
	}

	/**
	 * Returns the text between the first "=" and the first "&", or to the end when there is no
	 * "&". Example: "x?code=abc&y=1" gives "abc"; with no "=" at all, start is -1 and the whole
	 * string is returned.
	 */
	public String getQueryString(String url)
	{
		int start = url.indexOf("=");
		int end = url.indexOf("&");
		return end < 0 ? url.substring(start+1) : url.substring(start+1, end);
	}
}
