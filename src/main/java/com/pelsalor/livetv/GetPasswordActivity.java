/*
 * Looks up a stored password by the email typed into the form and reports the result in an alert
 * dialog. Each Send tap runs recoverPassword on the main thread: it queries the local ltvperson
 * table by name, then shows one of two dialogs. The OK button in either dialog finishes the
 * activity, and Cancel finishes it without any query.
 */
package com.pelsalor.livetv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.pelsalor.livetv.util.DatabaseHelper;

public class GetPasswordActivity extends Activity {	
	Button sendButton;
	Button cancelButton;
	private EditText emailInput ;
	private ProgressBar progressBar;
	private String email; 
	private String password=null;
	private Context context;
	private void recoverPassword(){
		email = emailInput.getText().toString();
		DatabaseHelper dbhelper = new DatabaseHelper(this);
		SQLiteDatabase sqlitedb = dbhelper.getWritableDatabase();	
		// The email is bound as a parameter. If several rows share the name, the loop keeps the
		// password of the last row read.
		Cursor cursor = sqlitedb.rawQuery("select password from ltvperson where name = ?",new String[]{email}); 
		cursor.moveToFirst();		
		while(!cursor.isAfterLast()){
			password=cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		sqlitedb.close();
		
		context = this;
		// A null or empty stored value counts as not found and shows the second message.
		if(password!=null&& password.length()>0){
			// The password that was found is placed inside the dialog text.
			String message="\ufffdz\ufffdd\ufffd\u07ea\ufffd\ufffdK\ufffdX\ufffd\ufffd\ufffdG"+password+"\ufffdA\ufffd\u042d\ufffd\ufffds\ufffdn\ufffdJ\ufffdA\ufffd\ufffd\ufffd\ufffd!";
			AlertDialog.Builder builder = new AlertDialog.Builder(context);		
			builder.setTitle("\ufffd\ufffd\ufffd\ufffd!");	
			
			// Both dialogs reuse the progress layout as their custom view.
			View view = LayoutInflater.from(context).inflate(R.layout.prog_bar, null);
			progressBar=(ProgressBar)view.findViewById(R.id.progress);
			builder.setView(view);
			builder.setMessage(message);
			builder.setPositiveButton("\ufffdT\ufffdw",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// Finishing after the dismissal returns the user to the previous
							// screen.
							GetPasswordActivity.this.finish();
						}
					});
			builder.show();
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);		
			builder.setTitle("\ufffd\ufffd\ufffd\ufffd!");	
			
			View view = LayoutInflater.from(context).inflate(R.layout.prog_bar, null);
			progressBar=(ProgressBar)view.findViewById(R.id.progress);
			builder.setView(view);
			builder.setMessage("\ufffdz\ufffd\ufffd\ufffdb\ufffd\ufffd\ufffd\ufffd\ufffds\ufffdb\ufffdA\ufffd\u042d\ufffd\ufffds\ufffdd\ufffd\u07e1A\ufffd\ufffd\ufffd\ufffd!");
			builder.setPositiveButton("\ufffdT\ufffdw",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							GetPasswordActivity.this.finish();
						}
					});
			builder.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		emailInput= (EditText)findViewById(R.id.fgt_email);
		sendButton= (Button)findViewById(R.id.ibt_fgt_send);
		cancelButton= (Button)findViewById(R.id.ibt_fgt_no);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				recoverPassword();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GetPasswordActivity.this.finish();
			}
		});
	}
}
