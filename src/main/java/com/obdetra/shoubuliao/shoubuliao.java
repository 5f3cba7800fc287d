/*
 * Hosts the Cocos2d-x game and connects it to Android and SDK services. mHandler is handed to
 * JniHelper.init in onCreate, and it dispatches numbered SHOW_DIALOG requests to recorder calls,
 * resource downloads and unzipping, login, recharge, page web views and the chat overlay.
 * Downloads run on worker threads through download_t and report to m_handler, which either unzips
 * the package with Unzip or installs an APK, depending on state. unzipAssert extracts the bundled
 * archive the same way, and both extractors report progress through native getdownloadRate. Chat
 * events arrive through the ChatCallbackAdapter methods, pass through messageHandler, and end as
 * JavaScript calls into the chat WebView plus text in the overlay views, while horn lines queue in
 * StringList and a Timer drives feed_handler to show one every five seconds.
 */
package com.obdetra.shoubuliao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.DkProCallbackListener;
import com.duoku.platform.entry.DkBaseUserInfo;
import com.obdetra.appserver.QihooUserInfoTask;
import com.obdetra.appserver.TokenInfo;
import com.obdetra.appserver.TokenInfoTask;
import com.obdetra.chat.Chat;
import com.obdetra.chat.ChatCallbackAdapter;
import com.obdetra.shoubuliaoDK.R;
import com.obdetra.zxing.activity.CaptureActivity;
import com.obdetra.zxing.view.ViewfinderView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class shoubuliao extends Cocos2dxActivity implements ChatCallbackAdapter {

	static {
		// Loads the native libraries when the class is initialised, before any instance exists, so
		// the native methods declared at the end are bound by the time they run, including
		// getSdcradPath, which the constructor calls.
		System.loadLibrary("game");
		System.loadLibrary("push-socket");
	}
    /**
     * Single recorder shared by every instance; mHandler codes 0, 1, 2, 6, 7, 20, 21 and 27 to 29
     * drive it.
     */
    public static Recorder recorder = new Recorder();
    /**
     * True while the page web view from displayWebView is on screen; feed_handler stops showing
     * horn lines while it is set.
     */
    private boolean txt_show = false;

    private String serverUrl="http://sdk.g.uc.cn/ss";
    private int cpId = 0;
    private int gameId = 0;
    private String channelId = "2";
    private int serverId = 2245;
    private String apiKey="YOUR_API_KEY";
    private SharedPreferences sp;
    private String openid;
    private String ucid;
    private String accessToken;
    private String UerID;
    private String appAccess_token;
    private String appOpenid;
    private Long appExpires_in;
    /**
     * Chooses what m_handler does once a download completes. 0, set by code 8, unzips the package
     * into ALBUM_PATH; 1, set by code 9, hands the file to the package installer.
     */
    private int state = 0;
    // 异步获取访问token的控制类
    private TokenInfoTask mTokenTask;
    private TokenInfo mTokenInfo;
    private static final String SCOPE = "all";
    private QihooUserInfoTask mUserInfoTask;
    /**
     * Written by the download thread from FileDownloader and read by m_handler; a download counts
     * as finished only when currentsize equals this value exactly.
     */
    private int maxfilesize = 0;
    private int currentsize = 0;
    private int unzipLength = 0;
    private String downFileName;
    private ProgressDialog mProgress = null;
    private boolean isLogin = false;
    private String activity_image_name;
    private String requestFormat = "json";
    private double longitude = 0;
    private double latitude = 0;
	private Context context = null;

	/**
	 * Room identifier set by mHandler code 26. It is passed to each new Chat, filters sysfeed
	 * events in on(), starts the extra info of recharge orders and is passed to recorder playback.
	 */
	private String partInfo = "";
	public static final int SHOW_DIALOG = 1;
	public String jsStr;
	private String downloadResUrl;
	private String baidu_userid;
	private String worldhorn;
	private static double version = 1;
	
	/**
	 * Ends with a separator, so names are appended directly, as in ALBUM_PATH + "dl.info". Unzip
	 * builds directory paths by plain concatenation and relies on this trailing separator.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + File.separator + ".shoubuliao"
			+ File.separator;
	private static final String UNZIP_PATH = Environment
			.getExternalStorageDirectory()+ File.separator + ".shoubuliao";
    private static final String HeadImage_PATH= ALBUM_PATH +"headImage" +File.separator;
    private static final String GameImage_PATH= ALBUM_PATH +"gameImage"+File.separator;
    private static final String Record_PATH= ALBUM_PATH +"recordvoice"+ File.separator; 
    private static final String ACTIVITY_PATH= ALBUM_PATH + "maintk" + File.separator;
    private static String voice_path = "/data/data/";
    
	Handler messageHandler;
	/**
	 * Queue of HTML horn lines: insertMessage(String) appends on mHandler, and feed_handler
	 * removes the head on each timer tick. Both handlers are created on the thread that constructs
	 * the activity, so the list is only touched there.
	 */
	ArrayList StringList = new ArrayList(); 
    /**
     * Null whenever no feed timer is running. insertMessage(String) creates and schedules one, and
     * feed_handler cancels and clears it when nothing can be shown, so a later horn line starts a
     * fresh timer.
     */
    private Timer timerforfeed = null;
    TimerTask taskforfeed;
	

    private int fileNum;
    private String filePath;
    private String fileName;
    private Bitmap bitmap;
    
	private ViewfinderView viewfinderView;
	private ImageView expression;
	private LinearLayout m_viewLayout;
	private int isOauth = 0;
	private int ischeck = 0;

	/**
	 * The static block has already loaded the native libraries, so getSdcradPath can receive the
	 * data root here, before onCreate.
	 */
	public shoubuliao() {

		getSdcradPath(ALBUM_PATH);
	}

    private void dispalyGameLoginUI() {// 去除加载界面
        View v=this.findViewById(R.id.imageView1);
        v.setVisibility(View.GONE);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up in this order: the Dk platform SDK and landscape orientation, removal of the old
		// data directory, the overlay layout, push notification style and registration, storage
		// and network checks, the handler bridge and statistics, and last the chat views. Both
		// warning dialogs use listener, so confirming either one calls exitApp.
		super.onCreate(savedInstanceState);
		
        DkPlatformSettings appInfo = new DkPlatformSettings();
        appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
        appInfo.setmAppid("YOUR_APP_ID");
        appInfo.setmAppkey("YOUR_APP_KEY");
        DkPlatform.getInstance().init(getApplicationContext(), appInfo);//初始化接口 

        int orient = DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE;
        DkPlatform.getInstance().dkSetScreenOrientation(orient);
	    // Clears the older "shoubuliao" directory, which has no leading dot, on a background
	    // thread; current data lives in the separate ".shoubuliao" directory.
	    new Thread(this.deloldResource).start();
		
	    Resources resource = this.getResources();
	    String pkgName = this.getPackageName();
		context = this.getApplicationContext();
		// Every dynamically created view is added to this one LinearLayout, which is laid over the
		// game view. Its orientation is the default horizontal, so children sit side by side; that
		// is why several placements below use negative left margins to pull a view back over
		// earlier ones.
		m_webLayout = new LinearLayout(this);
	     
		addContentView(m_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
		    
		// Push: 设置自定义的通知样式
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
		                resource.getIdentifier(
		                                "notification_custom_builder",
		                                "layout", pkgName),
		                resource.getIdentifier("notification_icon", "id",
		                		pkgName),
		                resource.getIdentifier("notification_title", "id",
		                		pkgName),
		                resource.getIdentifier("notification_text", "id",
		                		pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
		                | Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
		                "simple_notification_icon", "drawable", pkgName));
		
		PushManager.setNotificationBuilder(this, 1, cBuilder);
		// Push: 以apikey的方式登录
		PushManager.startWork(getApplicationContext(),
		                0, "YOUR_PUSH_API_KEY");
		boolean isExistsSdCard =this.ExistSDCard();
		if (isExistsSdCard) {
			// Creates the data directories only when external storage is mounted, since
			// createGameFile writes there.
			new Thread(this.createFileRunnable).start();
		} else {
			AlertDialog isExit = new AlertDialog.Builder(shoubuliao.this)
					.create();
			// 设置标题
			isExit.setTitle("系统提示");
			// 设置内容
			isExit.setMessage("内存空间不足！");
			// 设置按钮
			isExit.setButton("确定", listener);
			// 显示对话框
			isExit.show();
		}
		boolean isNetConnected = getNetWorkState();
		if (!isNetConnected) {
			AlertDialog isExit = new AlertDialog.Builder(shoubuliao.this)
					.create();
			// 设置标题
			isExit.setTitle("系统提示");
			// 设置内容
			isExit.setMessage("请检查你的网络连接哦，亲！");
			// 设置按钮
			isExit.setButton("确定", listener);
			// 显示对话框
			isExit.show();
		}
        // mHandler, declared near the end of the class, is handed over here; its SHOW_DIALOG
        // branch holds the numbered actions.
        JniHelper.init(this.mHandler);
		StatService.setSessionTimeOut(60);
		StatService.setOn(this, 1);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1);
		
		Looper looper = Looper.myLooper();
		// messageHandler is bound to this looper, so chat callbacks do their UI work on this
		// thread, whatever thread Chat calls them on.
		messageHandler = new MessageHandler(looper);
		// chat_txtview is created here; init_feedView and chatTxtViewappear later read and change
		// its visibility.
		init_chatWebView();
        // An empty string fails to parse as JSON; displaychatWebView computes its layout from the
        // screen size either way.
        displaychatWebView("");
        
        DkPlatform.getInstance().dkSetOnUserLogoutListener( 
                new DkProCallbackListener.OnUserLogoutLister() { 
                    @Override 
                    public void onUserLogout() { 
                    	exitApp();
                    } 
                }); 
	}
	
	/**
	 * Places the chat text view for a 480-pixel-high design. On a 720-pixel-high screen h_lv is
	 * 1.5, so the view sits 630 px from the top, is 120 px high and is half the screen width wide.
	 */
	private void init_chatWebView(){
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        float h_lv = dm.heightPixels / 480f;
        System.out.println("s height:"+dm.heightPixels);
        System.out.println("s h_lv:"+h_lv);
        final float y = 420 * h_lv;
        System.out.println("y point:"+y);
        final int width = dm.widthPixels/2;
        final float height = 80*h_lv;
		
		runOnUiThread(new Runnable() {

			public void run() {
				chat_txtview = new TextView(shoubuliao.this);
		        m_webLayout.addView(chat_txtview);
		        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) chat_txtview.getLayoutParams();
		        linearParams.leftMargin = 0;
		        linearParams.topMargin = (int) y;
		        linearParams.width = width;
		        linearParams.height = (int) height;
			    chat_txtview.setLayoutParams(linearParams);
			    chat_txtview.setHeight((int) height);
			    chat_txtview.setBackgroundColor(Color.TRANSPARENT);
			    chat_txtview.setBackgroundResource(R.drawable.bg);
			    chat_txtview.setText(Html.fromHtml("<span><p><font color=\"#00bbaa\">系统：欢迎进入兽不了世界</p></span>"));
				 
			}
		});

		// onCreate calls this on the UI thread, where runOnUiThread runs the Runnable immediately,
		// so chat_txtview already exists here. It stays hidden until code 22.
		chat_txtview.setVisibility(View.GONE);
	}
	
	/**
	 * Creates the horn feed text view with one of two placements: standalone, or shifted over a
	 * visible chat text. On a 1280x720 screen the standalone placement has left margin 143 and top
	 * 120. After a visible chat text the left margin is -496, sliding it back over that view. The
	 * width is 1000 and the height 80 in both cases.
	 */
	public void init_feedView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int x = -dm.widthPixels/3 - 70;
		final int y = dm.heightPixels / 6 ;
		final int width = dm.widthPixels * 3/4 + 40;

		final int x_s = dm.widthPixels/6 - 70;
		final int y_s = dm.heightPixels / 6 ;
		final int width1 = dm.widthPixels * 3/4 + 40;
		feed_txtview = new TextView(shoubuliao.this);
		m_webLayout.addView(feed_txtview);
		runOnUiThread(new Runnable() {

			public void run() {
				
				  linearParams_feed = (LinearLayout.LayoutParams)feed_txtview.getLayoutParams();
		          // The placement depends on chat_txtview's visibility at creation time;
		          // chatTxtViewappear and chatTxtViewdisappear later rewrite linearParams_feed for
		          // the other case.
		          if (chat_txtview.getVisibility() == View.GONE) {
		        	  linearParams_feed.leftMargin = x_s;
		        	  linearParams_feed.topMargin = y_s;
		        	  linearParams_feed.width = width1;
		        	  linearParams_feed.height = 80;
		          } else {
		        	  linearParams_feed.leftMargin = x;
		        	  linearParams_feed.topMargin = y;
		        	  linearParams_feed.width = width;
		        	  linearParams_feed.height = 80;
		          }
		          feed_txtview.setLayoutParams(linearParams_feed);
		          feed_txtview.setHeight(80);
	              feed_txtview.setSingleLine(true);
	              feed_txtview.setBackgroundColor(Color.TRANSPARENT);
	              feed_txtview.setPadding(5, 5, 5, 5);
	              feed_txtview.setBackgroundResource(R.drawable.feed);
	              // Starts hidden; feed_handler shows it only while a queued line is displayed.
	              feed_txtview.setVisibility(View.GONE);
			}
		});
	}
	
	private AlertDialog.Builder builder;
	private AlertDialog faceAlert;
	/**
	 * Builds a fresh grid and dialog on every face button tap. Picking a face appends a
	 * 13-character placeholder to sendMsg, covered by an ImageSpan of that face. The user sees the
	 * picture, while the text keeps the code that the send path turns into an img tag.
	 */
	private void createExpressionDialog() {
        builder = new AlertDialog.Builder(this);
        final GridView gridView = createGridView();
        builder.setView(gridView);
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("选择表情");
        faceAlert = builder.create();
        faceAlert.show();
        faceAlert.setCancelable(true);
        faceAlert.setCanceledOnTouchOutside(true);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // createGridView has filled imageIds before this listener can fire; positions run
                // from 0 to 106, so the modulo keeps the same index.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds[position % imageIds.length]);

                ImageSpan imageSpan = new ImageSpan(shoubuliao.this, bitmap);
                String str;
                // 表情占位符固定为13个字符，如 {-[face007]-}
                if(position < 10){
                	 str = "{-[face00"+position+"]-}";
                }else if (position < 100){
                	// Position 42 pads to 042 and 106 stays 106. The span end of 13 passed to
                	// setSpan depends on this three-digit padding.
                	str = "{-[face0"+position+"]-}"; 
                }else {
                	str = "{-[face"+position+"]-}"; 
                }
                final SpannableString spannableString = new SpannableString(str);
                spannableString.setSpan(imageSpan, 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendMsg.append(spannableString);
                faceAlert.dismiss();
            }
        });
    }
	
	private Button sendBtn = null;
	private EditText sendMsg = null;
	private ImageView faceBtn = null;
	private TextView chat_txtview;
	private TextView feed_txtview = null;
	private String message;
	private LinearLayout m_webLayout;
    private LinearLayout chat_webLayout;
    private WebView m_webView;
    private WebView chat_wv_webview = null;
    LinearLayout.LayoutParams linearParams_feed = null;
	/**
	 * Resolves the face drawables by reflection on R.drawable fields named f000 to f106, using the
	 * same three-digit padding as the placeholders, and stores their ids in imageIds. If a lookup
	 * fails, the exception is printed and imageIds[i] keeps its earlier value (0 on first use).
	 * The cell is still added, so grid positions stay aligned with placeholder numbers.
	 */
	private GridView createGridView() {
        final GridView gridView = new GridView(this);

        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 107; i++) {
            try {
            	 if(i < 10){
                 	 imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f00"+i).get(null).toString());
                 }else if (i < 100){
                 	 imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f0"+i).get(null).toString());
                 }else {
                  	 imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f"+i).get(null).toString());
                 }
            } catch (NumberFormatException e) {

                e.printStackTrace();
            } catch (SecurityException e) {

                e.printStackTrace();
            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            } catch (NoSuchFieldException e) {

                e.printStackTrace();
            } catch (IllegalAccessException e) {

                e.printStackTrace();
            }

            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", imageIds[i]);
            items.add(item);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.team_layout_single_expression_cell, new String[]{"image"}, new int[]{R.id.image});
        gridView.setAdapter(adapter);

        // Six columns give 18 rows for the 107 faces: 17 full rows and one row of five.
        gridView.setNumColumns(6);
        gridView.setBackgroundColor(Color.rgb(214, 211, 214));
        gridView.setHorizontalSpacing(2);
        gridView.setVerticalSpacing(2);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        gridView.setGravity(Gravity.CENTER);
        return gridView;
    }
	
	/**
	 * Length must equal the 107 used by createGridView's loop; the click listener indexes into it
	 * by position.
	 */
	private int[] imageIds = new int[107];
	
	/**
	 * Builds the chat page web view, input box, face button and send button, all hidden until code
	 * 24. Positions are scaled from an 800x480 design. On 1280x720, w_lv is 1.6 and h_lv is 1.5,
	 * giving x 4, y 105, width 1264 and height (720-105)+30 = 645.
	 */
	public void displaychatWebView(String msg) {
    	int x = 0,y = 0,width = 0,height = 0;
    	try {
			JSONObject jsonObj = new JSONObject(msg);
			x = jsonObj.getInt("xpoint");
			y = jsonObj.getInt("ypoint");
			width = jsonObj.getInt("width");
			height = jsonObj.getInt("height");
    	} catch (Exception e1) {
			System.out.println("file not exist");
		}
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
        float w_lv = dm.widthPixels / 800f;
        final float h_lv = dm.heightPixels / 480f;
        x = (int) (3 * w_lv);
        y = (int) (70 * h_lv);
        width = (int) (790 * w_lv);
        height = (int) ((dm.heightPixels - y ) + 20*h_lv);
        System.out.println("chat_wv_webview height:"+height);
        chat_wv_webview = new WebView(this);
        sendBtn = new Button(this);
        sendBtn.setId(0x3);
        sendBtn.setBackgroundResource(R.drawable.chat_sendbtn);
        sendBtn.setText(" 发  送  ");
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("text is :" + sendMsg.getText());
                String message = sendMsg.getText().toString();

                // Empty input sends nothing, but the box is still cleared below.
                if (!"".equals(message)) {
                    message = message.replace("'", "&#39;").replace("\"", "&quot");
                    message = message.replace("{-[face", "<img src=\"file:///android_asset/images/f").replace("]-}", ".png\"/>");
                    // Without a connection the text is not sent; the local echo shows a
                    // reconnecting notice with a face image instead of the typed message.
                    if (chat == null) {
                        message = "与服务器断开连接,正在重新连接...";
                        message = message+"<img src=\"file:///android_asset/images/face266.png\"/>";
                    }else {
                    	chat.sendMessage(message);
                    }

                    jsStr = "javascript:insertMessage('我','"+jsEscape(message)+"',true,true,false)";
                  
                	insertMessage();
                }
                sendMsg.setText("");
            }
        });
        sendMsg = new EditText(this);
        sendMsg.setBackgroundResource(R.drawable.edit_text);
        sendMsg.setId(0x2);

        faceBtn = new ImageView(this);
        faceBtn.setId(0x1);
        faceBtn.setBackgroundResource(R.drawable.chat_expression_bg);
        faceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createExpressionDialog();
            }
        });
        
    	m_webLayout.addView(chat_wv_webview);
        m_webLayout.addView(sendMsg);
        m_webLayout.addView(faceBtn);
        m_webLayout.addView(sendBtn);
        final int x_ = x;
        final int y_ = y;
        final int width_= width;
        final int height_= height;
        // Settings, the JavaScript bridge and the layout are applied on the UI thread; the bridge
        // exposes JavaScriptInterface to iii.html under the name JSInterface.
        runOnUiThread(new Runnable() {
			public void run() {
		        WebSettings wSet = chat_wv_webview.getSettings();
                JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(getApplicationContext());
		        wSet.setJavaScriptEnabled(true);
		        wSet.setUseWideViewPort(true);
		        wSet.setLoadWithOverviewMode(true);
		        chat_wv_webview.addJavascriptInterface(myJavaScriptInterface, "JSInterface");

	        	 LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) chat_wv_webview.getLayoutParams();
			     linearParams.leftMargin = x_;
			     linearParams.topMargin = y_;
			     linearParams.width = width_;
			     // In the 1280x720 example this is 645*6/7 = 552 in integer math, minus 50*1.5 =
			     // 75, giving a web view height of 477.
			     linearParams.height = (int)(height_*6/7 - 50*h_lv);
		
			     LinearLayout.LayoutParams linearParams_input =(LinearLayout.LayoutParams) sendMsg.getLayoutParams();
		         // A left margin of minus the web view width pulls the input box back under the
		         // web view in the horizontal layout. For a width of 1264 the box is 902 px wide
		         // (five sevenths) and 92 px high (645/7).
		         linearParams_input.leftMargin = -width_;
		         linearParams_input.topMargin = height_ - 25;
		         linearParams_input.width = width_*5/7 ;
		         linearParams_input.height = height_/7;

		         LinearLayout.LayoutParams linearParams_face =(LinearLayout.LayoutParams) faceBtn.getLayoutParams();
		         linearParams_face.leftMargin = x_ + 10;
		         linearParams_face.topMargin = height_ - 20;
		         linearParams_face.width = height_/7;
		         linearParams_face.height = height_/7;

		         LinearLayout.LayoutParams linearParams2 =(LinearLayout.LayoutParams) sendBtn.getLayoutParams();
		         linearParams2.leftMargin = x_ + 20;
		         linearParams2.topMargin = height_ - 30;
		         linearParams2.width = width_/7;
		         linearParams2.height = height_/7;

	              // All four chat views stay hidden until mHandler code 24, and code 25 hides them
	              // again. feed_handler shows horn lines only while chat_wv_webview is GONE.
	              sendBtn.setVisibility(View.GONE);
	              faceBtn.setVisibility(View.GONE);
	              sendMsg.setVisibility(View.GONE);
                  chat_wv_webview.setVisibility(View.GONE);

	              chat_wv_webview.setBackgroundColor(Color.TRANSPARENT);

		       	   chat_wv_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		         chat_wv_webview.getSettings().setAppCacheEnabled(true);
				chat_wv_webview.loadUrl("file:///android_asset/iii.html");
				
		        // Returning false keeps link navigation inside this web view.
		        chat_wv_webview.setWebViewClient(new WebViewClient() {
		            @Override
		            public boolean shouldOverrideUrlLoading(WebView view, String url) {
		                return false;
		            }
		
		            @Override
		            public void onPageFinished(WebView view, String url) {
		                view.getSettings().setJavaScriptEnabled(true);
		                super.onPageFinished(view, url);
		            }
		
		            @Override
		            public void onPageStarted(WebView view, String url, Bitmap favicon) {
		                view.getSettings().setJavaScriptEnabled(true);
		                super.onPageStarted(view, url, favicon);
		            }
		        });
				 
			}
		});

    }
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest intent before handleIntent
        // processes it.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Push: 进行token上报。
        PushManager.activityStarted(this);
    }

    /**
     * Handles three push-related intent actions: a bind response, a login carrying an access
     * token, and a pushed message. Any other action is only logged.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();

        if ("bccsclient.action.RESPONSE".equals(action)) {
            String method = intent.getStringExtra("method");

            if ("method_bind".equals(method)) {
                String msgText;
                // A missing errcode extra defaults to 0, which is treated as success.
                int errorCode = intent.getIntExtra("errcode", 0);
                if (errorCode == 0) {
                    String appid = "";
                    String channelid = "";
                    String userid = "";
                    String content = intent
                            .getStringExtra("content");
                    // 返回的内容
                    try {
                        // If this JSON cannot be parsed, appid, channelid and userid keep their
                        // empty strings and are still saved below.
                        JSONObject jsonContent = new JSONObject(content);
                        JSONObject params = jsonContent
                                .getJSONObject("response_params");
                        appid = params.getString("appid");
                        channelid = params
                                .getString("channel_id");
                        userid = params.getString("user_id");
                        // baidu_userid is later embedded in the user_id JSON that duokuLogin
                        // passes to native register.
                        baidu_userid = params.getString("user_id");
                        System.out.println("baidu userid:");
                        System.out.println(userid);
                    } catch (JSONException e) {
                        Log.e("PushDemoActivity",
                                "Parse bind json infos error: " + e);
                    }
                    // This local sp shadows the field; the bind values go to the default shared
                    // preferences.
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(shoubuliao.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("appid", appid);
                    editor.putString("channel_id", channelid);
                    editor.putString("user_id", userid);
                    editor.commit();
                    msgText = "Bind Success";
                } else {
                    msgText = "Bind Fail, Error Code: " + errorCode;
                    if (errorCode == 30607) {
                        Log.d("Bind Fail",
                                "update channel token-----!");
                    }
                }
                Toast.makeText(shoubuliao.this, msgText,
                        Toast.LENGTH_LONG).show();
            }

        } else if ("com.baidu.pushdemo.action.LOGIN".equals(action)) {
            String accessToken = intent
                    .getStringExtra("access_token");
            // Restarts push work with the received access token instead of the api key used in
            // onCreate.
            PushManager.startWork(getApplicationContext(),
                    1, accessToken);
            isLogin = true;
        } else if ("com.baiud.pushdemo.action.MESSAGE".equals(action)) {
            String message = intent.getStringExtra("message");

            String showMsg = "Receive message from server:\n\t";
            Log.e("PushDemoActivity", showMsg + message);

            // Message content json format, just for demo.
            // user can define self message format.
            String contentStr = message;
            try {
                JSONObject contentJson = new JSONObject(message);
                // Valid JSON is pretty-printed with an indent of 4; a non-JSON message is shown as
                // received.
                contentStr = contentJson.toString(4);
            } catch (JSONException e) {
                Log.d("PushDemoActivity", "Parse message json exception.");
            }

            showMsg += contentStr;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(showMsg);
            builder.setCancelable(true);

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            Log.i("PushDemoActivity", "Activity normally start!");
        }
    }

    
	/**
	 * True when either the mobile or the Wi-Fi network reports connected; other network types are
	 * not checked.
	 */
	public boolean getNetWorkState() {
		boolean flag = false;
		// 得到连接管理器对象
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobNetInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 没有对应网卡的设备上 getNetworkInfo 返回 null
		if ((mobNetInfo != null && mobNetInfo.isConnected())
				|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {
			flag = true;
		}
		return flag;
	}

	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			return true;
		} else
			return false;
	}

	/**
	 * Free external space in whole megabytes, rounded down: 262144 free blocks of 4096 bytes give
	 * 1024.
	 */
	public long getSDFreeSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();

		return (freeBlocks * blockSize) / 1024 / 1024;
	}

    /**
     * Maps a zip entry name onto baseDir, re-decoding each segment from ISO-8859-1 bytes as GB2312
     * and creating the parent directories. With baseDir ALBUM_PATH, "res/img/a.png" creates
     * .shoubuliao/res/img and returns .shoubuliao/res/img/a.png. A name without '/' is joined as
     * is, with no re-decoding and no directory creation.
     */
    public File getRealFileName(String baseDir, String absFileName) {    
        String[] dirs = absFileName.split("/");    
        File ret = new File(baseDir);    
        String substr = null;    
        if(dirs.length > 1) {    
            for (int i = 0; i < dirs.length - 1; i++) {    
                substr = dirs[i];    
                try {    
                    substr = new String(substr.getBytes("8859_1"), "GB2312");    
                } catch (UnsupportedEncodingException e) {    
                    e.printStackTrace();    
                }    
                ret = new File(ret, substr);    
                   
            }    
            if (!ret.exists())    
                ret.mkdirs();       
            substr = dirs[dirs.length - 1];    
            try {    
                substr = new String(substr.getBytes("8859_1"), "GB2312");    
            } catch (UnsupportedEncodingException e) {    
                e.printStackTrace();    
            }    
           
            ret = new File(ret, substr);    
            return ret;    
        }    
        else {    
               ret = new File(ret, absFileName);    
        }    
        return ret;    
    }
    
    /**
     * Counts every entry, directories and files alike. If the zip cannot be opened the result is
     * 0; an error while iterating returns the entries counted so far.
     */
    public int zipfileNum(String zipFile){
    	int filecount = 0;
        try{
          ZipFile zfile = new ZipFile(zipFile);
          //取得所有zip文件Entries
          Enumeration zList = zfile.entries();
          ZipEntry ze = null;
          while (zList.hasMoreElements()) {
                  ze = (ZipEntry) zList.nextElement();
                  if (ze.isDirectory()) {
                      filecount ++ ;
                  } else {
                      filecount ++ ;
                  }
          }  
          zfile.close();
          return filecount;
        }catch(Exception e){
          e.printStackTrace();
        }
        return filecount;
    }
    
    /**
     * Extracts on a new thread and returns at once, so the declared exceptions never reach the
     * caller. After each file entry it reports progress to getdownloadRate with type 1;
     * directories are counted but not reported. On success the zip is deleted. On any error the
     * open streams are closed, the zip is kept and extraction stops.
     */
    public void Unzip(final String zipFile, final String folderPath) throws ZipException,
		IOException {
		new Thread(new Runnable() {
			public void run() {

        // fileNum is a field shared with unzipAssert, so the reported total belongs to whichever
        // extraction wrote it last.
        fileNum = zipfileNum(zipFile);
        System.out.printf("filenum:" +fileNum);
                int currentFileNum = 0;
		        ZipFile zfile = null;
		        OutputStream os = null;
		        InputStream is = null;
		        try{
		          zfile = new ZipFile(zipFile);
		          //取得所有zip文件Entries
		          Enumeration zList = zfile.entries();
		          ZipEntry ze = null;
		          byte[] buf = new byte[1024];
		          // The trailing separator stops a sibling such as ".shoubuliao2" from passing the
		          // prefix test for ".shoubuliao".
		          String folder = new File(folderPath).getCanonicalPath() + File.separator;
		          while (zList.hasMoreElements()) {
		            //依序取得各Entry
		            ze = (ZipEntry) zList.nextElement();
		            // 条目不得解压到目标目录之外
		            if (!new File(folderPath, ze.getName()).getCanonicalPath().startsWith(folder)) {
		                // An entry such as "../x" resolves outside folder; the exception lands in
		                // the catch below, which stops extraction and keeps the zip.
		                throw new ZipException("entry outside " + folderPath + ": " + ze.getName());
		            }
		            
		            if (ze.isDirectory()) {
		                // Built by plain concatenation, so folderPath must end with a separator,
		                // as ALBUM_PATH does; mkdir creates only the last path level.
		                String dirstr = folderPath + ze.getName();
		                dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
		                File f = new File(dirstr);
		                f.mkdir();
                        currentFileNum ++ ;
		                continue;
		            }
		            // File entries go through getRealFileName, which creates any missing parent
		            // directories itself.
		            os = new BufferedOutputStream(new FileOutputStream(getRealFileName(folderPath, ze.getName())));
		            is = new BufferedInputStream(zfile.getInputStream(ze));
                    currentFileNum ++ ;
	                int readLen = 0;
		            while ((readLen = is.read(buf, 0, 1024)) != -1) {
		                os.write(buf, 0, readLen);
		            	unzipLength += readLen ;
		            }
		            is.close();
		            os.close();
                    // For example, after the third counted entry of a ten-entry zip this reports 3
                    // of 10 with type 1.
                    getdownloadRate(currentFileNum, fileNum, 1);
		          }
		          zfile.close();
		        }catch(Exception e){
		          e.printStackTrace();
		          // 解压失败：关闭打开的文件，保留压缩包
		          try {
		              if (is != null) is.close();
		              if (os != null) os.close();
		              if (zfile != null) zfile.close();
		          } catch (IOException e2) {
		              e2.printStackTrace();
		          }
		          return;
		        }
		        // The catch above returns early, so the package is deleted only after every entry
		        // was written.
		        try {
					File t_file = new File(zipFile);
					if (t_file.exists()) {
						t_file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
              
			}
        }).start();
        
	}
    
    /**
     * Opens the asset once just to count entries, directories included, so unzipAssert can report
     * a total; on an IOException the count so far is returned.
     */
    public int unzipAssertFileNum(String assertName){
    	int filecount = 0;
    	try {
			InputStream inputStream = context.getAssets().open(assertName);
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			while (zipEntry != null) {
				if (zipEntry.isDirectory()) {
					filecount ++ ;
				} else {
					filecount ++ ;
				}
				zipEntry = zipInputStream.getNextEntry();
			}
			zipInputStream.close();
			return filecount;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filecount;
    }
    
    /**
     * Extracts a zip bundled in assets on a new thread. With isReWrite false, entries whose target
     * already exists are skipped; with true they are overwritten. File entries are written with
     * createNewFile, so their parent directory must already exist, from an earlier directory entry
     * or a previous run. Otherwise the IOException ends extraction in the catch.
     */
    public void unzipAssert(final String assertName, final String outputDirectory, final boolean isReWrite)throws IOException {
    	
    
    new Thread(new Runnable() {
    	public void run() {

			fileNum = unzipAssertFileNum(assertName);
			// 创建解压目标目录
			File file = new File(outputDirectory);
			// 如果目标目录不存在，则创建
			if (!file.exists()) {
				file.mkdirs();
			}
			InputStream inputStream;
			try {
				inputStream = context.getAssets().open(assertName);
				ZipInputStream zipInputStream = new ZipInputStream(inputStream);
				int currentFileNum = 0;
				ZipEntry zipEntry = zipInputStream.getNextEntry();
				// 1 MiB buffer. ZipInputStream.read returns -1 at the end of the current entry, so
				// the inner loop copies exactly one entry.
				byte[] buffer = new byte[1024 * 1024];
				int count = 0;
				while (zipEntry != null) {
					// 如果是一个目录
					if (zipEntry.isDirectory()) {
						file = new File(outputDirectory + File.separator
								+ zipEntry.getName());
						// 文件需要覆盖或者文件不存在，则解压文件
						if (isReWrite || !file.exists()) {
							file.mkdir();
							currentFileNum ++ ;
						}
					} else {
						// 如果是文件
						file = new File(outputDirectory + File.separator
								+ zipEntry.getName());
						// 文件需要覆盖或者文件不存在，则解压文件
						if (isReWrite || !file.exists()) {
							file.createNewFile();
							FileOutputStream fileOutputStream = new FileOutputStream(
									file);
					          currentFileNum ++ ;
							while ((count = zipInputStream.read(buffer)) > 0) {

								fileOutputStream.write(buffer, 0, count);
							}
							fileOutputStream.close();
	
						System.out.println("total unzip file num:" +fileNum);
						System.out.println("current unzip file num:" +currentFileNum);
						// Progress is reported only for files actually written, with type 1 as in
						// Unzip.
						getdownloadRate(currentFileNum, fileNum, 1);
						}

					}
					zipEntry = zipInputStream.getNextEntry();
				}
				zipInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

        }
    }).start();
    	
    }

	/**
	 * Runs createGameFile off the UI thread; the Runnable must catch the IOException it declares.
	 */
	private Runnable createFileRunnable = new Runnable() {

		public void run() {
			try {
				createGameFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Empties the old "shoubuliao" tree and then removes the directory itself; File.delete
	 * succeeds on a directory only once it is empty.
	 */
	private Runnable deloldResource = new Runnable() {

		public void run() {
			
			delAllFile(Environment.getExternalStorageDirectory() + File.separator + "shoubuliao");
			   try {
				File src_file = new File(Environment.getExternalStorageDirectory() + File.separator + "shoubuliao");
				 if (src_file.exists()) {
					 System.out.println("this is delete old package");
					 src_file.delete();
				 }
			   } catch (Exception e) {
					e.printStackTrace();
			   }
		}
	};

    /**
     * Opens the system installer for the file; a missing file does nothing.
     */
    public void installApk(String fileName){
        File apkfile = new File(fileName);

        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
        startActivity(i);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
    	  // Only the first key-down of a back press, with no repeats, opens the dialog. The event
    	  // still goes to super, so the default back handling runs too.
    	  if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
    	    AlertDialog isExit = new AlertDialog.Builder(this).create();
    	   // 设置标题
    	   System.out.println("this is key response");
    	   isExit.setTitle("系统提示");
    	   // 设置内容
    	   isExit.setMessage("确定要退出吗");
    	   // 设置按钮
    	   isExit.setButton("确定",listener);
    	   isExit.setButton2("取消", listener);
    	   // 显示对话框
    	   isExit.show();
    	 }
    	 return super.dispatchKeyEvent(event);
    }
    
	/**
	 * Shared by the confirm dialogs: the positive button calls native exitApp, and any other
	 * button just lets the dialog close.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
				exitApp();
				break;
			case AlertDialog.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used by the non-Wi-Fi update prompt in download. "暂不" ends the process outright; "更新"
	 * downloads from downloadResUrl, which mHandler codes 8 and 9 set before calling download.
	 */
	DialogInterface.OnClickListener listenerNetwork = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_NEGATIVE:// "暂不"按钮退出程序
				System.exit(0);
				break;
			case AlertDialog.BUTTON_POSITIVE:// "更新"按钮开始下载
				System.out.println("downloadResUrl" + downloadResUrl);
				download_t(downloadResUrl, Environment.getExternalStorageDirectory());
				break;
			default:
				break;
			}
		}
	};
    
    private boolean checkInfo() {
        String partner = "YOUR_PARTNER_ID";
        String seller = "YOUR_PARTNER_ID";
        
        // True when both identifiers are non-empty.
        return (partner != null && partner.length() > 0)
                && (seller != null && seller.length() > 0);
    }
    
	/**
	 * Handles RQF_PAY results: it closes the progress dialog, extracts the status code, checks the
	 * signature and, for status 9000, confirms and calls native getgold. For
	 * "resultStatus={9000};memo={};result={...}", imemoStart lands just after the 14-character
	 * "resultStatus={" and imemoEnd at "};memo=", giving "9000".
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			try{
			String strRet = (String) msg.obj;
			switch (msg.what) {
			case AlixId.RQF_PAY:
				closeProgress();
				try {
					// 获取交易状态码
					String tradeStatus = "resultStatus={";
					int imemoStart = strRet.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = strRet.indexOf("};memo=");
					// A result without these markers makes substring throw; the catch below then
					// shows the raw result string instead.
					tradeStatus = strRet.substring(imemoStart, imemoEnd);

					// 先验签通知
					ResultChecker resultChecker = new ResultChecker(strRet);
					int retVal = resultChecker.checkSign();
					// 验签失败
					if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
						BaseHelper.showDialog(
								shoubuliao.this,
								"提示",
								getResources()
										.getString(R.string.check_sign_failed),
								android.R.drawable.ic_dialog_alert);
					} else {
                        if (tradeStatus.equals("9000")) {// 判断交易状态码，只有9000表示交易成功
                            BaseHelper.showDialog(shoubuliao.this, "提示", "支付成功。交易状态码：" + tradeStatus,
                                    R.drawable.infoicon);
                            getgold();

                        }
					}

				} catch (Exception e) {
					e.printStackTrace();
					BaseHelper.showDialog(shoubuliao.this, "提示", strRet,
							R.drawable.infoicon);
				}
				break;
			default:
				break;
			}

			// An exception outside the inner try, such as a non-String obj, is printed and
			// dropped.
			super.handleMessage(msg);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
    
    void closeProgress() {
		try {
			// mProgress is cleared after dismissing, so a second call does nothing.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /*
	 * get the sign type we use. 获取签名方式
	 */
	String getSignType() {
		return "sign_type=\"RSA\"";
	}
    
    /**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名方式
	 * @param content
	 *            待签名订单信息
	 */
	String sign(String signType, String content,String privatekey) {
                
			// Delegates to Rsa.sign with the order text and the key passed in.
			return Rsa.sign(content, privatekey);
	}
    
    /*
	 * get the order info. 得到订单信息
	 */
	String getOrderInfo(String orderinfo) {
		// Builds the order string as key="value" pairs joined by '&': partner, seller,
		// out_trade_no, subject, body, total_fee (read from the JSON key totalFee) and notify_url.
		// getString stops at the first missing key, so that field and every later one stay empty.
		// For example, {"out_trade_no":"7","subject":"s"} yields out_trade_no="7", subject="s",
		// and empty body, total_fee and notify_url.
		String out_trade_no="";
		String subject="";
		String body="";
		String total_fee="";
		String notify_url="";
		try{
			JSONObject jsonObj = new JSONObject(orderinfo);
			out_trade_no = jsonObj.getString("out_trade_no");
			Log.v("out_trade_no:",out_trade_no);
			subject = jsonObj.getString("subject");
			Log.v("subject",subject);
			body = jsonObj.getString("body");
			Log.v("body",body);
			total_fee = jsonObj.getString("totalFee");
			Log.v("total_fee",total_fee);
			notify_url = jsonObj.getString("notify_url");
			Log.v("notify_url",notify_url);
		}catch(Exception e){
			System.out.println("file not exist");
		}
		
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + total_fee + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

		return orderInfo;
	}
    
    /**
     * Moves the feed view back to its standalone placement (width/6 - 70 from the left) and hides
     * the chat text. linearParams_feed is the feed view's own LayoutParams object, changed in
     * place. It is null until init_feedView has run through code 22, so code 23 relies on that
     * order.
     */
    public void chatTxtViewdisappear(){
        System.out.println("when chatview is gone do this");
        DisplayMetrics dm1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm1);
        int x = dm1.widthPixels / 6 - 70;
        int y = dm1.heightPixels / 6;
        int width = dm1.widthPixels * 3/4 +40;
        linearParams_feed.leftMargin = x;
        linearParams_feed.topMargin = y;
        linearParams_feed.width = width;
        linearParams_feed.height = 80;
     
        chat_txtview.setVisibility(View.GONE);
    }
    
    /**
     * Connects the chat and creates the feed view the first time only. It then shifts the feed
     * view left by a third of the width plus 70, so it lies over the chat text, which becomes
     * visible; on a 1280-pixel-wide screen the left margin is -496.
     */
    public void chatTxtViewappear(){
        if (chat == null) {
        	connect();
        }
        if (feed_txtview == null){
        	init_feedView();
        }
        System.out.println("when chatview is visible do this");
        if (linearParams_feed != null) {
          DisplayMetrics dm1 = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(dm1); 
          System.out.println("screen width:"+dm1.widthPixels);
          System.out.println("screen height:"+dm1.heightPixels);
          int x = -dm1.widthPixels/3 - 70;
          int y = dm1.heightPixels / 6;
          int width = dm1.widthPixels * 3/4 + 40;
          linearParams_feed.leftMargin = x;
          linearParams_feed.topMargin = y;
          linearParams_feed.width = width;
          linearParams_feed.height = 80;
        }
        chat_txtview.setVisibility(View.VISIBLE);
    }
    
    /**
     * Starts the Dk platform login. On action 1021 the uid gets a "DK-" prefix and is registered
     * with the native side: uid 12345 gives {"OpenKey":"","OpenId":"DK-12345"}. If baidu_userid
     * was never set, string concatenation puts the text null into the user_id JSON.
     */
    private void duokuLogin() {
    	DkPlatform.getInstance().dkLogin(shoubuliao.this, new DkProCallbackListener.OnLoginProcessListener() {
            @Override
            public void onLoginProcess(int action) {
                switch (action) { 
                case 1021: 
                    // 登陆成功 
                	System.out.println("login success");
                    DkBaseUserInfo baseInfo = DkPlatform.getInstance().dkGetMyBaseInfo(shoubuliao.this);
                    ucid = baseInfo.getUid();
                    ucid = "DK-"+ucid;
                    System.out.println("ucid:"+ucid);
                    String openkey = "";
                    
                  final String keyandID="{\"OpenKey\":\""+openkey+"\",\"OpenId\":\""+ucid+"\"}";
        			final String userInfos="{\"user_id\":\""+baidu_userid+"\"}";
        			register(userInfos, keyandID, ALBUM_PATH);
                    break; 
                case 1106: 
                    // 登陆取消 
                	Toast.makeText(shoubuliao.this,"用户取消登录", Toast.LENGTH_LONG).show();
                    break; 
                default: 
                    break; 
                } 
            } 
        });
    }
    
    /**
     * Maps tag 1 to 7 to a coin count of 10, 20, 50, 100, 200, 500 or 650; any other number leaves
     * 0, and a non-numeric string throws NumberFormatException out of mHandler. The order serial
     * is a random UUID with its dashes removed, 32 hex characters. The extra info is partInfo, '|'
     * and ucid, e.g. "s1|DK-12345".
     */
    private void recharge(String count_str){
    	int tag = Integer.parseInt(count_str);
        int count = 0;
        switch(tag){
        case 1:
        	count = 10;
        	break;
        case 2:
        	count = 20;
        	break;
        case 3:
        	count = 50;
        	break;
        case 4:
        	count = 100;
        	break;
        case 5:
        	count = 200;
        	break;
        case 6:
        	count = 500;
        	break;
        case 7:
        	count = 650;
        	break;
        }
        UUID guid = UUID.randomUUID();
        String cooOrderSerial = guid.toString();
        cooOrderSerial = cooOrderSerial.replace("-", "");
        int exchangeRatio = 1;
        String exinfo = partInfo + "|";
        exinfo = exinfo + ucid;
        Log.d("test", "cooOrderSerial:" + cooOrderSerial);
        DkPlatform.getInstance().dkUniPayForCoin(shoubuliao.this,exchangeRatio,"水晶",cooOrderSerial,count,exinfo, null);
    }
    
    /**
     * Returns data.code only when errno is 0; empty input, another errno or malformed JSON give
     * null.
     */
    private String parseAuthorizationCode(String data) {
        String authorizationCode = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                /* 返回码errno为0说明拿到授权码了 */
                int errCode = json.getInt("errno");
                if(errCode == 0) {
                    JSONObject content = json.getJSONObject("data");
                    if (content != null) {
                        // 授权码
                        authorizationCode = content.getString("code");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return authorizationCode;
    }
    
    /**
	 * 验证游戏用户(AutoSDK)
	 * 
	 * @param ucid
	 *            渠道用户ID
	 * @param sid
	 *            渠道用户登录后的状态码
	 */
	private String verifyGameUser(String ucid, String sid) {
		// 游戏接入时需在此处加入自身的验证逻辑
		if (ucid.equals(sid)) {
			return "YOUR_TEST_SID";
		}
		
		return "";
	}
    
	private void ucSdkExit() {
		

	}


	private void ucSdkLogout() {
		
	}
	/**
	 * Removes the push tags listed comma-separated in s; getTagsList does the split.
	 */
	public void delUserTag(String s)
	{
      List<String> tags = getTagsList(s);
      PushManager.delTags(this, tags);
		
	}

	private void nineone_pay() {

		
	}
	
	  /**
	   * Records the event with label "sbl" and count 1 in the statistics service.
	   */
	  public void onBaiduEvent(String eventDes){ 
          StatService.onEvent(this, eventDes,  "sbl", 1);
	  }


	/**
	 * Creates the data root, an empty dl.info, maintk (ACTIVITY_PATH) and recordvoice
	 * (Record_PATH). mkdir creates one level only, so the root is made first. mHandler code 8
	 * later reads the first character of dl.info.
	 */
	public void createGameFile() throws IOException {
		System.out.println("start create file");
		File dirFile = new File(ALBUM_PATH);
    	if(!dirFile.exists()) {
    		dirFile.mkdir();    		
    	}
		File dlinfo = new File(ALBUM_PATH + "dl.info");
    	if(!dlinfo.exists()) {
    		dlinfo.createNewFile();
    	}
		
		File mkFile = new File(ALBUM_PATH + "maintk");
		if(!mkFile.exists()){
			mkFile.mkdir();
		}
		
		File voiceFile = new File(Record_PATH);
        if (!voiceFile.exists()) {
            voiceFile.mkdir();
        }
	}

	/**
	 * Reads the file as UTF-8 and joins its lines with the line breaks dropped, so "a\nb" returns
	 * "ab". A missing file returns "", and a read error returns whatever was read before it.
	 */
	public String readTxtFile(String filePath){
		String result = "";
		try{
				String encoding="UTF-8";
				File file=new File(filePath);
				if(file.isFile() && file.exists()){ //判断文件是否存在
					InputStreamReader read = new InputStreamReader(
					new FileInputStream(file),encoding);//考虑到编码格式
					BufferedReader bufferedReader = new BufferedReader(read);
					String lineTxt = null;
					while((lineTxt = bufferedReader.readLine()) != null){
						result=result+lineTxt;
					}   
				read.close();
				}
				else{
					System.out.println("找不到指定的文件");
				}
		}
		catch(Exception e){
			System.out.println("读取文件内容出错");
			e.printStackTrace();
		}
	    return result;
	  }
	
	/**
	 * Replaces the content of an existing file; if the file does not exist, nothing is written.
	 */
	public void writeFile(String filepath,String data){
			File f=new File(filepath);
			if(f.exists()){ 
				Writer out=null;
				try{
					out=new FileWriter(f,false);
					out.write(data);
					out.close();
				}
				catch (Exception e) {		
					e.printStackTrace();
					try {
						if (out != null) out.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
	    }
	}

    /**
     * Returns the type name of the active network, e.g. "WIFI" or "MOBILE", or "" when there is
     * none; download compares it with "WIFI".
     */
    public String getNetWorkName(){
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();  
	    // 无可用网络时 getActiveNetworkInfo 返回 null
	    if (info == null) {
	    	return "";
	    }
	    return info.getTypeName();
    }
    
    /**
     * Downloads path into savedir on a new thread. maxfilesize and downFileName are taken from the
     * loader before downloading starts. Each progress callback stores the byte count in
     * currentsize and posts what=1 to m_handler. A failure posts what=-1, which falls into
     * m_handler's default branch.
     */
    private void download_t(final String path, final File savedir){
		 
	    new Thread(new Runnable() {  
	        public void run() {  
	            FileDownloader loader = new FileDownloader(shoubuliao.this, path, savedir, 3);  
	            maxfilesize=loader.getFileSize();// 设置本地的文件总大小：
	            downFileName = loader.getFileName();
	            try {  
	                loader.download(new DownloadProgressListener() {  
	                    public void onDownloadSize(int size) {  
	                        Message msg = new Message();  
	                        msg.what = 1;
                                currentsize = size;
                                m_handler.sendMessage(msg);// 发送Handler消息更新进度
                          
	                    }  
	                });  
	            } catch (Exception e) {  
	                m_handler.obtainMessage(-1).sendToTarget();  
	            }  
	        }  
	    }).start(); 
	}

	/**
	 * On each progress message it reports currentsize of maxfilesize to native getdownloadRate
	 * with type 0. When the two match, state 0 unzips the downloaded file from the external
	 * storage root into ALBUM_PATH; any other state opens it in the installer.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getdownloadRate(currentsize, maxfilesize, 0);
				if (maxfilesize == currentsize) {
					// 资源包下载完成后解压，否则安装下载的apk
					if (state == 0) {
						try {
							Unzip(Environment.getExternalStorageDirectory() + File.separator + downFileName, ALBUM_PATH);
						} catch (ZipException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}
					System.out.println("start to install apk");
					System.out.println(Environment.getExternalStorageDirectory() + File.separator + downFileName);
					installApk(Environment.getExternalStorageDirectory() + File.separator + downFileName);
				}
				break;
			default:
				break;
			}
		}
	};

	  /**
	   * 下载文件；非WIFI网络时先询问用户
	   * 
	   * @param url
	   *            下载地址
	   */
	  public void download(String url) {
		  
		  // Downloads at once on Wi-Fi; on any other network, or with none, it asks first through
		  // listenerNetwork.
		  String netName = "WIFI";
	      String realName = getNetWorkName(); 
	      if (realName.equals(netName)){
	        	download_t(url,Environment.getExternalStorageDirectory());
	      } else {
	    	    AlertDialog isExit = new AlertDialog.Builder(shoubuliao.this).create();
				// 设置标题
				isExit.setTitle("系统提示");
				// 设置内容
				isExit.setMessage("游戏有更新，建议在wifi下更新");
				// 设置按钮
				isExit.setButton("更新", listenerNetwork);
				isExit.setButton2("暂不", listenerNetwork);
				// 显示对话框
				isExit.show();

	      }
	  }

    public void setUserTag(String s)
	{
      // Sets the push tags listed comma-separated in s.
      List<String> tags = getTagsList(s);
      PushManager.setTags(shoubuliao.this, tags);
		
	}

	/**
	 * Splits on every comma with no trimming and keeps empty pieces: "a,b,,c" gives [a, b, "", c],
	 * and "" gives [""].
	 */
	private List<String> getTagsList(String originalText){
	    List<String> tags = new ArrayList<String>();
	    int indexOfComma = originalText.indexOf(',');
	    String tag;
	    while (indexOfComma != -1){
			tag = originalText.substring(0, indexOfComma);
			tags.add(tag);
			originalText = originalText.substring(indexOfComma + 1);
	        indexOfComma =originalText.indexOf(',');
	      }
	      tags.add(originalText);
	      return tags;
	  }

	@Override
	public void onResume() {
	      super.onResume();
        StatService.onResume(this);
	}
	@Override
	public void onPause() {
	     super.onPause();
	     StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the Dk platform and leaves the chat room before the superclass teardown, whose
		// exceptions are swallowed.
		DkPlatform.getInstance().dkReleaseResource(this);
		disconnect();

		try {
			super.onDestroy();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Shows a page web view at the position and size given in msg as xpoint, ypoint, width and
	 * height. If parsing stops early, keys read before the failure keep their values and the rest
	 * stay 0. txt_show is set here and cleared by removeWebView, stopping feed_handler while the
	 * view is up. The page's only bridge object is PageInterface, named pShoubuniao.
	 */
	public void displayWebView(String msg) {
		txt_show = true;
		if (feed_txtview != null && feed_txtview.getVisibility() == View.VISIBLE) {
			feed_txtview.setVisibility(View.GONE);
		} 
	    int x = 0,y = 0,width = 0,height = 0;
		try {
			JSONObject jsonObj = new JSONObject(msg);
			x = jsonObj.getInt("xpoint");
		    y = jsonObj.getInt("ypoint");
		    width = jsonObj.getInt("width");
		    height = jsonObj.getInt("height");
		} catch (Exception e1) {
			System.out.println("file not exist");
		}
		final int x1 = x;
		final int y1 = y;
		final int width1 = width;
		final int height1 = height;
		runOnUiThread(new Runnable() {

			public void run() {
				// Each call creates a new web view and replaces m_webView. removeWebView (code 13)
				// removes only the current one, and updateURL (code 12) needs this to have run
				// first.
				m_webView = new WebView(shoubuliao.this);
		        m_webLayout.addView(m_webView);		        
		        WebSettings wSet = m_webView.getSettings();
		        wSet.setJavaScriptEnabled(true);
		        m_webView.addJavascriptInterface(new PageInterface(), "pShoubuniao"); 
		        
		        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) m_webView.getLayoutParams();
		        linearParams.leftMargin = x1;
		        linearParams.topMargin = y1;
		        linearParams.width = width1;
		        linearParams.height = height1;
		        
		        m_webView.setLayoutParams(linearParams);
		        m_webView.setBackgroundColor(Color.TRANSPARENT);
		 	    m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		 	    m_webView.getSettings().setAppCacheEnabled(true);
				m_webView.setWebViewClient(new WebViewClient() {
		            @Override
		            public boolean shouldOverrideUrlLoading(WebView view, String url) {
		                return false;
		            }

		            @Override
		            public void onPageFinished(WebView view, String url) {
		                view.getSettings().setJavaScriptEnabled(true);
		                super.onPageFinished(view, url);
		            }

		            @Override
		            public void onPageStarted(WebView view, String url, Bitmap favicon) {
		                view.getSettings().setJavaScriptEnabled(true);
		                super.onPageStarted(view, url, favicon);
		            }
		        });
			}
		});

	}
	
	public void test_showTips() {
		System.out.println("this is test by js");
	    AlertDialog isExit = new AlertDialog.Builder(this).create();
		   // 设置标题
		   isExit.setTitle("金教授说");
		   // 设置内容
		   isExit.setMessage("傻帽！你的网络掉厕所里了！");
		   // 设置按钮
		   isExit.setButton("确定",listener);
		   // 显示对话框
		   isExit.show();
	}
	
    public void updateURL(final String url){

		runOnUiThread(new Runnable() {

			public void run() {
				m_webView.loadUrl(url);
			}
		});
	}


	public void removeWebView(){
		// Clearing txt_show lets feed_handler show horn lines again once a timer runs.
		txt_show = false;
		runOnUiThread(new Runnable() {
			public void run() {
				 m_webLayout.removeView(m_webView);
				 m_webView.destroy();
			}
		});
	}
	
	
	public boolean fileisExists(String file){
		return new File(file).exists();
	}
	
	/**
	 * Fetches path with a 5-second connect timeout and returns its bytes on HTTP 200, otherwise
	 * null. As a side effect it sets activity_image_name from the URL, and saveFileRunnable uses
	 * that as the file name.
	 */
	public byte[] getImage(String path) throws Exception{
		   URL url = new URL(path);
		   HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		   conn.setConnectTimeout(5000);
		   conn.setRequestMethod("GET"); 
		   InputStream inStream = conn.getInputStream();
		   activity_image_name = getFileName(path, conn);
		   if(conn.getResponseCode() == 200){
			    return readStream(inStream);
		    }
		   return null;
    }
    
   /**
    * Uses the part after the last '/': ".../img/b.png" gives "b.png". Only when that part is
    * blank, as when the URL ends in '/', does it scan the headers for content-disposition. A match
    * returns the lowercased text after "filename="; with no match it returns a random UUID plus
    * ".tmp".
    */
   static String getFileName(String downloadUrl, HttpURLConnection conn){
		String filename = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
		if(filename == null || "".equals(filename.trim())){
		    int i = 0;
		   while(true){
			   String mine = conn.getHeaderField(i);
			   // getHeaderField returns null past the last header, which ends the scan.
			   if (mine == null) break;
			   if("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))){
				   Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
				   if(m.find()) return m.group(1);
			   }
			   i++;
		   }
		   filename = UUID.randomUUID()+ ".tmp";
		 }
		  return filename;
   }
   
    /**
     * Reads the whole stream into memory in 1 KiB chunks and closes it.
     */
    public static byte[] readStream(InputStream inStream) throws Exception{

       ByteArrayOutputStream outStream = new ByteArrayOutputStream();
       byte[] buffer = new byte[1024]; 
       int len = 0;
       while( (len=inStream.read(buffer)) != -1){
        	outStream.write(buffer, 0, len);
       }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
    
    /**
     * Writes the bitmap as PNG into ACTIVITY_PATH, which createGameFile creates; a
     * FileOutputStream truncates, so an existing file of that name is overwritten.
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
    	
        File myCaptureFile = new File(ACTIVITY_PATH + fileName);
    	if(!myCaptureFile.exists()) {
    		myCaptureFile.createNewFile();
    	}
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
        bos.flush();
        bos.close();
    }
    
    /**
     * Creates a single directory level; an existing directory is left as is.
     */
    public void fileCreate(String filepath){
    	File t_file = new File(filepath);
    	if(!t_file.exists()){
    		t_file.mkdir();
    	}
    }
   
    public void showScan(){
    	
    	Intent i = new Intent(this, CaptureActivity.class);
		startActivity(i);

    }
    /**
     * Deletes every file under path and recurses into subdirectories, removing each once emptied;
     * path itself is kept. Returns true only when a subdirectory was found, so a missing path, a
     * plain file or a directory holding only files gives false.
     */
    public boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
          return flag;
        }
        if (!file.isDirectory()) {
          return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
           if (path.endsWith(File.separator)) {
              temp = new File(path + tempList[i]);
           }
           else {
               temp = new File(path + File.separator + tempList[i]);
           }
           if (temp.isFile()) {
              temp.delete();
           }
           if (temp.isDirectory()) {
              delAllFile(path+"/"+ tempList[i]);//先删除文件夹里面的文件
              delFolder(path+"/"+ tempList[i]);//再删除空文件夹
              flag = true;
           }
        }
        return flag;
      }
    
    //删除文件夹
    //param folderPath 文件夹完整绝对路径
      
    public void delFolder(String folderPath) {
           try {
              delAllFile(folderPath); //删除完里面所有内容
              File myFilePath = new File(folderPath);
              myFilePath.delete(); //删除空文件夹

           }
           catch (Exception e) {
             e.printStackTrace();
        }
   }
    
    /**
     * Copies jsStr into a final local before posting, so a later change to jsStr does not alter
     * the script loaded on mHandler's thread.
     */
    public void insertMessage() {
      final String js = jsStr;
      mHandler.post(new Runnable() {
   
          @Override
          public void run() {
              chat_wv_webview.loadUrl(js);
          }
      });
	}
    
    /**
     * A TimerTask can be scheduled only once, so a fresh one is built each time a new feed Timer
     * starts.
     */
    public void CreateTask(){
        
        taskforfeed = new TimerTask() {
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				feed_handler.sendMessage(message);
			}
		};
    }

	/**
	 * Prefixes the horn icon and queues the line for the feed view. If no timer is running, the
	 * line starts a Timer that posts what=1 to feed_handler after 1 s and then every 5 s.
	 */
	public void insertMessage(final String msg) {
		mHandler.post(new Runnable() {

            @Override
            public void run() {
            	Html.ImageGetter imageGetter = new Html.ImageGetter() {

					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
							String s = source.substring(29, source.length());
							System.out.println(s);
							drawable = Drawable.createFromStream(getAssets().open(
									"images" + File.separator + s), null);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
						} catch (IOException e) {
							e.printStackTrace();
						}
						return drawable;
					}
				};
            	
            	String tmp = "<img src=\"file:///android_asset/images/laba.png\"/>&nbsp;&nbsp;"+ msg;
            	StringList.add(tmp);
            	if (timerforfeed == null){
           	      CreateTask();
           	      timerforfeed = new Timer();
       	          timerforfeed.schedule(taskforfeed, 1000, 5000);
                 }
            }
        });
	}


	public void insertMessage(final String sender, final String msg){
		mHandler.post(new Runnable() {

            @Override
            public void run() {
            	Html.ImageGetter imageGetter = new Html.ImageGetter() {

					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
							String s = source.substring(29, source.length());
							System.out.println(s);
							drawable = Drawable.createFromStream(getAssets().open(
									"images" + File.separator + s), null);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
						} catch (IOException e) {
							e.printStackTrace();
						}
						return drawable;
					}
				};
            	String msg2 = "<span><font color=\"#00bbaa\">"+sender+"</font>:</span>"+msg;
            	System.out.println(msg2);
                chat_txtview.setText(Html.fromHtml(msg2, imageGetter, null));
            }
        });
	}

	private static String jsEscape(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Loads an insertMessage call into the chat page and mirrors it on the overlay: server
	 * messages go to the horn feed queue, and others replace the chat text view. It calls loadUrl
	 * directly; in this class it is reached from messageHandler's thread.
	 */
	public void JsAppend(String sender,String str,boolean isTime,boolean isMe,boolean isServer){
      	jsStr = "javascript:insertMessage('"+jsEscape(sender)+"','"+jsEscape(str)+"',"+isTime+","+isMe+","+isServer+")";
      	chat_wv_webview.loadUrl(jsStr);
      	if (isServer) {
			insertMessage(str);
		} else {
			insertMessage(sender,str);
		}
	}

	public void addServerTip(String str){
		// Server tips appear as sent by "系统", with time shown, not marked as own, and flagged as
		// server messages.
		JsAppend("系统",str,true,false,true);
	}

	/**
	 * 在页面上添加一条来自用户的消息
	 */
	public void addUserTip(String sender, String data, boolean isMe) {
	    // Turns {-[faceNNN]-} codes in the text into asset img tags, as the send path does.
	    data = data.replace("{-[face","<img src=\"file:///android_asset/images/f")
        .replace("]-}",".png\"/>");
		JsAppend(sender,data,true,isMe,false);
	}


    private Chat chat = null;

    /**
     * Turns off the IPv6 preference before Chat opens its connection. chat stays set from here on,
     * so chatTxtViewappear connects only once.
     */
    public void connect(){
      System.setProperty("java.net.preferIPv6Addresses", "false");
      chat = new Chat(this, partInfo);
      chat.start();
    }

    /**
     * Drops the old Chat reference and starts a new one; onConnectFailure calls this directly.
     */
    public void reconnect(){
        chat = null;
        System.setProperty("java.net.preferIPv6Addresses", "false");
        chat = new Chat(this, partInfo);
        chat.start();
    }

    /**
     * Leaves the room under userName when one is set, then drops the Chat reference; the send
     * paths then show the reconnecting notice.
     */
    public void disconnect(){
    	if (chat != null) {
    		if (userName != null && !"".equals(userName)) {
    			chat.leave(userName);
			}
        chat = null;
    	}
    }

    @Override
    public void callback(JSONArray data) throws JSONException {

    }

    /**
     * Turns chat events into messageHandler messages. "user message" becomes what 0 with "user:
     * message". "sysfeed" becomes what 3 carrying the inner JSON string, forwarded only when its
     * room equals partInfo. Other events are accepted and ignored.
     */
    @Override
    public void on(String event, JSONObject obj) {
        try{
		Message message;
		if (event.equals("user message")) {
			message = Message.obtain();
			message.what = 0;
			message.obj = obj.getString("user")+": "+obj.getString("message");
			messageHandler.sendMessage(message);
		} else if (event.equals("sysfeed")) {
			message = Message.obtain();
			message.what = 3;
			message.obj = obj.getString("message");
			// The message field is itself a JSON string, and its "room" value decides whether this
			// client forwards it.
			String roomName = new JSONObject(message.obj.toString())
					.getString("room");
			if (roomName.equals(partInfo)) {
				messageHandler.sendMessage(message);
			}
		} else if (event.equals("announcement")) {
			if (obj.getString("action") != null) {
				if (obj.getString("action").equals("connected")) {

				}
			}
		} else if (event.equals("leave")) {

		} else {
		}
       } catch(JSONException ex) {
          ex.printStackTrace();
       }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onMessage(JSONObject json) {

    }

    @Override
    public void onConnect() {
        // Posts the greeting as what 1, which messageHandler shows as a server tip, and then joins
        // the room as userName.
        Message message = Message.obtain();
		message.what = 1;
		String str = "已连接,可以开始聊天了!";
		str = str+"<img src=\"file:///android_asset/images/face248.png\"/>";
		message.obj = str;
		messageHandler.sendMessage(message);
        if (chat != null && userName != null) {
               chat.join(userName);
        }

    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onConnectFailure() {
       reconnect();
    }
    
    /**
     * Default name until mHandler code 22 replaces it; used to join and leave the room and to mark
     * incoming messages as own.
     */
    public String userName = "jack";
     
    /**
     * Exposed to iii.html as JSInterface, so the page can trigger the same send path as the native
     * button.
     */
    public class JavaScriptInterface {

        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        public void showContacts() {
        	// Loads the last jsStr script into the page again.
        	insertMessage();
        }

        public void closeChatRoom() {

        }

        public void sendMessage(String msg,boolean isMe) {
        	// Follows the send button's path, except that isMe comes from the page and empty text
        	// is not filtered.
        	msg = msg.replace("'","&#39;").replace("\"","&quot");
            msg = msg.replace("{-[face", "<img src=\"file:///android_asset/images/f")
             .replace("]-}",".png\"/>");

            if (chat == null) {
                 msg = "与服务器断开连接,正在重新连接...";
                 msg = msg+"<img src=\"file:///android_asset/images/face266.png\"/>";
            }else {
            	chat.sendMessage(msg);
            }
                jsStr = "javascript:insertMessage('我','"+jsEscape(msg)+"',true,"+isMe+",false)";
            	insertMessage();
        }
    }

    /** 活动页面的脚本只能调用这里的方法，不能调用整个 Activity */
    public class PageInterface {

        public void test_showTips() {
            shoubuliao.this.test_showTips();
        }
    }

    /**
     * Runs chat events on the looper given in onCreate. what 0 splits "user: text" at the first
     * ':', so "tom: hi" gives sender "tom" and message " hi", with isMe set when the sender equals
     * userName. what 1 becomes a server tip, and what 3 handles feed JSON by its type.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	if (msg.what != 0) {
				if (msg.what == 3) {
					try {
						System.out.println("feed msg:"+msg.obj.toString());
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// Type 99 shows field a99 as a server tip. Type 98 hands the whole JSON to
						// native addHorn through mHandler code 30. Any other type N fills the
						// StringFeed template chosen by "no", replacing {-a1-} to {-aN-} with
						// fields a1 to aN in magenta. A missing aK throws JSONException, and the
						// tip is dropped.
						int type = jsonObject.getInt("type");
						if (type == 99) {
							addServerTip(jsonObject.getString("a99")+"<img src=\"file:///android_asset/images/face003.png\"/>");
						} else if (type == 98) {
							// 喇叭消息交给 mHandler 处理
							Message msg_horn = mHandler.obtainMessage();
							msg_horn.what = SHOW_DIALOG;
							DialogMessage dm_horn = new DialogMessage();
						    dm_horn.title = msg.obj.toString();
						    dm_horn.msg = "30";
						    msg_horn.obj = dm_horn;
						    msg_horn.sendToTarget();
						} else {
							int no = jsonObject.getInt("no");
							StringFeed sf = new StringFeed();
							String message = sf.GETFEED(no);
							for (int i = 1; i <= type; i++) {
								String tmp = jsonObject.getString("a" + i);
								tmp = "<span><font color=\"#FF00FF\">"+tmp+"</font></span>";
								message = message.replace("{-a" + i + "-}",
										tmp);
							}
							addServerTip(message+"<img src=\"file:///android_asset/images/face003.png\"/>");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 1) {
					addServerTip(msg.obj.toString());
				}
			} else {
				String sender = msg.obj.toString().substring(0, msg.obj.toString().indexOf(":"));
				String message = msg.obj.toString().substring(msg.obj.toString().indexOf(":")+1, msg.obj.toString().length());
                boolean isMe  = sender.equals(userName);
				addUserTip(sender,message,isMe);
			}
        }
    };
    
    /**
     * Dispatches SHOW_DIALOG messages by the number in DialogMessage.msg, with title carrying the
     * argument: a path, URL, JSON, tag list or name. Numbers without a case do nothing; a
     * non-numeric msg throws NumberFormatException.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) { 
            case SHOW_DIALOG:
            	String msg_path;
            	DialogMessage dm = (DialogMessage)msg.obj;
                int msg_int = Integer.parseInt(dm.msg);
                msg_path = dm.title;
                System.out.println("msg_title:"+msg_path);
                switch(msg_int){
                case 1:
                	recorder.startRecording(shoubuliao.this, msg_path);
                	// The recording path is kept in ucid, which code 0 passes to stopRecording.
                	ucid = msg_path;
                	break;
                case 0:
                	recorder.stopRecording(shoubuliao.this,msg_path, ucid);
                	break;
                case 2: 
                	System.out.println("play the voice which exist in server");
            		recorder.playUrlMusic(msg_path,partInfo);
                	break;
                case 7: 
                	System.out.println("play the voice which exist in local");
            		recorder.startPlay(shoubuliao.this, msg_path, partInfo);
                	break;
                case 3: 
                	try{
					    unzipAssert("shoubuliao.zip", ALBUM_PATH, true);	
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                	break;
                case 4:
                	duokuLogin();
                	break;
                case 6:
                	recorder.onInitRecoder(openid);
                	break;
                case 8: 
                    // The package file name is the URL's last segment, e.g. ".../res/pack.zip"
                    // gives "pack.zip"; the '1' branch below unzips the file of that name.
                    String zipName = msg_path.substring(msg_path.lastIndexOf("/")+1);
                    System.out.println("zipname"+zipName);
                	state = 0;
            		File  t_file = new File(ALBUM_PATH + "dl.info");
                	if (t_file.isFile() && t_file.exists()){
                		try {
                			 InputStreamReader read = new InputStreamReader(new FileInputStream(t_file));
                			 BufferedReader bufferedReader = new BufferedReader(read);
                			 String lineTxt = bufferedReader.readLine();
                		     read.close();
                		     // The first character of dl.info selects the action. '0' downloads
                		     // the package (with the Wi-Fi check), '1' unzips the zip of that name
                		     // from the storage root, and '4' unzips the bundled shoubuliao.zip;
                		     // any other character does nothing. An empty dl.info makes readLine
                		     // return null, and the exception is printed.
                		     char t_char = lineTxt.charAt(0);
                		     if (t_char == '0')
                		     {
                		    	 downloadResUrl = msg_path;
                		    	 download(msg_path);  
                		     }
                		     if (t_char == '1')
                		     {
                		    	Unzip(""+Environment.getExternalStorageDirectory() + File.separator + zipName, ALBUM_PATH);
                		     }
                		     if (t_char == '4')
                		     {
                		    	 unzipAssert("shoubuliao.zip", ALBUM_PATH, true);
                		     }
                		     
                		  } catch (Exception e) {
                			  e.printStackTrace();
                		  }
                	}else{
                		System.out.println("the file is not exist!");
                	}
                                  
                	break;
                case 9: 
            		// state 1 makes m_handler install the finished download instead of unzipping
            		// it.
            		state = 1;
                    downloadResUrl = msg_path;
                    download(msg_path);
                	break;
                case 10: 
            		recharge(msg_path);
                	break;
                case 11: 
            		displayWebView(msg_path);
                	break;
                case 12: 
            		updateURL(msg_path);
                	break;
                case 13: 
            		removeWebView();
                	break;
                case 14:
                	 try {
     					// Expects {"name":...,"downUrl":...}; the image is fetched only when
     					// ACTIVITY_PATH plus name is missing. The saved file is named by
     					// activity_image_name, which getImage derives from downUrl.
     					JSONObject jsonObj = new JSONObject(msg_path);
     					String name = jsonObj.getString("name");
                        String downUrl = jsonObj.getString("downUrl");
     					if (!fileisExists(ACTIVITY_PATH + name)){

     			            try {
                                byte[] data = getImage(downUrl);
                                if (data != null) {
     			                   // The raw bytes go to native imagedata, and a decodable image
     			                   // is also saved off-thread by saveFileRunnable through the
     			                   // bitmap field.
     			                   imagedata(data);
                                   bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                   if (bitmap != null) {
                                      new Thread(saveFileRunnable).start();
                                   }
                                } else {
                                   System.out.println("image error!");
                                }
     		                } catch(Exception e){
     		            	   System.out.println("network error!");
     		                   e.printStackTrace();
     		                } 
     					}
     				} catch (Exception e1) {
                           System.out.println("file not exist");
     				}
                     break;
                case 15: 
         	    	AlertDialog isExit = new AlertDialog.Builder(shoubuliao.this).create();
         			// 设置标题
         			isExit.setTitle("金教授说");
         			// 设置内容
         			isExit.setMessage("傻帽！你的网络掉厕所里了！");
         			// 设置按钮
         			isExit.setButton("确定", listener);
         			// 显示对话框
         			isExit.show();
                 	break;
                case 16:
                	showScan();  
                	break; 
                case 17:
                	baidu_userid = msg_path;
                	break;   
                case 18:
                	setUserTag(msg_path);
                	break; 
                case 19:
                	onBaiduEvent(msg_path);
                	break;
                case 20:
                	fileCreate(msg_path);
                	recorder.startPlay_npctalk(shoubuliao.this, msg_path);
                	break;
                case 21: 
                	recorder.startPlay_npctalk(shoubuliao.this, msg_path);
                	break;
                case 22: 
                	// userName is set before chatTxtViewappear, so a first connect joins under
                	// this name in onConnect.
                	userName = msg_path;
                	chatTxtViewappear();
                	break;
                case 23: 
                	chatTxtViewdisappear();
                	break;
                case 24:     
                	// Shows the chat page and its input; while chat_wv_webview is visible,
                	// feed_handler stops the horn feed.
                	sendBtn.setVisibility(View.VISIBLE);
                	faceBtn.setVisibility(View.VISIBLE);
                	sendMsg.setVisibility(View.VISIBLE);
                	chat_wv_webview.setVisibility(View.VISIBLE);
                	break;
                case 25:    
                	sendBtn.setVisibility(View.GONE);
                	faceBtn.setVisibility(View.GONE);
                	sendMsg.setVisibility(View.GONE);
                	chat_wv_webview.setVisibility(View.GONE);
                	break;
                case 26: 
                	// Set before code 22's first connect so Chat is created for this room; on()
                	// compares each sysfeed room with the current value.
                	partInfo = msg_path;
                	break;
                case 27: 
                	recorder.startRecordingworldhorn(shoubuliao.this, msg_path);
                	worldhorn = msg_path;
                	break;  
                case 28: 
                	recorder.stopRecordingworldhorn(shoubuliao.this,msg_path, worldhorn);
                	break;
                case 29:
                	recorder.playUrlMusicworldhorn(msg_path,"");
                    break;
                case 30:
                	addHorn(msg_path);
            		break;
                }
            }
        }
    };
    
    private Runnable saveFileRunnable = new Runnable() {

        // Reads the bitmap and activity_image_name fields that code 14 filled before starting this
        // thread.
        public void run() {
            try {
                saveFile(bitmap, activity_image_name);
                System.out.println("image saved success!");
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("image saved failed!");
            }
        }
    };
    
    /**
     * Declared native, so their implementations must come from the libraries loaded in the static
     * block.
     */
    public static native void getSdcradPath(String rootPath);
    
    public static native void imagedata(byte[] data);
     
    public static native void register(String userInfo, String openIdString,String basepath);
    
    public static native void register(String userInfo, String openIdString);
    
    public static native void exitApp();
     
    /**
     * Type 0 carries download bytes (currentsize of maxfilesize); type 1 carries unzip progress in
     * entries.
     */
    public static native void getdownloadRate(int rate,int total,int type);
    
    public static native void getupdataState(int total);
    
    public static native void getgold();
    
    public static native void setIsfans(int total);
    
    public static native void showChatRoom();
    
    public static native void addHorn(String total);
    
    /**
     * On each timer tick it shows and removes the oldest queued horn line, while the chat page is
     * hidden and no page web view is up. Otherwise, including when the queue is empty, it clears
     * and hides the feed and stops the timer. Remaining lines wait for the next timer that
     * insertMessage(String) starts.
     */
    final Handler feed_handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {  
			switch (msg.what) {
		    case 1:
		    	final Html.ImageGetter imageGetter = new Html.ImageGetter() {

					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
							String s = source.substring(29, source.length());
							System.out.println(s);
							drawable = Drawable.createFromStream(getAssets().open("images" + File.separator + s), null);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
						} catch (IOException e) {
							e.printStackTrace();
						}
						return drawable;
					}
				};
		    	
		    	// All three conditions must hold to show a line; a visible chat page or page web
		    	// view stops the timer even with lines queued.
		    	if (!StringList.isEmpty() && (chat_wv_webview.getVisibility() == View.GONE) && !txt_show) 
				{
					
                     String s1 = StringList.get(0).toString();
                     if(feed_txtview != null) {
                           feed_txtview.setVisibility(View.VISIBLE);
                           feed_txtview.setText(Html.fromHtml(s1, imageGetter, null));
                     }
                     // 移除刚显示的那一条
                     StringList.remove(0);
                     
                } else {
                    feed_txtview.setText("");
                    feed_txtview.setVisibility(View.GONE);
                    timerforfeed.cancel();
                    timerforfeed = null;
                }
		    	break;
		    default:
		    	break;
			}
	    super.handleMessage(msg);
		
		}
    };
}
