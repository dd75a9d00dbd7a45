/*
 * Exercises what a grid cell does when tapped or long-pressed: it plays its sound, or copies the
 * sound to external storage and registers it as the notification or the ringtone. Every test
 * starts a fresh MainActivity through MainActivityTest.demarrer, so the French planche is showing
 * and son maps a position to the raw sound of the same name. Copies are checked on the file
 * system, on the inserts recorded by the shadow content resolver, on Settings.System and on the
 * latest toast. The external storage state set at the top of each test decides which path the copy
 * takes.
 */
package com.mibelix.lebledart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Les actions des cases de la planche : jouer, notification et sonnerie.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	
	/**
	 * A new value is set for every test, because JUnit builds a new instance for each test method.
	 */
	MainActivity activity;
	
	@Before
	public void demarrer() {
		
		activity = MainActivityTest.demarrer();
	}
	
	static void jouerCase(MainActivity activity, int position) {
		
		GridView grille = (GridView) activity.findViewById(R.id.soundboxGrid);
		// The id argument is simply the position, and the view passed is the cell laid out at that
		// position.
		grille.performItemClick(grille.getChildAt(position), position, position);
	}
	
	// appui long sur la case, puis choix de l'item du menu contextuel
	void menuContextuel(int position, int item) {
		
		GridView grille = (GridView) activity.findViewById(R.id.soundboxGrid);
		grille.getChildAt(position).performLongClick();
		// Item numbers are 1-based here: item 1 plays, item 2 sets the notification and item 3 the
		// ringtone, so item 3 clicks list row 2.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item - 1);
	}
	
	int son(int position) {
		
		// The position indexes icon_array, the French planche shown after start, and the raw sound
		// shares the icon's name.
		String nom = activity.getResources().getStringArray(R.array.icon_array)[position];
		return activity.getResources().getIdentifier(nom, "raw", activity.getPackageName());
	}
	
	static void verifierJoue(int son) {
		
		// Reads the static player currently held by SoundManager, so it sees whichever sound
		// started last.
		assertEquals(son, shadowOf(SoundManager.mPlayer).getSourceResId());
		assertTrue(SoundManager.mPlayer.isPlaying());
	}

	@Test
	public void jouerRemplaceLeSonPrecedent() {
		
		jouerCase(activity, 0);
		verifierJoue(son(0));
		MediaPlayer premier = SoundManager.mPlayer;
		
		jouerCase(activity, 1);
		verifierJoue(son(1));
		// Starting a second sound moves the first player to the END state, so it was released and
		// not just stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(premier).getState());
		
		// The first item of the context menu plays the cell, just as a tap does.
		menuContextuel(0, 1);
		verifierJoue(son(0));
	}
	
	@Test
	public void notificationEtSonnerieCopientLeSon() throws Exception {
		
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Cleared so that the final check sees only streams left open during this test.
		ShadowCloseGuard.reset();
		byte[] attendu;
		// The expected bytes come straight from the raw resource, so each copy can be compared
		// byte for byte.
		try (InputStream brut = activity.getResources().openRawResource(son(1))) {
			attendu = brut.readAllBytes();
		}
		
		menuContextuel(1, 2);
		File notification = new File(Environment.getExternalStorageDirectory(), "media/audio/notifications/bledart.ogg");
		assertArrayEquals(attendu, Files.readAllBytes(notification.toPath()));
		// The recorded inserts build up over the test, so the notification row sits at index 0 and
		// the ringtone row at index 1.
		List<ShadowContentResolver.InsertStatement> lignes = shadowOf(activity.getContentResolver()).getInsertStatements();
		assertEquals(notification.getAbsolutePath(), lignes.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
		// The test expects the shadow resolver to number inserts from 1, so the notification uri
		// ends in 1 and the ringtone uri, inserted second, ends in 2.
		Uri uri = ContentUris.withAppendedId(lignes.get(0).getUri(), 1);
		assertEquals(uri.toString(), Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
		assertEquals(activity.getString(R.string.notification_change), ShadowToast.getTextOfLatestToast());
		
		menuContextuel(1, 3);
		File sonnerie = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/bledart.ogg");
		assertArrayEquals(attendu, Files.readAllBytes(sonnerie.toPath()));
		assertEquals(sonnerie.getAbsolutePath(), lignes.get(1).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
		uri = ContentUris.withAppendedId(lignes.get(1).getUri(), 2);
		// The ringtone is read under the literal key ringtone_sound and then cross-checked through
		// RingtoneManager's default ringtone uri.
		assertEquals(uri.toString(), Settings.System.getString(activity.getContentResolver(), "ringtone_sound"));
		assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		assertEquals(activity.getString(R.string.ringtone_change), ShadowToast.getTextOfLatestToast());
		// le descripteur du son source est refermé après chaque copie
		assertTrue(ShadowCloseGuard.getErrors().isEmpty());
	}
	
	@Test
	public void copieImpossibleAnnonceLEchec() throws Exception {
		
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// un fichier "media" empêche de créer les dossiers des sons
		new File(Environment.getExternalStorageDirectory(), "media").createNewFile();
		
		menuContextuel(0, 2);
		assertEquals(activity.getString(R.string.echec_copie), ShadowToast.getTextOfLatestToast());
		// Resetting toasts makes the second assertion depend on the ringtone attempt and not on
		// the toast left by the notification attempt.
		ShadowToast.reset();
		menuContextuel(0, 3);
		assertEquals(activity.getString(R.string.echec_copie), ShadowToast.getTextOfLatestToast());
		
		// Failed copies insert nothing and leave both settings unset.
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
		assertNull(Settings.System.getString(activity.getContentResolver(), "ringtone_sound"));
	}
	
	@Test
	public void sansCarteSDRienNeChange() {
		
		// With storage removed, both actions leave no insert, no setting and not even a toast,
		// unlike the copy failure in the test above.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		
		menuContextuel(0, 2);
		menuContextuel(0, 3);
		
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
		assertNull(Settings.System.getString(activity.getContentResolver(), "ringtone_sound"));
		assertNull(ShadowToast.getLatestToast());
	}
}
