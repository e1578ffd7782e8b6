/*
 * Plays looping background music with a MediaPlayer and short effects with a SoundPool, through
 * one shared instance from sharedInstance. Music is chosen by waypoint name: mMusicWaypoints maps
 * names to raw resources, and the current track's name is saved as "current_music" in
 * PlayerSettings so a new engine reloads it. playMusicForWaypoint switches tracks through
 * FadeOutTask, which replaces mMediaPlayer on a background thread. playMusic, pauseMusic and
 * stopMusic share pausePoint to decide between resuming and restarting.
 */
package com.tordazo.lifelinebase;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;

import com.tordazo.lifelineengine.GameManager;
import com.tordazo.lifelineengine.PlayerSettings;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class AudioEngine {
	
	/**
	 * Static and filled by updateSoundLibrary, so lookups need the constructor or that method to
	 * have run first; an unknown name gives null.
	 */
	public static HashMap<String, Integer> mMusicWaypoints = new HashMap<>();

	/**
	 * Per-game default track names keyed by GameManager game constants; read by getDefaultMusic.
	 */
	private Map<String, String> defaultMusicMap;

	public static final int INFINITUM = R.raw.infinitum;
	public static final int WO_02 = R.raw.wo_02;
	public static final int WO2_01 = R.raw.wo2_01;
	public static final int WO2_03 = R.raw.wo2_03;
	public static final int WO2_05 = R.raw.wo2_05;
	public static final int SN_CRYSTALS = R.raw.silentnight_crystals;
	public static final int SN_LOOP = R.raw.silentnight_loop;
	public static final int SN_LOOP_CRYSTALS = R.raw.silentnight_loop_crystals;
	public static final int ONEWITHNOTHING = R.raw.onewithnothing;
	public static final int SINGULARITY = R.raw.singularity;
	public static final int BUTTON_TAP = R.raw.buttontap;
	public static final int SETTINGS_CLOSE = R.raw.menuopen;
	public static final int SETTINGS_OPEN = R.raw.menuclose;
	public static final int MESSAGE_INCOMING_A = R.raw.messageincoming;
	public static final int MESSAGE_INCOMING_C = R.raw.messageoutgoing;

	public static final int DEFAULT_MUSIC = R.raw.infinitum;

	private static AudioEngine mSharedInstance;

	// Audio Streams and Effects
	private SparseIntArray mSoundPoolMap;
	public MediaPlayer mMediaPlayer;
	public SoundPool mSoundPool;
	/**
	 * Only values above 0 make playMusic seek and resume; -1 from playMusicForWaypoint and 0 from
	 * stopMusic make it restart the track instead.
	 */
	public int pausePoint = -1;

	/**
	 * Maps waypoint names to raw resources. Names must be lowercase with underscores for
	 * playMusicForWaypoint to match them.
	 */
	public static void updateSoundLibrary()
	{
		mMusicWaypoints.put("default", INFINITUM);
		mMusicWaypoints.put("01infinitum", INFINITUM);
		mMusicWaypoints.put("onewithnothing", ONEWITHNOTHING);
		mMusicWaypoints.put("03singularity", SINGULARITY);
		mMusicWaypoints.put("wo2_01", WO2_01);
		mMusicWaypoints.put("wo2_03", WO2_03);
		mMusicWaypoints.put("wo2_05", WO2_05);
		mMusicWaypoints.put("wo_02", WO_02);

		mMusicWaypoints.put("crystals", SN_CRYSTALS);
		mMusicWaypoints.put("loop_crystals", SN_LOOP_CRYSTALS);
		mMusicWaypoints.put("loop_default", SN_LOOP);
	}

	public AudioEngine(Context context) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			mSoundPool = new SoundPool.Builder() .setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
		} else {
			// This is deprecated on API 21+
			mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		}


		// Keys are raw resource IDs and values are the sample IDs from SoundPool.load, which
		// playSound translates back.
		mSoundPoolMap = new SparseIntArray();
		
		// Must run before the MediaPlayer is created, because the saved track name is looked up in
		// mMusicWaypoints.
		updateSoundLibrary();
		addSound(context, MESSAGE_INCOMING_A);
		addSound(context, MESSAGE_INCOMING_C);
		addSound(context, BUTTON_TAP);
		addSound(context, SETTINGS_CLOSE);
		addSound(context, SETTINGS_OPEN);
		addSound(context, R.raw.click);
		addSound(context, R.raw.digital_click);
		addSound(context, R.raw.upper_click);
		addSound(context, R.raw.wo1_click);
		addSound(context, R.raw.wo1_type);
		addSound(context, R.raw.wo1_incoming_signal);
		String currentMusic = PlayerSettings.readString(context, "current_music", "default");
		// playMusicForWaypoint saves a name only after finding it in the map, so such a name
		// resolves here; the player is created but not started.
		mMediaPlayer = MediaPlayer.create(context, mMusicWaypoints.get(currentMusic ));
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setLooping(true);

		defaultMusicMap = defaultMusicMap();

	}

	private static Map<String, String> defaultMusicMap() {
		Map<String, String> myMap = new HashMap<String, String>();

		myMap.put(GameManager.WHITEOUT2, "wo2_01");
		myMap.put(GameManager.WHITEOUT1, "wo_02");
		myMap.put(GameManager.SILENT_NIGHT, "loop_default");

		return myMap;
	}

	/**
	 * For example, GameManager.SILENT_NIGHT gives "loop_default"; any unlisted game, null
	 * included, gives "default".
	 */
	public String getDefaultMusic(String game) {
		if (defaultMusicMap.containsKey(game)) {
			return defaultMusicMap.get(game);
		}

		return "default";
	}

	
	/**
	 * Creates the engine lazily, so only the first caller's context is used to load sounds and
	 * music.
	 */
	public static AudioEngine sharedInstance(Context context)
	{
		if( mSharedInstance == null ){
			mSharedInstance = new AudioEngine(context);
		}
		
		return mSharedInstance;
	}
	
	/**
	 * The resource ID is the key, so adding a resource twice loads it again and overwrites the
	 * earlier sample ID.
	 */
	public void addSound(Context context, int index){
		mSoundPoolMap.put(index, mSoundPool.load(context, index,1));
	}

	// play music for given waypoint if it exists in the map and if the music
	// is different than what is currently being played
	public void playMusicForWaypoint( String musicNodeNameRAW, Context context )
	{
		// Normalizes names so that "WO2-01" becomes "wo2_01" and matches its map key.
		String musicNodeName = musicNodeNameRAW.replace("-", "_").toLowerCase();
		String currentMusic = PlayerSettings.readString(context, "current_music", "default");

		// Unknown names and the track already saved as current are ignored, so repeating a
		// waypoint does not restart its music.
		if( mMusicWaypoints.get(musicNodeName ) != null
				&& !currentMusic.equalsIgnoreCase(musicNodeName))
		{
			// The name is saved even when music is off or the app is hidden, so a later playMusic
			// with that name, or a new engine, plays it.
			PlayerSettings.writeString(context, "current_music", musicNodeName);
			// A pause point belongs to the old track, so the next playMusic starts the new one.
			pausePoint = -1;
			Timber.d("AudioEngine: play music for: " +musicNodeName );
			if( LifeLineApplication.isActivityVisible() && PlayerSettings.readBoolean(context, "music", false) )
			{
				FadeOutTask fot = new FadeOutTask( musicNodeName, context );
				fot.execute();
			}
		}
	}

	/**
	 * Does nothing while the player is playing. A positive pausePoint resumes in place; otherwise
	 * a name different from the saved one goes through playMusicForWaypoint, and a matching name
	 * is recreated from the start. Exceptions are caught and printed.
	 */
	public void playMusic(Context context, String music) {
		Timber.d("playMusic() called with: " + "context = [" + context + "], music = [" + music + "]");
		String currentMusic;

		try {
			if (!mMediaPlayer.isPlaying()) {
				if (pausePoint > 0) {
					mMediaPlayer.seekTo(pausePoint);
					mMediaPlayer.start();
					pausePoint = -1;
				} else {
					currentMusic = PlayerSettings.readString(context, "current_music", "default");
					if (!currentMusic.equalsIgnoreCase(music)) {
						// This fades to the new track only when music is enabled and the activity
						// is visible; otherwise it just records the name.
						playMusicForWaypoint(music, context);
					} else {
						// The stopped player is released before a new one is created; the new
						// one keeps the default stream type.
						mMediaPlayer.release();
						mMediaPlayer = MediaPlayer.create(context, mMusicWaypoints.get(music));
						mMediaPlayer.setLooping(true);
						mMediaPlayer.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseMusic(Context context, Boolean turnMusicOff) {
		Timber.d("pauseMusic() called with: " + "context = [" + context + "], turnMusicOff = [" + turnMusicOff + "]");
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
				pausePoint = mMediaPlayer.getCurrentPosition();
				if (turnMusicOff) {
					// Turning music off persists the setting, which playMusicForWaypoint checks
					// before fading to a new track.
					PlayerSettings.writeBoolean(context, "music", false);
				}
			}
		} catch (Exception e) {
			Log.e("AudioEngine", "Error when attempting to pause media player");
			e.printStackTrace();
		}
	}

	public void stopMusic(Context context) {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				// Because 0 is not above 0, the next playMusic recreates the track from the start
				// instead of seeking.
				pausePoint = 0;
			}
		} catch (Exception e) {
			Log.e("AudioEngine", "Error when attempting to stop media player");
			e.printStackTrace();
		}
	}

	public void playSound( int id, Context context )
	{
		// Plays only effects loaded through addSound; an unknown ID, disabled sound or a hidden
		// activity makes the call a no-op.
		if( PlayerSettings.readBoolean(context, "sound", false) && LifeLineApplication.isActivityVisible() && mSoundPoolMap.indexOfKey(id) >= 0 )
		{
			mSoundPool.play( mSoundPoolMap.get(id), 1, 1, 1, 0, 1);
		}
	}

	// Fades out the current track, then fades in the next one in the background
	public class FadeOutTask extends AsyncTask<Void, Void, String>
	{
		String nextMusic = "";
		Context mContext = null;
	
		FadeOutTask( String music, Context context )
		{
			super();
			nextMusic = music;
			mContext = context;
		}
		
		@Override
		protected String doInBackground(Void... urls)
		{
			Timber.d("Fading to track: " + nextMusic );
			// Lowers the volume in 0.05 steps every 100 ms, so the fade lasts about two seconds.
			for( double i = 1; i > 0; i -= .05 )
			{
				mMediaPlayer.setVolume((float)i, (float)i);
				try
				{
					Thread.sleep(100);
				} catch (Exception e)
				{
					Timber.e("Exception attempting to sleep for fade out: " + e.toString());
				}
			}
			// The old player is released before its replacement is assigned to the shared field.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			try 
			{
				mMediaPlayer = MediaPlayer.create(mContext, mMusicWaypoints.get(nextMusic ));
				mMediaPlayer.setLooping(true);
				mMediaPlayer.setVolume(0, 0);
				// When the app is hidden the new track is loaded silent and not started; a later
				// playMusic with its name starts it.
				if( LifeLineApplication.isActivityVisible() ){
					mMediaPlayer.start();
				}

				for( double i = 0; i <= 1; i += .05 )
				{
					mMediaPlayer.setVolume((float)i, (float)i);
					try
					{
						Thread.sleep(100);
					} catch (Exception e)
					{
						Timber.e("Exception attempting to sleep for fade in: " + e.toString());
					}
				}
			} catch (Exception e) 
			{
				Timber.e("Exception attempting to do task in background: " + e.toString());
			}
			return null;
		}
	}
}
