/*
 * Plays raw sound resources through one shared MediaPlayer, and copies a sound given as a content
 * URI into external storage so it can be registered with MediaStore and set as the notification
 * sound or ringtone. play, stop and setRepeat all act on the static mPlayer field, while repeat
 * keeps the loop choice for each player that play creates. setNotificationSound and setRingtone
 * take the same path: make the directory, copy the stream, replace the MediaStore row for the
 * file, write the system setting, then show a toast.
 */
package com.mibelix.lebledart;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SoundManager {
	
	/**
	 * Shared by all callers; play releases the old object and replaces it, so any reference to it
	 * held elsewhere points to a released player.
	 */
	public static MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * Kept apart from the player so the loop choice survives play creating a new MediaPlayer.
	 */
	static boolean repeat = false;
	
	public static boolean getRepeat() {
		return repeat;
	}
	
	/**
	 * Stops and releases the previous player, then creates one for the resource id, so a new sound
	 * replaces the one playing; looping is applied from repeat after start.
	 */
	public static void play(Activity c, int sound) {
		if(mPlayer != null){
			mPlayer.stop();
			mPlayer.release();
		}
		mPlayer = MediaPlayer.create(c, sound);
		mPlayer.start();
		mPlayer.setLooping(repeat);
	}
	
	/**
	 * Applies the flag to the current player at once and stores it for the players that play
	 * creates later.
	 */
	public static void setRepeat(boolean r) {
		if(mPlayer!=null)mPlayer.setLooping(r);
		repeat = r;
	}
	
	/**
	 * Only stops the player without releasing it; the next play call releases it before creating
	 * another.
	 */
	public static void stop(){		
		if(mPlayer!=null)mPlayer.stop();
	}
	
	/**
	 * Writes the copy to bledart.ogg under media/audio/notifications on external storage, so each
	 * call overwrites the same file.
	 */
	public static void setNotificationSound(Activity c,String uriString) {
		final String fn = "bledart.ogg";
		File mWorkingPath = new File(Environment.getExternalStorageDirectory().getPath() + "/media/audio/notifications/");
		mWorkingPath.mkdirs();
		File mPath = new File(Environment.getExternalStorageDirectory().getPath() + "/media/audio/notifications/", fn);
		
		// The uriString argument is parsed as a content URI string, not used as a file path.
		Uri uri = Uri.parse(uriString);
		ContentResolver cr = c.getContentResolver();
		// On a copy failure the error is printed and shown in a toast, and no media entry or
		// setting is changed. The descriptor and both streams are closed in every case.
		try (AssetFileDescriptor soundFile = cr.openAssetFileDescriptor(uri,"r");
			FileInputStream fis = soundFile.createInputStream();
			FileOutputStream fos = new FileOutputStream(mPath)) {
			// Copies in 1024-byte chunks until read returns -1, writing only i bytes because the
			// last chunk can be shorter; a 2500-byte sound is written as 1024, 1024 and 452 bytes.
			byte[] readData = new byte[1024];
			int i = fis.read(readData);

			while (i != -1) {
				fos.write(readData, 0, i);
				i = fis.read(readData);
			}
		
			if(i == -1){
	            // Closed before mPath.length() records the size in SIZE; the later close by the
	            // try block then has no further effect.
	            fos.close();
	            
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, mPath.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, c.getResources().getString(R.string.app_name));
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
				values.put(MediaStore.MediaColumns.SIZE, mPath.length());
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				
				// Deletes any earlier row whose DATA matches this path before inserting, so
				// repeated calls do not leave duplicate entries for bledart.ogg.
				cr.delete(MediaStore.Audio.Media.getContentUriForPath(mPath.getAbsolutePath()), MediaStore.MediaColumns.DATA + "=\"" +  mPath.getAbsolutePath() + "\"", null);
				Uri newUri = cr.insert(MediaStore.Audio.Media.getContentUriForPath(mPath.getAbsolutePath()), values);
	            // The content URI of the new row becomes the system notification sound.
	            Settings.System.putString(c.getContentResolver(), Settings.System.NOTIFICATION_SOUND, newUri.toString());
	            Toast.makeText(c, c.getResources().getString(R.string.notification_change), Toast.LENGTH_LONG).show();
			}
		} catch (FileNotFoundException e) {e.printStackTrace(); Toast.makeText(c, c.getResources().getString(R.string.echec_copie), Toast.LENGTH_LONG).show();} 
		  catch (IOException e) {e.printStackTrace(); Toast.makeText(c, c.getResources().getString(R.string.echec_copie), Toast.LENGTH_LONG).show();}
		return;
	}
	
	/**
	 * Same steps as setNotificationSound, but the file goes to media/audio/ringtones and the row
	 * is flagged as a ringtone instead of a notification.
	 */
	public static void setRingtone(Activity c,String uriString) {
		final String fn = "bledart.ogg";
		File mWorkingPath = new File(Environment.getExternalStorageDirectory().getPath() + "/media/audio/ringtones/");
		mWorkingPath.mkdirs();
		File mPath = new File(Environment.getExternalStorageDirectory().getPath() + "/media/audio/ringtones/", fn);
		
		Uri uri = Uri.parse(uriString);
		ContentResolver cr = c.getContentResolver();
		try (AssetFileDescriptor soundFile = cr.openAssetFileDescriptor(uri,"r");
			FileInputStream fis = soundFile.createInputStream();
			FileOutputStream fos = new FileOutputStream(mPath)) {
			byte[] readData = new byte[1024];
			int i = fis.read(readData);

			while (i != -1) {
				fos.write(readData, 0, i);
				i = fis.read(readData);
			}
		
			if(i == -1){
	            fos.close();
	            
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, mPath.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, c.getResources().getString(R.string.app_name));
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
				values.put(MediaStore.MediaColumns.SIZE, mPath.length());
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				
				cr.delete(MediaStore.Audio.Media.getContentUriForPath(mPath.getAbsolutePath()), MediaStore.MediaColumns.DATA + "=\"" +  mPath.getAbsolutePath() + "\"", null);
				Uri newUri = cr.insert(MediaStore.Audio.Media.getContentUriForPath(mPath.getAbsolutePath()), values);

                Settings.System.putString(c.getContentResolver(),"ringtone_sound", newUri.toString());
                // Besides the "ringtone_sound" key written above, the default ringtone is also set
                // through RingtoneManager with the same URI.
                RingtoneManager.setActualDefaultRingtoneUri(c.getApplicationContext(),RingtoneManager.TYPE_RINGTONE, newUri);
				
	            Toast.makeText(c, c.getResources().getString(R.string.ringtone_change), Toast.LENGTH_LONG).show();
			}
		} catch (FileNotFoundException e) {e.printStackTrace(); Toast.makeText(c, c.getResources().getString(R.string.echec_copie), Toast.LENGTH_LONG).show();} 
		  catch (IOException e) {e.printStackTrace(); Toast.makeText(c, c.getResources().getString(R.string.echec_copie), Toast.LENGTH_LONG).show();}
		return;
	}
	
	
}
