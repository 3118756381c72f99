/*
 * Plays one sound resource through a growing list of MediaPlayer instances, so a new play while
 * the newest player is still playing starts an overlapping copy instead of restarting it. The
 * sound setting is read from shared preferences on construction, play and resume, and nothing
 * starts while it is off. pauseSound records the players it paused so that resumeSound restarts
 * only those, and stopSound stops and re-prepares every player. destroySound releases all players
 * and nulls the list, so the object cannot be used afterwards.
 */
package com.draroren.fruits.sound;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.draroren.fruits.util.SharedPreference;

import java.util.ArrayList;

public class EzSound
{
	
	/**
	 * Every player created for this sound; playSound always starts the last element.
	 */
	private ArrayList<MediaPlayer> arrMedia = new ArrayList<MediaPlayer>();
	// the players pauseSound paused, which resumeSound starts again
	private ArrayList<MediaPlayer> arrPaused = new ArrayList<MediaPlayer>();
	private Context mCtx = null;
	private int resID = 0;
	private boolean onSound = true;
		
	public EzSound(Context context, int rid)
	{
		resID = rid;
		mCtx = context;
		
		onSound = SharedPreference.getBoolean(mCtx, "SETTING_SOUND", true);
				
		setMediaPlayer();
		
	}
	
	private void setMediaPlayer(){
		
		// The cast requires the context given to the constructor to be an Activity, or a
		// ClassCastException is thrown here.
		MediaPlayer tmp = MediaPlayer.create(((Activity) mCtx).getBaseContext(),resID);
		tmp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// a finished player is dropped while another one is left
				if(arrMedia.size() > 1){
					mp.release();
				    arrMedia.remove(mp);
				}
			}
		});
		arrMedia.add(tmp);
	}
	
	public void playSound(boolean bLoop) 
	{ 
		onSound = SharedPreference.getBoolean(mCtx, "SETTING_SOUND", true);
		
		if(onSound){
		    if(arrMedia.size() == 0){
		    	setMediaPlayer();
		    }else{
		    	// A busy newest player gets a new player appended so the sound overlaps, while an
		    	// idle one is reused; two quick taps start player 0, then find it playing and
		    	// start player 1.
		    	if(arrMedia.get(arrMedia.size()-1).isPlaying())
		    		setMediaPlayer();
		    }
		    
		    arrMedia.get(arrMedia.size()-1).setLooping(bLoop);
		    arrMedia.get(arrMedia.size()-1).start();
		}
	    
	} 
	
	
	public void stopSound() 
	{ 
		
		for(int i = 0 ; i < arrMedia.size() ; i++){
			arrMedia.get(i).stop();
			// prepared again, so that the next play can start it
			try {
				arrMedia.get(i).prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		arrPaused.clear();
		
	} 

	public void pauseSound() 
	{ 
		for(int i = 0 ; i < arrMedia.size() ; i++){
			if(arrMedia.get(i).isPlaying()){
				arrMedia.get(i).pause();
				arrPaused.add(arrMedia.get(i));
			}
		}

	} 
	
	public void resumeSound() 
	{ 
		
		onSound = SharedPreference.getBoolean(mCtx, "SETTING_SOUND", true);
		
		if(onSound){
			for(int i = 0 ; i < arrPaused.size() ; i++){
				arrPaused.get(i).start();
			}
			arrPaused.clear();
		}

	} 
	
	public void destroySound() 
	{ 
		int nSize = arrMedia.size();
		for(int i = 0 ; i < nSize ; i++){
			if(arrMedia.get(i) != null)
				arrMedia.get(i).release();
		}
		
		// Empties the list after every player has been released, and the null that follows makes
		// any later call fail.
		arrMedia.removeAll(arrMedia);
		
		arrMedia = null;

	} 
}
