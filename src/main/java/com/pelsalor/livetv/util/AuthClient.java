/*
 * Four blocking HTTP calls to the live TV server, each posting a form body and reading the reply
 * on the calling thread, so on Android they must run off the main thread. checkClick parses the
 * reply as an integer, inquireAuth returns the trimmed reply text, and the two logging calls read
 * the reply and drop it. Each call opens its own connection with a 15 s connect and 10 s read
 * timeout and disconnects in finally. Any exception is printed and swallowed, so callers see only
 * a default: 0 from checkClick, null from inquireAuth.
 */
package com.pelsalor.livetv.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AuthClient extends Activity{
	private Context context;
	
	public AuthClient(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Returns the number the server sends for this channel and device. It returns 0 when the
	 * thread was interrupted, the request fails, the status isn't 200 or the text isn't an
	 * integer, so a reply of 0 looks the same as a failure.
	 */
	public int checkClick(String imei, int cpid)
	{
		int status = 0;
		// For cpid 1 the body starts cpid=1&imei= followed by the imei as given.
		String json_param = "cpid=" + Integer.toString(cpid) + "&imei=" + imei;
		HttpURLConnection conn = null;
		try {
			// Checking interruption first lets a cancelled worker skip the network;
			// Thread.interrupted also clears the flag, and the exception lands in the outer catch,
			// so 0 is returned.
			if (Thread.interrupted()) // 執行緒已中斷則停止
			{
				throw new InterruptedException();
			}
			String json_url = "http://vod3.livetv.example/4G/livetv/CheckClick.jsp";// 验证返回的状态
			URL url = new URL(json_url);
			conn = (HttpURLConnection) url.openConnection();
			// getBytes uses the platform default charset, which is UTF-8 on Android, matching the
			// header.
			byte[] json_StrPost = json_param.getBytes();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");// use post method
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.connect();

			DataOutputStream postData = new DataOutputStream(conn.getOutputStream());
			postData.write(json_StrPost);
			postData.flush();
			postData.close();
			// HttpURLConnection keeps the response code, so the second call in the next line
			// doesn't send the request again.
			Log.d("UserAuth", "getJSONString() conn.getResponseCode() = " + conn.getResponseCode());
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				if (is != null) {
					try {
						while ((len = is.read(buffer)) != -1) {
							byteBuffer.write(buffer, 0, len);
						}
						byte[] data = byteBuffer.toByteArray();
						// A reply of " 2\n" trims to 2; text that isn't a number throws
						// NumberFormatException, which the outer catch takes, leaving status at 0.
						status = Integer.parseInt(new String(data, "utf-8").trim());
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("UserAuth", "Http_Client.changeInputStream.IOException=" + e.toString());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return status;
	}
	
	/**
	 * Posts one click record and ignores the reply; failures are only printed.
	 */
	public void logClick(int cpid, String imei, int netType, String username, String model)
	{
		// Uri.encode escapes each value, so an & or a space in a name can't split the form fields.
		String json_param = "cpid=" + Integer.toString(cpid) + "&imei=" + Uri.encode(imei) + "&username=" + Uri.encode(username) + "&model="
				+ Uri.encode(model);
		HttpURLConnection conn = null;
		try {
			if (Thread.interrupted()) // 執行緒已中斷則停止
			{
				throw new InterruptedException();
			}
			String json_url = "http://vod3.livetv.example/4G/livetv/ClickLog.jsp";
			URL url = new URL(json_url);
			conn = (HttpURLConnection) url.openConnection();
			byte[] json_StrPost = json_param.getBytes();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");// use post method
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.connect();

			DataOutputStream postData = new DataOutputStream(conn.getOutputStream());
			postData.write(json_StrPost);
			postData.flush();
			postData.close();
			Log.d("UserAuth", "getJSONString() conn.getResponseCode() = " + conn.getResponseCode());
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				if (is != null) {
					try {
						while ((len = is.read(buffer)) != -1) {
							byteBuffer.write(buffer, 0, len);
						}
						byte[] data = byteBuffer.toByteArray();
						// The reply is read to the end and decoded, but the result is dropped.
						new String(data, "utf-8");
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("UserAuth", "Http_Client.changeInputStream.IOException=" + e.toString());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
	
	/**
	 * Like logClick, but also sends netType, the click type and a fixed appversion of 3.0, to a
	 * different endpoint.
	 */
	public void logClickDetailed(int cpid, String imei, int netType, String username, String model, String clickType)
	{
		String json_param = "cpid=" + Integer.toString(cpid) + "&imei=" + Uri.encode(imei) + "&netType=" + Integer.toString(netType)
				 + "&username=" + Uri.encode(username) + "&model="
				 + Uri.encode(model) + "&clicktype=" + Uri.encode(clickType) + "&appversion=" + "3.0";
		HttpURLConnection conn = null;
		try {
			if (Thread.interrupted()) // 執行緒已中斷則停止
			{
				throw new InterruptedException();
			}
			String json_url = "http://vod3.livetv.example/4G/livetv/ClickLog1.jsp";
			URL url = new URL(json_url);
			conn = (HttpURLConnection) url.openConnection();
			byte[] json_StrPost = json_param.getBytes();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");// use post method
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.connect();

			DataOutputStream postData = new DataOutputStream(conn.getOutputStream());
			postData.write(json_StrPost);
			postData.flush();
			postData.close();
			Log.d("UserAuth", "getJSONString() conn.getResponseCode() = " + conn.getResponseCode());
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				if (is != null) {
					try {
						while ((len = is.read(buffer)) != -1) {
							byteBuffer.write(buffer, 0, len);
						}
						byte[] data = byteBuffer.toByteArray();
						new String(data, "utf-8");
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("UserAuth", "Http_Client.changeInputStream.IOException=" + e.toString());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
	
	/**
	 * Posts the imei as the min field and returns the reply trimmed, or null when interrupted, on
	 * any exception or on a status other than 200.
	 */
	public String inquireAuth(String imei)
	{
		HttpURLConnection conn = null;
		String json_Return = null;
		String authurl = "http://vod3.livetv.example/4G/livetv/InquiryAuth.jsp"; 
		Log.d("UserAuth", "UserAuth.userAuth==>authurl =" + authurl);
		// The value goes in as given: imei 123 gives the body min=123.
		String postString = "min=" + imei;
		try {
			if (Thread.interrupted()) // 執行緒已中斷則停止
			{
				throw new InterruptedException();
			}
			URL url = new URL(authurl); // 指定取得位址
			conn = (HttpURLConnection) url.openConnection(); // 設定好目標位址後,取得Connection
			byte[] postStringBuffer = postString.getBytes(); // 取得可傳輸之型態
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");// 這裡是發出表單資訊型態
			conn.setReadTimeout(10000); // 10s沒取到資料就停止連接
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");// use post method
			conn.setUseCaches(false);
			conn.setDoOutput(true); // 可以對伺服器輸出資料

			conn.connect(); // 連上 Server
			// 將參數輸出出去 Start
			DataOutputStream postData = new DataOutputStream(conn.getOutputStream()); // 傳向 Server
			postData.write(postStringBuffer); // 參數輸出
			postData.flush();
			postData.close();
			// 將參數輸出出去 End

			Log.d("UserAuth", "getJSONString() conn.getResponseCode() = " + conn.getResponseCode());
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) // 代表成功
			{
				InputStream is = conn.getInputStream(); // Server 回傳的資料
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;

				if (is != null) {
					try {
						// read response
						while ((len = is.read(buffer)) != -1) {
							byteBuffer.write(buffer, 0, len);
						}
						byte[] data = byteBuffer.toByteArray();
						// An empty 200 reply yields "" rather than null, so callers must check for
						// both.
						json_Return = new String(data, "utf-8");
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("UserAuth", "Http_Client.changeInputStream.IOException=" + e.toString());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// 沒有取得回應時回傳 null
		return json_Return == null ? null : json_Return.trim();
	}
}
