/*
 * Keeps one MediaPlayer per caller-chosen code, created on first play and dropped when it
 * finishes, is stopped, or StopAll runs. The pause flag decides whether PlaySound and Resume start
 * players, while Pause pauses whatever is playing regardless of the flag. The manager is the
 * completion listener of every player it creates, so a sound that is not looping removes itself
 * from the map and is released when it ends. release() stops everything and nulls the map, after
 * which no other call can succeed.
 */
package com.draroren.fruits.sound;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MediaPlayerManager  implements MediaPlayer.OnCompletionListener
{	
	private HashMap<Integer, MediaPlayer> m_SoundMediaPlayerMap = null;
	private boolean m_isPause = true;
	
	public MediaPlayerManager(boolean _isPause){
		m_SoundMediaPlayerMap = new HashMap<Integer, MediaPlayer>();
		setPause(_isPause);
	}
	
	public void release(){
		StopAll();
		m_SoundMediaPlayerMap = null;
	}
	
	public void PlaySound(Context _context, int _nCode, int _nResId, boolean _isLoop){
		// A code already in the map is ignored, so calling PlaySound with code 3 twice leaves one
		// player, neither restarted nor replaced.
		if(m_SoundMediaPlayerMap.containsKey(_nCode) == false){
			MediaPlayer mp = MediaPlayer.create(_context, _nResId);
			// MediaPlayer.create returns null when it cannot create the player, and then nothing
			// is stored.
			if(mp != null){
				m_SoundMediaPlayerMap.put(_nCode, mp);
				mp.setLooping(_isLoop);
				mp.setOnCompletionListener(this);
				// While paused the player is still stored, so a later Resume after setPause(false)
				// starts it.
				if(getPause() == false)
					mp.start();
			}
		}		
	}
	
	public void StopAll(){
		// iterate over a copy because Stop() removes entries from the map
		Iterator<Integer> iter = new ArrayList<Integer>(m_SoundMediaPlayerMap.keySet()).iterator();
		
		while(iter.hasNext()){
			int i = iter.next();
			Stop(i);
		}
		
		m_SoundMediaPlayerMap.clear();
	}
	
	public void Stop(int _nCode){
		
		if(m_SoundMediaPlayerMap.containsKey(_nCode)){
			MediaPlayer mp = m_SoundMediaPlayerMap.get(_nCode);
			
			if(mp != null){
				mp.stop();
				mp.release();
				
				m_SoundMediaPlayerMap.remove(_nCode);
			}
		}		
	}
	
	public void onCompletion(MediaPlayer mp){
		// The map is keyed by code, so the finished player is found by identity and removed
		// through the iterator to avoid a concurrent modification.
		Iterator<Integer> iter = m_SoundMediaPlayerMap.keySet().iterator();
		int i = 0;
		
		while(iter.hasNext()){
			i = iter.next();
			MediaPlayer MP = m_SoundMediaPlayerMap.get(i);
			if(mp == MP)
				iter.remove();
		}
		
		mp.release();
		
		System.gc();
	}
	
	public void Pause(){
		
		Iterator<Integer> iter = m_SoundMediaPlayerMap.keySet().iterator();
		
		while(iter.hasNext()){
			int i = iter.next();
			MediaPlayer mp = m_SoundMediaPlayerMap.get(i);
			if(mp.isPlaying() == true){
				mp.pause();
			}
		}
	}
	
	public void Resume(){
		
		if(getPause() == false){
			Iterator<Integer> iter = m_SoundMediaPlayerMap.keySet().iterator();
			
			while(iter.hasNext()){
				int i = iter.next();
				MediaPlayer mp = m_SoundMediaPlayerMap.get(i);
				// Starts every stored player, including ones that were never started.
				mp.start();
			}
		}
	}
	
	public void setPause(boolean _isPause){
		m_isPause = _isPause;
	}
	
	public boolean getPause(){
		return m_isPause;
	}
}
