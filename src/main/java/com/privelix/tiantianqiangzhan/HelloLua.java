/*
 * Runs the game's Cocos2d-x activity and ties it to SDK adapters. onCreate first reads an optional
 * screen-scale file, then hides the navigation bar, starts the AppsFlyer bridge, hands this
 * activity to the wyd helper classes and finally calls each SDK delegate listed in
 * gameresources/SDK.conf. Lifecycle callbacks, activity results and new intents are forwarded to
 * WydDelegateManager. onCreateView builds the GL surface, shrinking it when the scale file gave a
 * factor below one. The Back key either triggers an SDK "onExit" handler, when SDK.conf declared
 * one, or shows an exit-confirmation dialog.
 */
package com.privelix.tiantianqiangzhan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import id.co.drabevex.zfo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydDelegateManager;
import wyd.adapter.WydExtenderBase;
import wyd.android.ui.WZNotification;
import wyd.android.ui.WZWebView;
import wyd.android.utils.DeviceInfo;
import wyd.android.utils.WYDSnapshotScreen;
import wyd.android.utils.WZChannelUtils;
import wyd.android.utils.WydCommonUtil;

public class HelloLua extends Cocos2dxActivity{
	final String TAG = "Cocos2dxActivity";
	/**
	 * Set by invokeSdkOnCreate when any SDK entry declares onExit, and read by dispatchKeyEvent to
	 * choose the Back-key path. Nothing here ever sets it back to false.
	 */
	private static boolean m_bHasOnExitDelegate = false;
    static {
		// Both native libraries load when the class is initialised, so they are present before any
		// lifecycle method runs.
		System.loadLibrary("WydPlAdapter");
        System.loadLibrary("hellolua");
    }
    
    /**
     * Fraction of the m_width and m_height size used for the GL view, set by initFixedScreenSize.
     * Only values strictly between 0 and 1 change anything, and 0 means no scale was read.
     */
    private  float fFixedScale = 0.0f;
    
    /**
     * The scale file is read before super.onCreate so that fFixedScale is already set when the
     * Cocos2d-x base class builds its view through onCreateView. invokeSdkOnCreate runs last,
     * after the activity has been handed to the helper classes.
     */
    protected void onCreate(Bundle savedInstanceState) {
    	
    	 // 读取屏幕自适应文件,分辨率强制调整
        initFixedScreenSize();
        
         super.onCreate(savedInstanceState);
         hideNavigationBar();
         //AppsFlyer
         initAppsFlyerSDK();
        
         // 把Activity保存起来
         WZWebView.setActivity(HelloLua.this);
         WZNotification.setActivity(HelloLua.this);
         DeviceInfo.setActivity(HelloLua.this);
         WZChannelUtils.setActivity(HelloLua.this);
         WYDSnapshotScreen.setActivity(HelloLua.this);
         try {
 			WydCommonUtil.init(HelloLua.this,HelloLua.this);
 		} catch (InterruptedException e) {
 			e.printStackTrace();
 		}
         WydExtenderBase.setActivity(this); //保存Activity到管理类中
         
         //通知SDK调用这个方法
         invokeSdkOnCreate(savedInstanceState);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	WydDelegateManager.onStart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	hideNavigationBar();
    	WydDelegateManager.onResume();
    }
    
    @Override
    protected void onPause() {
    	// When the activity goes to the background or closes, delegates are told before the base
    	// class. On start and resume they are told after it.
    	WydDelegateManager.onPause();
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	WydDelegateManager.onStop();
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    	WydDelegateManager.onDestroy();
    	// The process is killed right after super.onDestroy, so the next launch starts fresh, with
    	// static state such as m_bHasOnExitDelegate back to false.
    	super.onDestroy();
		// 结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    @Override
	protected void onRestart() {
    	super.onRestart();
    	WydDelegateManager.onRestart();
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	WydDelegateManager.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	
    	super.onNewIntent(intent);
    	WydDelegateManager.onNewIntent(intent);
    }
    
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
        	hideNavigationBar(); 
        }
    }
    
    /**
     * In the exit dialog, the positive button finishes the activity. The negative button does
     * nothing beyond the dialog's own dismissal.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		switch (which) {
    		case AlertDialog.BUTTON_POSITIVE://退出游戏  
    			finish(); 
    			break;
    		case AlertDialog.BUTTON_NEGATIVE://取消返回
    			break;
    		}
    	}
    };
    
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
    	
        // Only the Back key's ACTION_DOWN is handled here, and it is consumed by returning true in
        // both branches. Its ACTION_UP and every other key go to the base class.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
        		&& (event.getAction() == KeyEvent.ACTION_DOWN))
        {
        	if(m_bHasOnExitDelegate) {
        		Object objArry[] = new Activity[1]; 
        		objArry[0] = HelloLua.this;
        		WydDelegateManager.onOthers("onExit", objArry);
        	}else {
        		AlertDialog dialog = new AlertDialog.Builder(HelloLua.this).create();
                dialog.setTitle(getResources().getString(R.string.keyback_dialog_title));
                dialog.setMessage(getResources().getString(R.string.keyback_dialog_message));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.keyback_dialog_ok),listener);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.keyback_dialog_cancel),listener);
                dialog.show();
        	}

        } else {
        	
        	return super.dispatchKeyEvent(event);
        }
    	return true;
    }
    

    
    //读取配置文件，在游戏启动前，读取配置文件，调用对应的SDKOnCreate函数
    private void invokeSdkOnCreate(Bundle savedInstanceState){
    	// Expects JSON shaped like {"SDKConfig":[{..., "SDKOtherConfig":{"WydDelegate":"a/b/C",
    	// "onExit":...}}]}. An empty or unreadable file skips SDK start-up entirely.
    	String strConfig = Cocos2dxHelper.readFile("gameresources/SDK.conf");
    	if(!TextUtils.isEmpty(strConfig)){
			try {
				
				JSONObject jsToatal = new JSONObject(strConfig);
				JSONArray jsSDKArray = jsToatal.getJSONArray("SDKConfig");
				if(jsSDKArray != null && jsSDKArray.length() > 0){
					for(int i = 0;i < jsSDKArray.length();i++){
						JSONObject jsSdkConfig = jsSDKArray.getJSONObject(i);
						if(jsSdkConfig.has("SDKOtherConfig")){
							JSONObject jsSdkConfigOhers = jsSdkConfig.getJSONObject("SDKOtherConfig");
							if(jsSdkConfigOhers.has("WydDelegate")){
								String newClassName = jsSdkConfigOhers.getString("WydDelegate");
								// Slash-separated names become dotted class names, so "a/b/C"
								// becomes "a.b.C".
								newClassName = newClassName.replace("/", ".");
								
								// The delegate receives the whole SDKConfig entry as a JSON
								// string, not just its SDKOtherConfig part.
								String param = jsSdkConfig.toString();
								Class<?> cl = Class.forName(newClassName);
								Method method = cl.getMethod("activityOnCreate", Bundle.class, Activity.class, String.class);
								// The Class object is passed as the invoke target, so
								// activityOnCreate must be a static method taking (Bundle,
								// Activity, String).
								method.invoke(cl, savedInstanceState, this, param);
							} 
							// Only the presence of the onExit key matters; its value is never
							// read.
							if (jsSdkConfigOhers.has("onExit")) {
								m_bHasOnExitDelegate = true;
							}
						}
					}
				}
				
			} catch (JSONException e) {
				// One try block covers the whole loop, so the first entry that throws stops every
				// later entry from being processed.
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
    	}
    }
    
	private void initAppsFlyerSDK(){
		
		try {
			
			// The AppsFlyer key comes from the manifest meta-data entry AppsFlyerKey and is passed
			// on as {"AppKey": key}.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String AFKey = appInfo.metaData.getString("AppsFlyerKey");
				
			JSONObject json = new JSONObject();
			json.put("AppKey", AFKey);
			
			String sClassName = "com.thirdparty.appsflyer.WydAppsFlyerInterface";
			
			// The bridge is looked up by name, so a build without that class only prints a
			// ClassNotFoundException, and start-up continues.
			Class<?> cl  = Class.forName(sClassName);
			Method method = cl.getMethod("initSDKInMainActivity", Activity.class, String.class);
			method.invoke(cl, this, json.toString());
			
		} catch(ClassNotFoundException ex){
			ex.printStackTrace();
		}catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
        catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
    
    // 读取资源文件里面的内容
    public String getResFileContent(String filename, Context context) {
    	// Reads an asset as text and returns null if it cannot be opened. Lines are joined without
    	// separators, so "a\nb" comes back as "ab".
    	String content = null;
    	
		AssetManager assets = this.getAssets();
		
		InputStream is  = null;
		
		try {
			
			is = assets.open(filename);
			
			if ( is != null ) {
				
				StringBuilder sb = new StringBuilder();
				
				String line;
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				while (reader.ready()) {
					
					line = reader.readLine();
					sb.append(line);
				}
				
				content = sb.toString();
				
				reader.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
    	return content;
    }
    
    public Cocos2dxGLSurfaceView onCreateView() {
    	// Both configurations request a 1-bit stencil and no depth buffer. Below API 9 the surface
    	// is 16-bit RGB565 without alpha; otherwise it uses 8 bits per channel with alpha.
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// HelloLua should create stencil buffer
        if(Build.VERSION.SDK_INT < 9){
        	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 0, 1);
        }else{
        	glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 1);
        }
        
        //在GLSurfaceView初始化时，保存到管理类.
        
        WydExtenderBase.setGLSurfaceView(glSurfaceView);
        
        //开发指定使用缩放值的才进行设置，大于0,且等于1时，以默认画幅，即为保持不变
        if(fFixedScale > 0.0 && fFixedScale < 1.0f){
        	// Example: a fixedScale of 75 gives 0.75, so an m_width of 1280 and m_height of 720
        	// become 960 and 540. The int cast drops any fraction.
        	glSurfaceView.setGLScale(((int)(m_width*fFixedScale)), ((int)(m_height * fFixedScale)));
        }
        return glSurfaceView;
    }
    
    /**
     * 通过Resources资源判断是否有虚拟按钮，qemu.hw.mainkeys 可覆盖该结果
     */
	private boolean checkDeviceHasNavigationBar(Context context) {
		// Starts from the framework resource config_showNavigationBar; if that resource does not
		// exist, the answer starts as false.
		boolean hasNavigationBar = false;
        Resources rs = context.getResources();  
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");  
        if (id > 0) {  
            hasNavigationBar = rs.getBoolean(id);  
        }
        
		// 根据qemu.hw.mainkeys来判断
		try {
			// SystemProperties is reached by reflection. Any failure is logged as a warning and
			// leaves the resource answer in place.
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", new Class[] { String.class });
			String navBarOverride = (String) m.invoke(systemPropertiesClass, new Object[] { "qemu.hw.mainkeys" });
			// "1" means hardware keys and therefore no bar, and "0" forces a bar. Any other value,
			// including null, keeps the resource answer.
			if ("1".equals(navBarOverride))
				hasNavigationBar = false;
			else if ("0".equals(navBarOverride))
				hasNavigationBar = true;
		} catch (Exception e) {
			Log.w(TAG, e);
		}
        
        return hasNavigationBar;  
    }
    
    /**
     * 隐藏虚拟按钮栏，需要目标为4.4系统以上
     */
    private void hideNavigationBar() {
		// IMMERSIVE_STICKY needs API 19, and devices without a bar are left alone. The flags are
		// reapplied in onCreate, onResume and on regaining focus, so the bars are hidden again
		// after another window or activity was in front.
		if (android.os.Build.VERSION.SDK_INT >= 19 && checkDeviceHasNavigationBar(this)) {
			int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // 隐藏导航栏,全屏
			getWindow().getDecorView().setSystemUiVisibility(flags);// 隐藏导航栏
		}
	}
    
    /**
     * 读取 gunSoul/screenfixed.bin 并解析其中的 fixedScale
     */
    private void initFixedScreenSize() {
    	
    	String jsonStr = null;
    	
    	try {
			
    		// The file lives under gunSoul in the app's private files directory. When it is
    		// absent, fFixedScale stays 0 and the view is not scaled.
    		String strFilePath = this.getApplicationContext().getFilesDir() + File.separator + "gunSoul" + File.separator+"screenfixed.bin";
    		File file = new File(strFilePath);
    		
    		if (file.exists()) {
    			Log.e(TAG, "[CHECK]file exists!");
    			
    			FileInputStream fis = new FileInputStream(file);
    			byte[] buffer = new byte[fis.available()];
    			fis.read(buffer);
    			fis.close();
    			
    			jsonStr = new String(buffer, "UTF-8");
    			Log.e(TAG, "[CHECK] file json:" + jsonStr);
    			
    		}else {
    			Log.e(TAG, "[CHECK] file unexists!");
    		}
    		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(!TextUtils.isEmpty(jsonStr)){
			
			try {
				JSONObject jsonObj = null;
				String sFixedScale ="";
				
				jsonObj = new JSONObject(jsonStr);
				if(jsonObj!=null && jsonObj.has("fixedScale")) {
					sFixedScale = jsonObj.optString("fixedScale","0");
				}
				// fixedScale is a percentage, so "75" gives 0.75, and "100" gives 1.0, which
				// onCreateView ignores. A missing key leaves sFixedScale empty, Float.valueOf
				// throws NumberFormatException, and fFixedScale stays 0.
				fFixedScale = Float.valueOf(sFixedScale)/100.0f;
				
			} catch (JSONException eJ) {
				eJ.printStackTrace();
			}catch (NumberFormatException eN){
				
				eN.printStackTrace();
			}
			
		}
		Log.e(TAG, "[CHECK] fFixedScale:" + fFixedScale);
	}
}
