/*
 * Runs the max-score save off the UI thread and then returns the user to MainActivity.
 * doInBackground creates a SaveMaxScore and executes it; onPostExecute, on the UI thread, reads
 * its result code. A result of 0 writes the score held in UserData into the local ranking table
 * for the current user, then starts MainActivity with the profile bundle and finishes the current
 * activity. Any other result shows a failure dialog whose confirm button does the same navigation.
 * The context must be an Activity.
 */
package com.draroren.fruits.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.draroren.fruits.data.RankingSQL;
import com.draroren.fruits.data.SaveMaxScore;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.kocca.free.MainActivity;
import com.draroren.fruits.kocca.free.R;
import com.rentevo.lib.profile.GvProfileData;

public class AsyncTaskSavePoint extends AsyncTask<Object, Object, Object> {

	private Context mCtx = null;
	private SaveMaxScore mSaveMaxScore;
	
	public AsyncTaskSavePoint (Context context) {
		mCtx = context;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	@Override
	protected Object doInBackground(Object... params){
		
		try{
			mSaveMaxScore = new SaveMaxScore ();
			mSaveMaxScore.execute();
		}catch( Exception e ){
			e.printStackTrace();
		}
		
		
		return null;
	}
	
	@Override
	protected void onCancelled(){
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Object pResult){
				
		boolean bSaveSuccess = true;
		
		// Only a result of 0 leads to the local update; any other value takes the dialog branch.
		if( mSaveMaxScore.onPostExecute() == 0 ) {
			RankingSQL sql = null;
			try {
				sql = new RankingSQL(mCtx, null);
				// The row is chosen by a where clause built from the user's id.
				sql.updateMaxScore(UserData.lMaxScore, "fbID = "+UserData.lFbID.toString());				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(sql != null) 
					sql.close();
			}
			
			
		} else {	//전송 실패 메시지 표시
			AlertDialog.Builder dlg = new AlertDialog.Builder(mCtx);
			dlg.setTitle(R.string.title_save_fail);	
			dlg.setMessage(R.string.msg_save_fail);
			dlg.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//메인으로 이동
					Intent intent = new Intent(mCtx, MainActivity.class);
					intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
					mCtx.startActivity(intent);
					
					((Activity) mCtx).finish ();
					dialog.dismiss ();					
				}
			});
			
			dlg.show();
			
			// Cleared so that navigation waits for the dialog's button instead of happening at
			// once.
			bSaveSuccess = false;
		}
		
		if (bSaveSuccess) {
			Intent intent = new Intent(mCtx, MainActivity.class);
			intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
			mCtx.startActivity(intent);
			((Activity) mCtx).finish ();				
		}
		
		mSaveMaxScore = null;
		super.onPostExecute(pResult);
	}
	
	@Override
	protected void onProgressUpdate(Object... values){
		super.onProgressUpdate(values);
	}

}
