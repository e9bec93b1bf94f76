/*
 * Loads a fixed set of raw audio resources into one shared SoundPool and plays them by enum key
 * whenever the app's sound setting is on. initSound must run before Play, because Play reads the
 * static Pool and SoundMap that initSound creates. SoundMap maps each resource id to the sample id
 * that the pool returned when loading it.
 */
package velvitix.onesixfun.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import velvitix.onesixfun.activity.R;

public class Sound {
	private static SoundPool Pool;
	private static HashMap<Integer, Integer> SoundMap;
	
	public static void initSound(Context app)
	{
		// Set up sound pools.
		Pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		SoundMap = new HashMap<Integer, Integer>();
		// The map key is the raw resource id and the value is the pool's sample id; the load
		// priority is 1.
		SoundMap.put(Keys.ACHIEVEMENT.key, Pool.load(app, Keys.ACHIEVEMENT.key, 1));
		SoundMap.put(Keys.BACK.key, Pool.load(app, Keys.BACK.key, 1));
		SoundMap.put(Keys.BLIND_DOWN.key, Pool.load(app, Keys.BLIND_DOWN.key, 1));
		SoundMap.put(Keys.BRICK.key, Pool.load(app, Keys.BRICK.key, 1));
		SoundMap.put(Keys.BUILDING_UPGRADE.key, Pool.load(app, Keys.BUILDING_UPGRADE.key, 1));
		SoundMap.put(Keys.BUBBLETIP.key, Pool.load(app, Keys.BUBBLETIP.key, 1));
		SoundMap.put(Keys.FLOWER.key, Pool.load(app, Keys.FLOWER.key, 1));
		SoundMap.put(Keys.GRAFFITI.key, Pool.load(app, Keys.GRAFFITI.key, 1));
		SoundMap.put(Keys.POPUP.key, Pool.load(app, Keys.POPUP.key, 1));
		SoundMap.put(Keys.SCRATCHCARD_BOOM.key, Pool.load(app, Keys.SCRATCHCARD_BOOM.key, 1));
		SoundMap.put(Keys.SCRATCHCARD_WIN.key, Pool.load(app, Keys.SCRATCHCARD_WIN.key, 1));
		SoundMap.put(Keys.UPGRADE.key, Pool.load(app, Keys.UPGRADE.key, 1));
		
		SoundMap.put(Keys.CASHOUT.key, Pool.load(app, Keys.CASHOUT.key, 1));
		SoundMap.put(Keys.CHECKIN.key, Pool.load(app, Keys.CHECKIN.key, 1));
		SoundMap.put(Keys.CLICK.key, Pool.load(app, Keys.CLICK.key, 1));
		SoundMap.put(Keys.EQUIP.key, Pool.load(app, Keys.EQUIP.key, 1));
	}
	
	public static void Play(APP app, Keys key)
	{
		if(app.setting.getSound())
		{
			AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        float volume = (float) actualVolume;
			// Every Keys constant is loaded in initSound, so this lookup finds an entry. A new
			// constant must also be loaded there, or unboxing the null lookup throws. The
			// arguments play the sound once (loop 0) at normal rate (1f) with priority 1.
			Pool.play(SoundMap.get(key.key), volume, volume, 1, 0, 1f);
		}
	}
	/**
	 * Each constant holds a raw resource id, which serves both as the load argument and as the
	 * SoundMap key.
	 */
	public enum Keys {
		BACK(R.raw.back),
		BLIND_DOWN(R.raw.blinddown),
		ACHIEVEMENT(R.raw.achievementaccomplished),
		BRICK(R.raw.brick),
		BUILDING_UPGRADE(R.raw.buildingupgrade),
		CASHOUT(R.raw.cashout),
		UPGRADE(R.raw.upgrade),
		BUBBLETIP(R.raw.bubbletip),
		CHECKIN(R.raw.checkin),
		CLICK(R.raw.click),
		EQUIP(R.raw.equip),
		FLOWER(R.raw.flower),
		GRAFFITI(R.raw.graffiti),
		POPUP(R.raw.popup),
		SCRATCHCARD_BOOM(R.raw.scratchcardboom),
		SCRATCHCARD_WIN(R.raw.scratchcardwin),
		;
		
		
		public int key;
	    Keys(int key) {
	    	this.key = key;
	    }
	}
}
