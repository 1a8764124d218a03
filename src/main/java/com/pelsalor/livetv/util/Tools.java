/*
 * Offers network and data helpers: dp-to-pixel conversion, HTTP POST calls that return the
 * response body as trimmed UTF-8 text, and builders that turn parallel arrays into PageInfo lists.
 * JSON parsers pull one field from every object in a named array. updateDatabase chains these
 * steps: it posts a request, parses four parallel fields from the reply and replaces the local VOD
 * table with them. Every network method blocks, and failures are printed and then swallowed rather
 * than thrown, so callers see an empty string or null instead of an exception.
 */
package com.pelsalor.livetv.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelsalor.livetv.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

	/**
	 * Needed by updateDatabase to open DatabaseHelper; the no-argument constructor leaves it null.
	 */
	private Context context;
	private String lastResponse = null;
	private List movieList = new ArrayList();
	private ArrayList<String> movieNames = new ArrayList<String>();
	private boolean flagOne = false;
	private boolean flagTwo = false;
	String apiKey = "12345678";
	private DatabaseHelper dbHelper = null;
	
	public Tools(){		
	}
	public Tools(Context c){
		context = c;		
	}
	
	/**
	 * Example: 48 dp at density 2.0 gives 96 px.
	 */
	public float   convertDpToPixel(float   dp,Context   context){
	    float   pixels   =   getDensity(context)   *   dp;		    
	    Log.e("Tools","convertDpToPixel="+pixels);
	    return   pixels;
	}

	public float  getDensity(Context   context){
	    DisplayMetrics   metrics   =   context.getResources().getDisplayMetrics();
	    Log.e("Tools","convertDpToPixel metrics.density="+   metrics.density);	    
	    return   metrics.density;
	}
	
	/**
	 * Sends a POST with an empty body to the given URL. It returns "" on any exception or non-200
	 * reply, and trims the text otherwise.
	 */
	public String postRequest(String getUrl){
		String result = "";
		URL url = null;
		HttpURLConnection conn = null;
		ByteArrayOutputStream swapStream = null;
		InputStream is = null;
		
		try{
			// Thread.interrupted also clears the flag, and the thrown exception ends in the catch
			// below with an empty result.
			if(Thread.interrupted()){ throw new InterruptedException();	}
			url = new URL(getUrl);	
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");			
			conn.setUseCaches(false);		
			conn.setDoOutput(true);
			conn.connect();	 
			
			Log.d("Tools","getJSONString() conn.getResponseCode() = " + conn.getResponseCode());
			// Only a 200 reply sets is; any other code leaves it null, so the result stays "".
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){				
			    is = conn.getInputStream();
			}
			
			if(is != null){
				try{
				    swapStream = new ByteArrayOutputStream();
				    byte[] buffer = new byte[1024];
				    int len = -1;
				    
				    // The body is buffered in full before decoding, so a multi-byte UTF-8
				    // character split across two 1 KB reads is decoded intact.
				    while((len = is.read(buffer)) != -1){
				    	swapStream.write(buffer, 0, len);				
				    }
					result = new String(swapStream.toByteArray(),"utf-8");//将从服务器获得的数据转为String
			    } catch(IOException e){
				    e.printStackTrace();
				    Log.e("Tools", "Http_Client.changeInputStream.IOException="+e.toString());
			    }
			}
		}catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			// Runs on success and failure alike, releasing the connection after the body has been
			// read.
			if(conn != null) {
				conn.disconnect(); 
			}
		}	
		
		Log.d("Tools","getFans result = " + result);
		return result.trim();
		
	}
	
	/**
	 * Like postRequest, but writes params as a form-encoded body. params is not encoded here, so
	 * callers pass it ready to send.
	 */
	public String postForm(String getUrl, String params){
		String result = "";
		URL url = null;
		HttpURLConnection conn = null;
		ByteArrayOutputStream swapStream = null;
		InputStream is = null;
				
		try{
			if(Thread.interrupted()){ throw new InterruptedException();	}
			url = new URL(getUrl);	
			// Search URLs need the body in "query=..." form; for example "news" becomes
			// "query=news".
			if(getUrl.contains("getSearchResult")){
				// 搜索接口的参数需要标明为query=XXXX格式
				params = "query="+params;
			}
			conn = (HttpURLConnection) url.openConnection();
			byte[] data = params.getBytes();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");			
			conn.setUseCaches(false);		
			conn.setDoOutput(true);
			conn.connect();	
		    // The body is written in full before getResponseCode, which waits for the server's
		    // reply to it.
		    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
		    os.write(data);
		    os.flush();
		    os.close();			
			
			Log.d("Tools","getJSONString() conn.getResponseCode() = " + conn.getResponseCode());
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){				
			    is = conn.getInputStream();
			}
			
			if(is != null){
				try{
				    swapStream = new ByteArrayOutputStream();
				    byte[] buffer = new byte[1024];
				    int len = -1;
				    
				    while((len = is.read(buffer)) != -1){
				    	swapStream.write(buffer, 0, len);				
				    }
					result = new String(swapStream.toByteArray(),"utf-8");//将从服务器获得的数据转为String
			    } catch(IOException e){
				    e.printStackTrace();
				    Log.e("Tools", "Http_Client.changeInputStream.IOException="+e.toString());
			    }
			}
		}catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			if(conn != null) {
				conn.disconnect(); 
			}
		}	
		
		Log.d("Tools","getJSONString(String arg0, String parm) result = " + result);
		return result.trim();
		
	}
	
	/**
	 * imagelist sets the length, so datalist needs at least as many entries. Every item gets the
	 * same icon id.
	 */
	public List<PageInfo> buildMovieList( String[] imagelist, int[] datalist){
		List<PageInfo> gList = new ArrayList<PageInfo>();

		PageInfo item = new PageInfo();
		
		for(int j = 0; j < imagelist.length; j++) {
			item = new PageInfo();
			item.setImage(imagelist[j]);
			Log.d("Tools.setMovieData","imagelist[i]=" + imagelist[j]);
			item.setShowId(datalist[j]);
			item.setIconId(R.id.grid_prog_movie);
			Log.d("Tools.setMovieData", "item.getImgIcon()="+item.getImage());
			gList.add(item);
		}
				
		
		Log.d("Tools.setMovieData", "gList.size()=" + gList.size());
		return gList;		
	}
	
	/**
	 * All four arrays are read at index j, so each must be at least as long as imagelist.
	 */
	public List<PageInfo> buildMovieListWithCover( String[] imagelist, int[] datalist, int[] resArray, String[] textArray){
		List<PageInfo> gList = new ArrayList<PageInfo>();
		
		PageInfo item = new PageInfo();
		
		for(int j = 0; j < imagelist.length; j++) {
			item = new PageInfo();
			item.setImage(imagelist[j]);
			item.setCategoryId(resArray[j]);
			item.setShowId(datalist[j]);
			item.setTitle(textArray[j]);
			item.setIconId(R.id.img_cover);
			Log.d("Tools.setMovieData", "item.getImgIcon()="+item.getImage());
			gList.add(item);
		}
		return gList;		
	}
	
	/**
	 * Performs network and database work on the calling thread. A reply of 10 characters or fewer
	 * is treated as having no data, and the table is left as it was.
	 */
	public void updateDatabase(){
		String datasrc=null;
		String[] showids=null;
		String[] cateids=null;
		String[] titles=null;
		String[] images=null;
		
		datasrc = this.postRequest("http://vod.example/4G/app/GetVODListForSearch.jsp");
		
		Log.d("Tools","[updateDatabase]datasrc=="+datasrc);
		if(datasrc == null) return;
		if(datasrc.length() <=10) return;
		showids = this.parseJsonStrings(datasrc, "VOD", "showid");
		cateids = this.parseJsonStrings(datasrc, "VOD", "cateid");
		titles = this.parseJsonStrings(datasrc, "VOD", "title");
		images = this.parseJsonStrings(datasrc, "VOD", "image");
		// A null array means the reply was not JSON or had no VOD array; in that case nothing is
		// deleted.
		if(showids == null || cateids == null || titles == null || images == null) return;
		dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			// Empties the table before inserting, so it ends up holding exactly this reply's
			// entries. These are indexed by showids and assume the other arrays are at least as
			// long.
			db.execSQL("delete from livetv_vodlist");
			for(int i = 0; i<showids.length; i++){
				ContentValues values= new ContentValues();
				Log.d("Tools","[updateDatabase]showid["+i+"]=="+showids[i]);
				Log.d("Tools","[updateDatabase]title["+i+"]=="+titles[i]);
				values.put("_SHOWID", showids[i].toString());
				values.put("_TITLE", titles[i].toString());
				values.put("_CATEGORYID", cateids[i].toString());
				values.put("_IMAGE", images[i].toString());
				db.insert("livetv_vodlist", null, values);
			}

		}catch(SQLiteException se){
			se.printStackTrace();
		}
		// Runs after a caught SQLiteException as well, so the helper is closed either way.
		dbHelper.close();
		
	}	
		
	/**
	 * Posts registration details as a form with each value encoded by Uri.encode. The reply is
	 * only logged, and errors are printed and swallowed.
	 */
	public void registerFcmClient(String sender, String token, String sdk, String model, String subno){
		String data = "http://vod.example/4G/app/RegFCMClient.jsp";
		String result = "";
		URL url = null;
		HttpURLConnection conn = null;
		ByteArrayOutputStream swapStream = null;
		InputStream is = null;
				
		try{
			if(Thread.interrupted()){ throw new InterruptedException();	}
			url = new URL(data);	
			// data first holds the endpoint and is then reused for the body. The URL has to be
			// built before this reassignment.
			data = "token="+Uri.encode(token)+"&sender="+Uri.encode(sender)+"&theSDK="+Uri.encode(sdk)+"&phoneModel="+Uri.encode(model)+"&subno="+Uri.encode(subno);
			conn = (HttpURLConnection) url.openConnection();
			byte[] bytes = data.getBytes();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");			
			conn.setUseCaches(false);		
			conn.setDoOutput(true);
			conn.connect();	 
		    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
		    os.write(bytes);
		    os.flush();
		    os.close();				
			
			Log.d("Tools","checkStream() conn.getResponseCode() = " + conn.getResponseCode());
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){				
			    is = conn.getInputStream();
			}
			
			if(is != null){
				try{
				    swapStream = new ByteArrayOutputStream();
				    byte[] buffer = new byte[1024];
				    int len = -1;
				    
				    while((len = is.read(buffer)) != -1){
				    	swapStream.write(buffer, 0, len);				
				    }
					result = new String(swapStream.toByteArray(),"utf-8");//将从服务器获得的数据转为String
			    } catch(IOException e){
				    e.printStackTrace();
				    Log.e("Tools", "Http_Client.changeInputStream.IOException="+e.toString());
			    }
			}
		}catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			if(conn != null) {
				conn.disconnect(); 
			}
		}	
		
		Log.d("Tools","getFans result = " + result);
		
	}
	
	/**
	 * Same result as parseJsonStrings, with each value also logged.
	 */
	public  String[] parseJsonStringsLogged(String src, String arrayName, String key){
		JSONObject jobject = null;
		String[] list = null;
		Log.d("Tools", "getObjectList.ljsonObject2.getString(arg0)=" +src);
		try {
			jobject = new JSONObject(src);
			JSONArray array = jobject.getJSONArray(arrayName);
			list = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.opt(i);
				String image = item.getString(key);
				Log.d("Tools", "getObjectList.ljsonObject2.getString(image)=" + image);
				list[i]=image;
			}
			Log.d("Tools","list.length"+list.length);
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	
	/**
	 * Returns null if src is not JSON or lacks arrayName. If a later element lacks key, the array
	 * already built is returned with zeros left after that point. getInt also accepts numeric
	 * strings, so {"VOD":[{"id":5},{"id":"7"}]} gives [5,7].
	 */
	public  int[] parseJsonInts(String src, String arrayName, String key){
		JSONObject jobject = null;
		int[] list = null;
		try {
			jobject = new JSONObject(src);
			JSONArray array = jobject.getJSONArray(arrayName);
			list = new int[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.opt(i);
				list[i] = item.getInt(key);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns null if src is not JSON or has no such array. A failure inside the loop returns the
	 * partly filled array with nulls in its remaining slots. getString turns numbers into text, so
	 * {"VOD":[{"showid":12}]} gives ["12"].
	 */
	public  String[] parseJsonStrings(String src, String arrayName, String key){
		JSONObject jobject = null;
		String[] list = null;
		try {
			jobject = new JSONObject(src);
			JSONArray array = jobject.getJSONArray(arrayName);
			list = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.opt(i);
				list[i] = item.getString(key);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
