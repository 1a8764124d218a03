/*
 * Login screen that checks an account first against the local ltvperson table and then against the
 * server. A local match marks the row as logged in and goes straight to LoadActivity through
 * messageHandler. Otherwise a worker thread posts the credentials, stores the account locally when
 * the server answers 1, and sends the numeric answer to messageHandler. The handler maps 400 and
 * 500 to error dialogs whose OK also returns to LoadActivity, and every other code opens
 * LoadActivity, which then decides again from the saved account where to go.
 */
package com.pelsalor.livetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsalor.livetv.util.AppManager;
import com.pelsalor.livetv.util.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 登陆活动类
 */
public class LoginActivity extends Activity {

    TextView joinMemberView;
    TextView forgetPasswordView;
    String username;
    String password;
    /**
     * Normalized server reply: the trimmed digits, or 500.
     */
    String loginResult;
    int userId;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private SQLiteDatabase database;
    /**
     * Created at construction; each method below opens its own database handle from it.
     */
    private DatabaseHelper dbHelper = new DatabaseHelper(this);
    /**
     * Row id of the account inserted after a successful server login.
     */
    private String rowId;

    /**
     * 在本机数据库查询帐号密码对应的用户ID，无则返回0
     */
    private int queryUserId(String username, String password) {
        // Parameterized query, so username and password are passed as values, not as SQL text.
        database = dbHelper.getReadableDatabase();
        String query = "select _id from ltvperson where name =? and password=?";
        Log.d("LiveTV_LoginActivity", query);
        Cursor cursor = database.rawQuery(query, new String[] { username, password });
        Log.d("LiveTV_LoginActivity", "[loginUser(String username, String password)]cursor1.getCount()="
                + cursor.getCount());
        int id = 0;
        System.out.println("[loginUser(String username, String password)]m=" + id);
        cursor.moveToFirst();
        // If several rows match, the last one wins. With none, moveToFirst leaves the cursor past
        // the end and id stays 0, which the caller reads as not found.
        while (!cursor.isAfterLast()) {
            id = cursor.getInt(0);
            cursor.moveToNext();
        }
        Log.d("LiveTV_LoginActivity", "[loginUser(String username, String password)]m=" + id);
        System.out.println("[loginUser(String username, String password)]m=" + id);

        cursor.close();
        database.close();
        return id;
    }

    /**
     * 跳转至加载界面
     */
    private void openLoadActivity() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, LoadActivity.class);
        startActivity(intent);
    }

    /**
     * 设定登陆状态
     */
    private void setUserStatus(int mid) {
        // The id is an int from queryUserId, so concatenating it yields a plain number in the
        // statement. Setting login_status to 1 is what LoadActivity requires before it downloads
        // home data.
        String sSQL = "update ltvperson set login_status=1 where _id=" + mid;
        Log.d("LiveTV_LoginActivity", "setUserStatus(int mid)sSQL=" + sSQL);
        database = dbHelper.getReadableDatabase();
        database.execSQL(sSQL);
    }

    /**
     * 向伺服器验证帐号密码，失败时返回null
     */
    private String checkUserFromServer(String username, String password) {
        // Returns null for any exception before or during the request. It also returns null for a
        // non-200 status or a read error, because res is set only after a complete read.
        String res = null;
        HttpURLConnection conn = null;
        String urlStr = "http://vod3.tvservice.example/android/liveTVLogin.jsp";
        // Both values are URL-encoded, so characters such as & or = in a password do not break the
        // form body.
        String params = "username=" + Uri.encode(username) + "&" + "password=" + Uri.encode(password);
        Log.d("LiveTV_LoginActivity", "checkUserFromServer url=" + urlStr);
        try {
            // Thread.interrupted also clears the flag; an interrupted worker skips the request and
            // gets null from the catch.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // declared Content-Type.
            byte[] data = params.getBytes();
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setReadTimeout(10 * 1000);// 读取超时
            // The connect waits up to 15 s and each read up to 10 s before throwing, which ends in
            // null.
            conn.setConnectTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);// 不允许缓存
            conn.setDoOutput(true);
            conn.connect();
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(data);
            dos.flush();
            dos.close();
            Log.d("LiveTV_LoginActivity", "getJSONString() conn.getResponseCode() = " + conn.getResponseCode());
            // 判断请求是否成功
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                if (is != null) {
                    int len = 0;
                    try {
                        // Copies the body in 1024-byte chunks until end of stream, then decodes
                        // the whole buffer as UTF-8 at once, so multi-byte characters split across
                        // chunks stay intact.
                        while ((len = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        res = new String(baos.toByteArray(), "utf-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("LiveTV_LoginActivity", "Http_Client.changeInputStream.IOException=" + e.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnect runs on success and failure alike, including the early null return.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return res;
    }

    /**
     * 将用户存入本机数据库，返回新行ID
     */
    private String addUserLocally(String username, String password) {
        // The new row is saved with login_status 1 so LoadActivity treats the account as logged
        // in. insert returns -1 when the row cannot be added, and that value is returned here as
        // the string -1.
        String rowId = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase(); // 返回SQLiteDatabase实例
        ContentValues values = new ContentValues();
        values.put("name", username);
        values.put("password", password);
        values.put("login_status", 1);
        long newid = db.insert("ltvperson", null, values);
        rowId = Long.toString(newid);
        Log.d("LiveTV_LoginActivity", "addUserStatus==>rowid=" + newid);
        return rowId;
    }

    /**
     * 提示登陆失败信息
     */
    public void showLoginError(String caseMessage) {
        // Built and shown at once. The positive button opens LoadActivity rather than leaving the
        // user on this screen.
        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setTitle("登入失敗!")
                .setIcon(R.drawable.info).setMessage(caseMessage).setPositiveButton("確定", new android.content.DialogInterface.OnClickListener()

                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openLoadActivity();
                        }
                    }
                }).show();
    }

    /**
     * 忘记密码按钮
     *
     * @param v
     */
    public void forgetPassword(View v) {
        Intent intent = new Intent();
        intent.setClass(this, GetPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 新会员按钮
     *
     * @param v
     */
    public void joinMember(View v) {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login);
        AppManager.getAppManager();
        AppManager.addActivity(LoginActivity.this);

        Log.i("LiveTV_LoginActivity", "Login Start!!");
        Log.d("LiveTV_LoginActivity", "Login Start!!");
        /* Get View Objects */
        joinMemberView = (TextView) findViewById(R.id.login_tv_joinmember);
        forgetPasswordView = (TextView) findViewById(R.id.login_tv_forgetpwd);
        forgetPasswordView.setVisibility(View.INVISIBLE);
        usernameInput = (EditText) findViewById(R.id.login_et_username);
        passwordInput = (EditText) findViewById(R.id.login_et_password);
        loginButton = (Button) findViewById(R.id.login_ibtlogin);


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are read on the main thread and kept in fields that the worker thread
                // below reads.
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                // Check if user is existed in device.
                userId = queryUserId(username, password);
                Log.d("LiveTV_LoginActivity", "mid=" + userId);
                if (userId > 0) {
                    setUserStatus(userId);

                    Message message = new Message();
                    message.what = 1;
                    messageHandler.sendMessage(message);

                } else {
                    Log.d("LiveTV_LoginActivity", "mid id 0, prepare check user from server.");
                    Thread tLogin = new Thread(new Runnable() {
                        public void run() {
                            String response = checkUserFromServer(username, password);
                            // 无回应或回应非数字时视为伺服器或网路错误
                            loginResult = response == null || !response.trim().matches("\\d+") ? "500" : response.trim();
                            Log.d("LiveTV_LoginActivity", "result=" + loginResult);
                            Log.d("LiveTV_LoginActivity", "result.length()=" + loginResult.length());
                            // Only 1 means success, and the account is stored locally before the
                            // message is sent so that LoadActivity finds it. Both branches send
                            // the code itself as the message.
                            if (loginResult.trim().equals("1")) {
                                rowId = addUserLocally(username, password).trim();
                                Message message = new Message();
                                message.what = Integer.parseInt(loginResult);
                                messageHandler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = Integer.parseInt(loginResult);
                                messageHandler.sendMessage(message);
                            }
                        }
                    });
                    tLogin.start();
                }
            }
        });
    }

    /**
     * 依登入结果显示错误或跳转至加载界面
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        // Assigned as a field initializer, so it exists before any click even though it is
        // declared after onCreate. It runs on the main looper, where the dialogs can be shown.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 400:
                    showLoginError("登入失敗. 無此帳號密碼,請重新登入。");
                    break;
                case 500:
                    showLoginError("伺服器或網路忙碌中，請稍後重新登入。");
                    break;
                default:
                    openLoadActivity();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back asks for confirmation: OK calls AppManager.exitApp, Cancel does nothing, and
        // returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setTitle("提醒您")
                    .setIcon(R.drawable.info).setMessage("確定要離開Live隨身電視?").setPositiveButton("確定", new android.content.DialogInterface.OnClickListener()

                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                AppManager.exitApp();
                            }

                        }
                    }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()

                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }
}
