/*
 * Startup screen that decides where the app goes next. With no active network it builds a warning
 * dialog and lets timerHandler and tickRunnable toggle it every five seconds. Otherwise it reads
 * the saved account from the local ltvperson table and either opens LoginActivity directly or
 * starts two worker threads. One thread refreshes the local database; the other checks
 * authorization and, for a logged-in user, downloads the home-screen lists into this activity's
 * fields. That worker then signals resultHandler with 257 or -100, and the handler, on the main
 * thread, opens MainActivity with every field packed into extras or falls back to LoginActivity.
 */
package com.pelsalor.livetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsalor.livetv.util.AppManager;
import com.pelsalor.livetv.util.AuthClient;
import com.pelsalor.livetv.util.DatabaseHelper;
import com.pelsalor.livetv.util.Tools;

import org.json.JSONArray;

/**
 * 开机启动页活动类
 */
public class LoadActivity extends Activity {

    /**
     * Sent to MainActivity under the key vername.
     */
    private String version = "1.4"; //版本号

    /**
     * Created in onCreate before the worker thread starts. The worker uses it for the message,
     * news and banner requests, while a separate no-argument Tools handles the remaining requests.
     */
    private Tools dataProvider;//数据提供者
    private Context context;
    /**
     * Row count of ltvperson read in onCreate; zero sends the user straight to LoginActivity
     * without starting any thread.
     */
    private int userCount;
    public int initialStatus = -10;
    public boolean ready = false;
    /**
     * login_status of the saved account. Only 1 lets the worker download the home data; any other
     * value ends in the -100 path.
     */
    private int loginStatus;
    private String username;
    private String password;

    /**
     * Each array below is filled by the worker thread from one JSON response and later forwarded
     * unchanged in the 257 bundle. The barkley and games pairs are set to null when their response
     * body is empty.
     */
    private String[] bannerImages;// 开始画面广告图片
    private String[] vodImages;  //点播视频图片
    private String[] lifeImages; //人生图片
    private String[] kidsImages; //儿童图片
    private String[] artImages;
    private String[] sportsImages;
    private String[] barkleyImages;
    private String[] gamesImages;
    private String[] tvTitles;
    private String[] cpImages;
    private String[] apkLinks;
    private String[] verCodes;
    private String[] tvNames;
    private String[] newsUrls;
    private String[] newsBanners;
    private String[] bannerLinks;
    private String[] gcmMessages;
    private String[] gcmUrls;
    private String[] gcmLinkTypes;
    private int[] cpIds;
    private int[] showIds;// 点播节目ID
    private int[] lifeShowIds;
    private int[] kidsShowIds;
    private int[] artShowIds;
    private int[] sportsShowIds;
    private int[] barkleyShowIds;
    private int[] gamesShowIds;
    private int[] bannerLinkTypes;
    /**
     * Trimmed body of the service-message request, forwarded as service_status.
     */
    private String serviceStatus;
    /**
     * Result of fetchTelepayStatus, which is 0 when the lookup fails in any way.
     */
    private int canTelepay; //能否支持计费


    /**
     * Built by createWarningDialog only in the no-network branch, which is also the only place the
     * timer that shows and hides it is started.
     */
    AlertDialog alertDialog;
    int lastTick = -1;
    int retryCount = 0;
    double timeoutSeconds = 6;
    /**
     * Counter driving the dialog blink: its parity picks whether the dialog is shown or hidden.
     */
    int tickCount = 0;
    /**
     * Starts false and becomes true only when the auth inquiry returns exactly success.
     */
    boolean auth; //认证查询的结果

    /**
     * Created in a field initializer on the main thread, so it runs on the main looper, where
     * dialog calls are allowed.
     */
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Even ticks hide and odd ticks show. Starting from tickCount 0, the first message
            // hides the not-yet-shown dialog, tick 1 five seconds later shows it, tick 2 hides it,
            // and so on. Each message increments tickCount and reposts tickRunnable after five
            // seconds, so the cycle keeps repeating.
            switch(msg.what % 2){
                case 0:{
                    //隐藏弹出层
                    alertDialog.dismiss();
                    break;
                }
                case 1: {
                    //弹出层
                    alertDialog.show();
                    break;
                }
            }
            //自增
            tickCount++;

        //发送下一条消息
            timerHandler.postDelayed(tickRunnable, 5 * 1000);
        }
    };

    /**
     * Reads tickCount when it runs, not when it was posted, so the message code includes the
     * increment made by the previous handleMessage.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = timerHandler.obtainMessage();
            message.what = tickCount;
            timerHandler.sendMessage(message);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        // Runs on the main thread after the worker sends its result. The worker assigns every
        // field before sending, so this handler reads fully filled arrays.
        public void handleMessage(Message msg) {

            Bundle b;
            Intent intent;
            switch (msg.what) {

                // Sent when no account is stored for the worker path, when loginStatus is not 1,
                // or when the inquiry or any download throws.
                case -100:
                    intent = new Intent();
                    intent.setClass(LoadActivity.this, LoginActivity.class);
                    Log.i("LoadActivity", "user is not exist");
                    startActivity(intent);
                    break;

            /* 当用户存在且网络正常时 跳转至主界面 */
                case 257:
                    // Copies every downloaded field into extras. Each value goes under a fixed
                    // string key that the receiver must use to read it back, and arrays left null
                    // travel as null.
                    intent = new Intent();
                    intent.setClass(LoadActivity.this, MainActivity.class);
                    Log.d("LoadActivity", "GUI_OK auth=" + auth);
                    b = new Bundle();
                    b.putStringArray("tv", tvNames);
                    b.putStringArray("imagelist", vodImages);
                    b.putIntArray("showidlist", showIds);
                    b.putStringArray("lifeimagelist", lifeImages);
                    b.putIntArray("lifeshowidlist", lifeShowIds);
                    b.putStringArray("kidsimagelist", kidsImages);
                    b.putIntArray("kidsshowidlist", kidsShowIds);
                    b.putStringArray("artimagelist", artImages);
                    b.putIntArray("artshowidlist", artShowIds);
                    b.putStringArray("sportsimglist", sportsImages);
                    b.putIntArray("sportsshowidlist", sportsShowIds);
                    b.putStringArray("barkleyimglist", barkleyImages);
                    b.putIntArray("barkleyshowidlist", barkleyShowIds);
                    b.putStringArray("gamesimglist", gamesImages);
                    b.putIntArray("gamesshowidlist", gamesShowIds);
                    b.putIntArray("cpid", cpIds);
                    b.putStringArray("cpimagelist", cpImages);
                    b.putStringArray("tvtitlelist", tvTitles);
                    b.putStringArray("banner", bannerImages);
                    b.putStringArray("bannerlink", bannerLinks);
                    b.putIntArray("bannerlinktype", bannerLinkTypes);
                    b.putString("vername", version);
                    b.putStringArray("newsbannerlist", newsBanners);
                    b.putStringArray("newsurllist", newsUrls);
                    b.putStringArray("gcmlist", gcmMessages);
                    b.putStringArray("gcmurllist", gcmUrls);
                    b.putStringArray("gcmlinktype", gcmLinkTypes);
                    b.putStringArray("apklinklist", apkLinks);
                    b.putStringArray("verCodelist", verCodes);
                    b.putString("username", username);
                    b.putBoolean("auth", auth);
                    b.putInt("login_status", loginStatus);
                    b.putInt("canTelepay",canTelepay);
                    b.putString("service_status", serviceStatus);

                    intent.putExtras(b);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.load);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Registers this activity with AppManager, whose exitApp is later called by the warning
        // dialog's OK button.
        AppManager.getAppManager();
        AppManager.addActivity(LoadActivity.this);

        //初始化认证工具
        final AuthClient authClient = new AuthClient(context);
        //检查网络连接
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service or no active network counts as offline; in that case
        // nothing is read from the database and no thread is started.
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            alertDialog = createWarningDialog("無網路連線，請開啟行動網路連線或WI-FI。程式即將關閉。");
            //seconds tick
            timerHandler.post(tickRunnable);
        } else {
            //连接本地SqlLite数据库，查询
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            // The count query yields one row; the loop just reads it, so userCount stays 0 if no
            // row comes back.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select count(name) as cnt from ltvperson", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                userCount = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            Log.d("LoadActivity", "login=" + userCount);

            //根据查询结果
            if (userCount == 0) {
                // With no stored account the user must log in first, and no worker thread is
                // started.
                Intent intent = new Intent();
                intent.setClass(LoadActivity.this, LoginActivity.class);
                Log.d("LoadActivity", "user is not exist");
                startActivity(intent);
            } else {

                // Each row overwrites the previous values, so when several accounts are stored,
                // the last row returned is the one used.
                db = dbHelper.getWritableDatabase();
                String sql = "select name, password, login_status from ltvperson";
                Cursor userCursor = db.rawQuery(sql, null);
                userCursor.moveToFirst();
                while (!userCursor.isAfterLast()) {
                    username = userCursor.getString(0);
                    password = userCursor.getString(1);
                    loginStatus = userCursor.getInt(2);
                    Log.d("LoadActivity", "login_status=" + loginStatus);
                    userCursor.moveToNext();
                }
                userCursor.close();
                db.close();
                Log.d("LoadActivity", "username=" + username);

                // Runs Tools.updateDatabase in parallel with the data thread below; nothing waits
                // for it before MainActivity opens.
                Thread updateThread = new Thread(new Runnable() {
                    public void run() {
                        Tools tools = new Tools(LoadActivity.this);
                        tools.updateDatabase();
                    }
                });
                updateThread.start();

                dataProvider = new Tools(this);

                Thread thread = new Thread(new Runnable() {

                    public void run() {
                        // Runs first, and a failure there only yields 0, so it does not stop the
                        // rest of the flow.
                        canTelepay = fetchTelepayStatus();
                        Log.d("LoadActivity", "canTelepay=" + canTelepay);
                        Log.d("LoadActivity", "username=" + username);
                        try {
                            String res;

                            // A null reply would throw on equals and land in the catch, which
                            // sends -100.
                            res = authClient.inquireAuth(username);
                            Log.d("LoadActivity", "res=" + res);

                            if (res.equals("success")) {
                                auth = true;
                            }
                            Log.d("LoadActivity", "auth=" + auth);

                            //已登入时载入主界面资料，否则回到登入界面
                            if (loginStatus == 1) {
                                // Only a saved login_status of 1 proceeds to fetch data. This
                                // Tools is built without the activity, unlike dataProvider.
                                Tools tools = new Tools();
                                String resultjson;

                                // Requests run one after another on this thread. If any one
                                // throws, the rest are skipped and the catch sends -100 instead of
                                // 257.
                                resultjson = dataProvider.postForm("http://vod3.tvservice.example/4G/cht/GetSendMSG.jsp", "YOUR_GCM_SENDER_ID");
                                serviceStatus = tools.postRequest("http://vod3.tvservice.example/4G/lifetv/GetServiceMSG.jsp").trim();

                                // All three message arrays are read from the same response and
                                // entry name, each taking one field.
                                gcmMessages = dataProvider.parseJsonStrings(resultjson, "GCMMSG", "content");
                                gcmUrls = dataProvider.parseJsonStrings(resultjson, "GCMMSG", "link");
                                gcmLinkTypes = dataProvider.parseJsonStrings(resultjson, "GCMMSG", "type");

                                //取得新闻内容
                                resultjson = dataProvider.postRequest("http://vod3.tvservice.example/4G/livetv/GetNewsBanner.jsp");
                                newsBanners = dataProvider.parseJsonStrings(resultjson, "NEWS", "image");
                                newsUrls = dataProvider.parseJsonStrings(resultjson, "NEWS", "link");
                                //取得Banner广告
                                resultjson = dataProvider.postRequest("http://vod3.tvservice.example/4G/livetv/GetBanner.jsp");
                                bannerImages = dataProvider.parseJsonStrings(resultjson, "BANNER", "image");
                                bannerLinks = dataProvider.parseJsonStrings(resultjson, "BANNER", "link");
                                // Banner link types are parsed as ints, while the message link
                                // types above stay strings.
                                bannerLinkTypes = dataProvider.parseJsonInts(resultjson, "BANNER", "type");

                                //取得CP列表API
                                resultjson = tools.postRequest("http://vod3.tvservice.example/4G/cht/getTVList_v1.jsp");
                                Log.d("LoadActivity", "getTV=" + resultjson);

                                // The id and image lists come from the first list request and the
                                // titles from a second request, so their lengths depend on two
                                // separate responses.
                                cpIds = tools.parseJsonInts(resultjson, "TV", "ID");
                                cpImages = tools.parseJsonStrings(resultjson, "TV", "image");

                                resultjson = tools.postRequest("http://vod3.tvservice.example/4G/cht/getTVList_v2.jsp");
                                tvTitles = tools.parseJsonStrings(resultjson, "TV", "TITLE");

                                //取得点播视频
                                resultjson = tools.postRequest("http://vod3.tvservice.example/4G/cht/GetVODListForMain.jsp");
                                vodImages = tools.parseJsonStrings(resultjson, "VOD", "image");
                                showIds = tools.parseJsonInts(resultjson, "VOD", "showid");

                                // Same request as above with a category form field. Each of the
                                // five category requests fills its own image and show-id pair.
                                resultjson = tools.postForm("http://vod3.tvservice.example/4G/cht/GetVODListForMain.jsp", "category=489");
                                lifeImages = tools.parseJsonStrings(resultjson, "VOD", "image");
                                lifeShowIds = tools.parseJsonInts(resultjson, "VOD", "showid");

                                resultjson = tools.postForm("http://vod3.tvservice.example/4G/cht/GetVODListForMain.jsp", "category=490");
                                kidsImages = tools.parseJsonStrings(resultjson, "VOD", "image");
                                kidsShowIds = tools.parseJsonInts(resultjson, "VOD", "showid");

                                resultjson = tools.postForm("http://vod3.tvservice.example/4G/cht/GetVODListForMain.jsp", "category=491");
                                artImages = tools.parseJsonStrings(resultjson, "VOD", "image");
                                artShowIds = tools.parseJsonInts(resultjson, "VOD", "showid");

                                resultjson = tools.postForm("http://vod3.tvservice.example/4G/cht/GetVODListForMain.jsp", "category=492");
                                sportsImages = tools.parseJsonStrings(resultjson, "VOD", "image");
                                sportsShowIds = tools.parseJsonInts(resultjson, "VOD", "showid");

                                resultjson = tools.postForm("http://vod3.tvservice.example/4G/cht/GetVODListForMain.jsp", "category=493");

                                // An empty body skips parsing and leaves both arrays null. The
                                // games request below follows the same rule, while the earlier
                                // categories are parsed without this check.
                                if (resultjson.length() < 1) {
                                    barkleyImages = null;
                                    barkleyShowIds = null;
                                } else {
                                    barkleyImages = tools.parseJsonStrings(resultjson, "VOD", "image");
                                    barkleyShowIds = tools.parseJsonInts(resultjson, "VOD", "showid");
                                }

                                resultjson = tools.postForm("http://vod3.tvservice.example/4G/cht/GetVODListForMain.jsp", "category=494");
                                Log.d("LoadActivity", "getgamesVOD.length() =" + resultjson.length());
                                if (resultjson.length() < 1) {
                                    gamesImages = null;
                                    gamesShowIds = null;
                                } else {
                                    gamesImages = tools.parseJsonStrings(resultjson, "VOD", "image");
                                    gamesShowIds = tools.parseJsonInts(resultjson, "VOD", "showid");
                                }

                                // Sent only after every field is assigned, so the handler sees the
                                // complete data.
                                Message message = new Message();
                                message.what = 257;
                                resultHandler.sendMessage(message);

                            } else {
                                Message message = new Message();
                                message.what = -100;
                                resultHandler.sendMessage(message);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            // Any exception in the inquiry or the downloads routes the user back
                            // to LoginActivity.
                            resultHandler.sendEmptyMessage(-100);
                        }
                    }
                });
                thread.start();

            }
        }
    }

    /**
     * Reads the element at index 5 of the returned JSON array and parses its telepay field as an
     * int. It returns 0 when the array is empty, when it has fewer than six elements
     * (getJSONObject throws), when the value is not numeric, or when the request fails, because
     * every exception is caught.
     */
    public int fetchTelepayStatus() {

        int telepay = 0;
        try {
            String url = "http://vod3.tvservice.example/4G/livetv/ServerVer.jsp";

            JSONArray jArray = new JSONArray(new Tools().postRequest(url));
            if (jArray.length() > 0) {
                telepay = Integer.parseInt(jArray.getJSONObject(5).getString("telepay"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return telepay;
    }

    /**
     * 建立提醒对话框，按下OK后关闭程式
     */
    public AlertDialog createWarningDialog(String message) {
        // Only builds the dialog; showing it is left to timerHandler. OK both dismisses the dialog
        // and calls AppManager.exitApp.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒您!");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                AppManager.exitApp();
            }
        });

        return builder.create();
    }

}
