package com.draroren.fruits.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.draroren.fruits.kocca.free.R;
import com.draroren.fruits.util.SharedPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class EzSoundTest {

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	/** An EzSound of the raw star sound (1 s long, as MediaPlayer.create opens it); players collects its players. */
	static EzSound star(List<MediaPlayer> players) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + host.getPackageName() + "/" + R.raw.star),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return new EzSound(host, R.raw.star);
	}

	// A play while the sound runs overlaps it on a second player; when they end only
	// the newest player is kept and reused; with SETTING_SOUND off nothing plays
	@Test
	public void overlappingPlaysOfOneSound() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		EzSound sound = star(players);
		sound.playSound(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		sound.playSound(false);
		assertEquals(2, players.size());
		assertTrue(players.get(0).isPlaying() && players.get(1).isPlaying());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		sound.playSound(false);
		assertEquals(2, players.size());
		assertTrue(players.get(1).isPlaying());

		sound.stopSound();
		SharedPreference.setBoolean(RuntimeEnvironment.getApplication(), "SETTING_SOUND", false);
		sound.playSound(false);
		assertFalse(players.get(1).isPlaying());
	}

	// A stopped sound plays again; resume starts only what pause paused, not a
	// sound that has finished or was stopped
	@Test
	public void stopPauseAndResume() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		EzSound sound = star(players);
		// a call the player's state forbids fails, as on a device
		shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		sound.playSound(false);
		sound.stopSound();
		sound.playSound(false);
		assertTrue(players.get(0).isPlaying());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		sound.pauseSound();
		sound.resumeSound();
		assertFalse(players.get(0).isPlaying());

		sound.playSound(false);
		sound.pauseSound();
		assertFalse(players.get(0).isPlaying());
		sound.resumeSound();
		assertTrue(players.get(0).isPlaying());
		sound.stopSound();
		sound.resumeSound();
		assertFalse(players.get(0).isPlaying());
		assertEquals(1, players.size());
	}
}
