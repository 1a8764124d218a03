/*
 * Shows the about screen and makes its text view clickable, so that a tap builds a mail send
 * intent with one fixed recipient and starts it in a single matching mail app. The listener is
 * created by a field initializer before onCreate runs, so it already exists when onCreate attaches
 * it.
 */
package com.pelsalor.livetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends Activity {
	private TextView aboutText;
	private String homeUrl= "http://pass.emome.net";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		aboutText = (TextView)findViewById(R.id.about_text_s13);
		aboutText.setClickable(true);
		aboutText.setOnClickListener(sendFeedbackListener);
		
		
		
	}
	 /**
	  * Lists every activity that can take the send intent and starts only the first one whose
	  * class name contains the package string; if none matches, nothing opens and no chooser
	  * appears.
	  */
	 View.OnClickListener sendFeedbackListener = new View.OnClickListener() {
         public void onClick(View v) {
               String[] to={"event@service.example"};
              
               switch (v.getId()) {
            	   case R.id.about_text_s13:	
            	       break;
               }
               Intent sendIntent = new Intent(Intent.ACTION_SEND);
               // The message/rfc822 type limits the query to apps that handle mail.
               sendIntent.setType("message/rfc822");
  
               sendIntent.putExtra(Intent.EXTRA_EMAIL, to);

               List<ResolveInfo> list = getPackageManager().queryIntentActivities(
               sendIntent, 0);

               // open the mail composer only in Gmail
               for (ResolveInfo resolveInfo : list) {
            	   if (resolveInfo.activityInfo.name.contains("com.google.android.gm")) {
            		    // Naming an explicit component sends the intent straight to that app and
            		    // skips the system chooser.
            		    sendIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
            		    startActivity(sendIntent);
            		    break;
            		}
            	}
               
                                
         };
   };
}
