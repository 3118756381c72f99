/*
 * Wraps a SoundPool for short effects, mapping caller-chosen indexes to the sample ids that
 * SoundPool.load returns. initSounds must run before any other call, either through one of the
 * constructors that take arguments or explicitly after the empty one. Sounds are loaded ahead with
 * addSound or lazily by the context-taking playSound, and every play uses the current music-stream
 * volume and is skipped while the pause flag is set. Looping streams are tracked separately so
 * that stopSound can end them by index. unLoadAllSound releases the pool and nulls the pool and
 * the map, leaving the object unusable until initSounds runs again.
 */
package com.draroren.fruits.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class SoundPoolManager 
{
	private SoundPool mSoundPool;
	/**
	 * Index to sample id; SoundPool loads samples asynchronously, so a play issued right after
	 * loading can stay silent.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap;
	// index -> stream id of the sound playLoopedSound started, which stopSound stops
	private HashMap<Integer, Integer> mLoopStreamMap = new HashMap<Integer, Integer>();
	private AudioManager  mAudioManager;
	/**
	 * Starts true, so the first two constructors leave playback off until setPause(false) is
	 * called.
	 */
	private boolean m_isPause = true;
	
	public AudioManager GetSoundEffectManager() {
		return mAudioManager;
	}

	public SoundPoolManager() {
	}
	
	public SoundPoolManager(Context _context, int _nMaxStream){
		initSounds(_context, _nMaxStream);
	}
	
	public SoundPoolManager(Context _context, int _nMaxStream, boolean _isPause){
		initSounds(_context, _nMaxStream);
		setPause(_isPause);
	}
		
	public void initSounds(Context _context, int _maxStream) 
	{ 
		// SoundPool plays at most _maxStream streams at once on the music stream.
		mSoundPool = new SoundPool(_maxStream, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>(); 
		
		mAudioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE); 
	} 	
	
	public void addSound(Context _context, int Index,int SoundID)
	{ 
		try {
			mSoundPoolMap.put(Index, mSoundPool.load(_context, SoundID, 1));
		} catch( Exception e ) {
			Log.e("[SoundPoolManager.java]","ADD SOUND ERROR \n");
			e.printStackTrace();
		}

	} 
	
	public void playSound(Context _context, int _nIndex, int _nSoundID, int _nPriority) 
	{ 
		try 
		{
			if(getPause() == false){
				// Each index is loaded once, so a later call with another resource id for the same
				// index still plays the first sample.
				if(mSoundPoolMap.containsKey(_nIndex) == false)
					mSoundPoolMap.put(_nIndex, mSoundPool.load(_context, _nSoundID, 1));
				
				int nStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				Integer soundID = mSoundPoolMap.get(_nIndex);
				if(soundID!=null) {
					// The same volume goes to the left and right channels; loop 0 plays once and
					// rate 1f is normal speed.
					mSoundPool.play(soundID, nStreamVolume, nStreamVolume, _nPriority, 0, 1f);
				}
			}
		}
		catch(Exception e) {
			Log.e("[SoundPoolManager.java]","PLAY SOUND ERROR \n");
			e.printStackTrace();
		}
	} 
	
	public void playSound(int _nIndex, int _priority)
	{ 
		try 
		{
			if(getPause() == false){
				int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				Integer soundID = mSoundPoolMap.get(_nIndex); 
				if(soundID!=null) {
					mSoundPool.play(soundID, streamVolume, streamVolume, _priority, 0, 1f);
				}
			}
		}
		catch(Exception e) {
			Log.e("[SoundPoolManager.java]","PLAY SOUND ERROR \n");
			e.printStackTrace();
		}
	} 
    
	/**
	 * Returns the stream id, or 0 when paused, when the index was never loaded, or when an
	 * exception was caught.
	 */
	public int playLoopedSound(int _nIndex) 
	{
		int loopId = 0;
		
		try 
		{
			if(getPause() == false){
				int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				Integer soundID = mSoundPoolMap.get(_nIndex); 
				if(soundID!=null) {
					// Loop -1 repeats until the stream is stopped.
					loopId = mSoundPool.play(soundID, streamVolume, streamVolume, 1, -1, 1f);
					// A second loop on the same index overwrites the stored stream id, so
					// stopSound stops only the latest one.
					mLoopStreamMap.put(_nIndex, loopId);
				}
			}
		}
		catch(Exception e) {
			Log.e("[SoundPoolManager.java]","LOOP SOUND ERROR \n");
			e.printStackTrace();
		}
		return loopId;
	} 
	
	public void stopSound(int index)
	{
		try {
			// The remove both fetches the stream id to stop and drops the entry, so a second stop
			// on the same index does nothing.
			if( mLoopStreamMap.get(index) != null )
				mSoundPool.stop(mLoopStreamMap.remove(index));
			Log.e("[SoundPoolManager.java]","Stop Loop Sound : " + index + "");
		}
		catch(Exception e) {
			Log.e("[SoundPoolManager.java]","STOP SOUND ERROR \n");
			e.printStackTrace();
		}
	}
	public void unLoadSound(int index)
	{
		try {
			// The index stays in the map after unloading.
			if( mSoundPoolMap.get(index) != null )
				mSoundPool.unload(mSoundPoolMap.get(index));
		}
		catch(Exception e) {
			Log.e("[SoundPoolManager.java]","UNLOAD SOUND ERROR");
			e.printStackTrace();
		}
	}
	
	public void unLoadAllSound(){

		try{
			Iterator<Integer> iter = mSoundPoolMap.keySet().iterator();
			
			while(iter.hasNext()){
				int i = iter.next();
				Integer soundID = mSoundPoolMap.get(i); 
				if(soundID != null){
					mSoundPool.unload(soundID);
				}
			}	
			
			mSoundPool.release();
			mSoundPool = null;
			
			mSoundPoolMap.clear();
			mSoundPoolMap = null;
			
		}catch( Exception e ){
			Log.e("[SoundPoolManager.java]","UNLOAD SOUND ERROR");
			e.printStackTrace();
		}
	}
	
	public void setPause(boolean _isPause){
		m_isPause = _isPause;
	}
	
	public boolean getPause(){
		return m_isPause;
	}

}
