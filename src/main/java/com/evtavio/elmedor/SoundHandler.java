/*
 * Plays short sounds by id, gated by a native sound-enabled check. It uses a shared SoundPool,
 * plus one MediaPlayer per sound for ids the resource cache marks special. Pool samples load
 * lazily: the first play request only starts loading, and the load-complete callback then plays
 * the sample unless a stop arrived in the meantime. Maps track sound to sample, sample to its last
 * stream, and which samples are still loading or were stopped while loading. MediaPlayer work runs
 * on one background thread in call order. initialize must run before getInstance returns anything
 * but null.
 */
package com.evtavio.elmedor;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressLint("UseSparseArrays")
public class SoundHandler {
    private static SoundHandler instance;

    /**
     * Each call replaces the instance with a new pool and a new native facade.
     */
    public static void initialize() {
        SoundHandler.instance = new SoundHandler();
    }
    
    public static SoundHandler getInstance() {
        return SoundHandler.instance;
    }

    /**
     * Sound id to SoundPool sample id, filled in when loading starts.
     */
    private final HashMap<Integer, Integer> soundToSampleId = new HashMap<Integer, Integer>();
    /**
     * Sample id to its most recent stream, used when stopping.
     */
    private final HashMap<Integer, Integer> sampleToStreamId = new HashMap<Integer, Integer>();
    /**
     * Samples whose load has not completed yet.
     */
    private final Set<Integer> loadingSampleIds = new HashSet<Integer>();
    /**
     * Samples stopped while still loading; the completion callback must not play them.
     */
    private final Set<Integer> finishedSampleIds = new HashSet<Integer>();
    private final SoundPool soundPool;
    /**
     * Single thread, so MediaPlayer start and pause tasks run one at a time in the order they were
     * submitted.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    
    @SuppressWarnings("deprecation")
    private SoundHandler() {
        // API 21 and later use the builder with game-usage attributes, and older versions use the
        // legacy constructor on the music stream; both allow 5 simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attrs = new AudioAttributes.Builder()            	
            	.setUsage(AudioAttributes.USAGE_GAME)
            	.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            	.build();
            soundPool = new SoundPool.Builder()
        		.setAudioAttributes(attrs)
                .setMaxStreams(5)
                .build();
        }
        else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                loadingSampleIds.remove(sampleId);
                // A nonzero status means the load failed, so nothing plays.
                if (status != 0 || !playSample(sampleId)) {
                	ElmeDorApp.getInstance().logMessage(Log.WARN, "Could not play sound for sampleId " + sampleId);
                }
            }
        });

        createCPPFacade();
    }

    private native long createCPPFacade();
    private native boolean isSound();
    private Map<Integer, MediaPlayer> mediaPlayers = new HashMap<Integer, MediaPlayer>();

    private boolean playSample(int sampleId) {
        boolean ret = true;
        // A stop that was requested during loading is consumed here: the mark is cleared and true
        // is returned without playing.
        if (!finishedSampleIds.contains(sampleId)) {
            int streamId = soundPool.play(sampleId, 100, 100, 1, 0, 0);
            // play returns 0 when it could not start a stream.
            if (streamId != 0) {
                // Drops any other sample still mapped to the same stream id, so each stream
                // belongs to exactly one sample in the map.
                Iterator<Map.Entry<Integer, Integer>> iterator = sampleToStreamId.entrySet().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getValue() == streamId) {
                        iterator.remove();
                    }
                }
                sampleToStreamId.put(sampleId, streamId);
            }
            else {
                ret = false;
            }
        }
        else {
            finishedSampleIds.remove(sampleId);
        }
        return ret;
    }

    private void _playSound(int soundId) {
        if (isSound()) {   
        	// Special sounds use a MediaPlayer that is created once per sound id and then reused.
        	if (ResourceCache.getInstance().isSpecial(soundId)) {
        		if (!mediaPlayers.containsKey(soundId)) {
        			mediaPlayers.put(soundId, MediaPlayer.create(ElmeDorApp.getInstance(), ResourceCache.getInstance().getSoundResource(soundId)));
        		}
				new AsyncTask<Void, Void, Void>() {
					// Looked up on the calling thread when the task is created.
					MediaPlayer mediaPlayer = mediaPlayers.get(soundId);
					
					@Override
					protected Void doInBackground(Void... params) {
						// A sound that is already playing restarts from the beginning instead of
						// overlapping.
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							mediaPlayer.seekTo(0);
						}
						mediaPlayer.start();
						return null;
					}
				}.executeOnExecutor(executor);
			}
			else {
				Integer sampleId = soundToSampleId.get(soundId);
			    // The first request only starts loading, and playback happens in the load-complete
			    // callback. If no resource is found, nothing is recorded and a later call tries
			    // again.
			    if (sampleId == null) {
			        Integer soundResource = ResourceCache.getInstance().getSoundResource(soundId);
			        if (soundResource != null) {
			            Integer newSampleId = soundPool.load(ElmeDorApp.getInstance(), soundResource, 1);
			            loadingSampleIds.add(newSampleId);
			            soundToSampleId.put(soundId, newSampleId);
			        }        
			    }
			    else if (!playSample(sampleId)) {
			        ElmeDorApp.getInstance().logMessage(Log.WARN, "Could not play sound with id " + soundId + " with sample id " + sampleId);
			    }
			}
		}
    }

    private void _stopSound(int soundId) {
        if (isSound()) {
        	if (ResourceCache.getInstance().isSpecial(soundId)) {
        		if (mediaPlayers.containsKey(soundId)) {
        			final MediaPlayer mediaPlayer = mediaPlayers.get(soundId); 
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
								mediaPlayer.seekTo(0);
							}
							return null;
						}
					}.executeOnExecutor(executor);
				}
			}
        	else {
        		Integer sampleId = soundToSampleId.get(soundId);
        		if (sampleId != null) {
        			// The sample is still loading, so it is marked and the completion callback
        			// will skip playing it.
        			if (loadingSampleIds.contains(sampleId)) {
        				finishedSampleIds.add(sampleId);
        			}
        			else {
        				// Only the last stream started for this sample is tracked, and only that
        				// stream is stopped.
        				Integer streamId = sampleToStreamId.get(sampleId);
        				if (streamId != null) {
        					soundPool.stop(streamId);
        				}
        			}
        		}
        	}
        }
    }
    
    public void playDefaultSound() {
        _playSound(17);
    }
}
