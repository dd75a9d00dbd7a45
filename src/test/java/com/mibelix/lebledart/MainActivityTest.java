/*
 * Drives MainActivity end to end under Robolectric. Each test starts a fresh activity through
 * demarrer, acts through the drawer, the action bar menu, the grid or key events, and then checks
 * views, preferences, dialogs, toasts and the static SoundManager player. SoundTest reuses the
 * static helpers, so their behaviour matters beyond this class. The main looper is paused, so
 * attendre must run after anything animated before it is checked.
 */
package com.mibelix.lebledart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Démarrage, contrôle de la période, tiroir, planches, menu et touches, à partir de MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static MainActivity demarrer() {
		
		// le codec de l'appareil : chaque son se prépare
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		// setup runs create, start, post-create and resume and makes the activity visible, so the
		// window has a real size before attendre allocates a bitmap from it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		attendre(activity);
		return activity;
	}
	
	// Robolectric ne dessine pas la fenêtre : chaque image est dessinée ici, comme par l'écran,
	// ce qui fait avancer les animations (le tiroir glisse dans computeScroll)
	static void attendre(Activity activity) {
		
		View fenetre = activity.getWindow().getDecorView();
		Canvas ecran = new Canvas(Bitmap.createBitmap(fenetre.getWidth(), fenetre.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms advance the clock by 960 ms, and the drawer slide must finish within
		// that time for the checks that follow to pass.
		for (int image = 0; image < 60; image++) {
			
			// idleFor moves the paused main looper's clock forward and runs every task that falls
			// due, animation callbacks included.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			fenetre.draw(ecran);
		}
	}
	
	// la grille affichée montre une case par nom : le drawable de ce nom et sa légende
	static void verifierPlanche(MainActivity activity, int noms, int textes) {
		
		String[] icones = activity.getResources().getStringArray(noms);
		String[] legendes = activity.getResources().getStringArray(textes);
		GridView grille = (GridView) activity.findViewById(R.id.soundboxGrid);
		// Comparing against the child count assumes every cell is laid out at once, because a
		// GridView keeps only its on-screen cells as children.
		assertEquals(icones.length, grille.getChildCount());
		for (int i = 0; i < icones.length; i++) {
			
			ViewGroup cellule = (ViewGroup) grille.getChildAt(i);
			ImageView image = (ImageView) cellule.findViewById(R.id.soundbox_item_image);
			// Each image is matched by the resource id it was created from, which is found by
			// looking up the name among drawables; getIdentifier returns 0 for an unknown name.
			assertEquals(activity.getResources().getIdentifier(icones[i], "drawable", activity.getPackageName()), shadowOf(image.getDrawable()).getCreatedFromResId());
			assertEquals(legendes[i], ((TextView) cellule.findViewById(R.id.soundbox_item_text)).getText().toString());
		}
	}
	
	// le menu d'options que la barre d'action présente
	static Menu menu(View vue) {
		
		if (vue instanceof ActionMenuView) {
			
			return ((ActionMenuView) vue).getMenu();
		}
		// Depth-first search: leaf views skip the loop through the instanceof test, and the first
		// ActionMenuView found wins. Null means that no menu view is in the tree.
		for (int i = 0; vue instanceof ViewGroup && i < ((ViewGroup) vue).getChildCount(); i++) {
			
			Menu menu = menu(((ViewGroup) vue).getChildAt(i));
			if (menu != null) {
				
				return menu;
			}
		}
		return null;
	}
	
	@After
	public void remiseAZero() {
		
		// The repeat flag is static SoundManager state that survives between tests, so it is
		// cleared even when a test stops halfway with repeat on.
		SoundManager.setRepeat(false);
	}

	@Test
	public void demarrageAfficheLaBarreEtLaPlancheFrancaise() {
		
		MainActivity activity = demarrer();
		
		ActionBar barre = activity.getActionBar();
		// Only the custom-view bit is tested; the other display flags may be set or not.
		assertTrue((barre.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
		assertEquals(activity.getString(R.string.app_name), ((TextView) barre.getCustomView()).getText().toString());
		ListView liste = (ListView) activity.findViewById(R.id.left_drawer);
		// The drawer holds three planches, and position 0, the French one, is checked at start.
		assertEquals(3, liste.getAdapter().getCount());
		assertEquals(0, liste.getCheckedItemPosition());
		verifierPlanche(activity, R.array.icon_array, R.array.text_array);
	}
	
	@Test
	public void mouchardPremierDemarrageSauveLaDateDeFin() {
		
		MainActivity activity = demarrer();
		
		// The first launch stores an end value under the key fin in the bledartperiode preferences
		// and lets the activity carry on.
		assertEquals("20150630", activity.getSharedPreferences("bledartperiode", Context.MODE_PRIVATE).getString("fin", ""));
		assertFalse(activity.isFinishing());
	}
	
	@Test
	public void mouchardDateDeFinAtteinteFermeLApplication() {
		
		// 20150101 : la plus petite date que le mouchard calcule, toute date du jour l'atteint
		RuntimeEnvironment.getApplication().getSharedPreferences("bledartperiode", Context.MODE_PRIVATE).edit().putString("fin", "20150101").commit();
		
		// The value is written before the build, so startup already sees a reached end and
		// finishes with a toast.
		MainActivity activity = demarrer();
		
		assertTrue(activity.isFinishing());
		assertEquals("Application Soundbox le Bledart Périmée!!!", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void tiroirOuvreEtChangeDePlanche() {
		
		MainActivity activity = demarrer();
		DrawerLayout tiroir = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView liste = (ListView) activity.findViewById(R.id.left_drawer);
		
		// le bouton home ouvre puis ferme le tiroir
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// isDrawerOpen becomes true only once the slide has settled, so frames are drawn before
		// each check.
		attendre(activity);
		assertTrue(tiroir.isDrawerOpen(liste));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		attendre(activity);
		assertFalse(tiroir.isDrawerOpen(liste));
		
		// Row i holds the icon and text arrays for drawer position i + 1. Position 1 gives the
		// English planche and position 2 gives the bledart one.
		int[][] planches = {{R.array.icon_english, R.array.text_english}, {R.array.icon_bledart, R.array.text_bledart}};
		for (int position = 1; position <= 2; position++) {
			
			// Choosing an item closes the drawer, so it is reopened and allowed to settle before
			// each click.
			tiroir.openDrawer(liste);
			attendre(activity);
			shadowOf(liste).performItemClick(position);
			attendre(activity);
			verifierPlanche(activity, planches[position - 1][0], planches[position - 1][1]);
			assertEquals(position, liste.getCheckedItemPosition());
			assertFalse(tiroir.isDrawerOpen(liste));
		}
	}
	
	@Test
	public void menuBisAideEtStop() {
		
		MainActivity activity = demarrer();
		// A sound is started first so that repeat and stop have a current player to act on.
		SoundTest.jouerCase(activity, 0);
		// The options menu is taken from the menu view found in the decor view, which holds the
		// inflated items.
		Menu menu = menu(activity.getWindow().getDecorView());
		MenuItem bis = menu.findItem(R.id.action_repeat);
		
		// bis : le son en cours et le suivant bouclent, icône teintée en bleu, item coché
		menu.performIdentifierAction(R.id.action_repeat, 0);
		assertTrue(SoundManager.mPlayer.isLooping());
		// Two PorterDuffColorFilter objects are equal when their color and mode match.
		assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), bis.getIcon().getColorFilter());
		assertTrue(bis.isChecked());
		SoundTest.jouerCase(activity, 1);
		assertTrue(SoundManager.mPlayer.isLooping());
		
		// encore : plus de boucle, teinte effacée, item décoché
		menu.performIdentifierAction(R.id.action_repeat, 0);
		assertFalse(SoundManager.mPlayer.isLooping());
		assertNull(bis.getIcon().getColorFilter());
		assertFalse(bis.isChecked());
		
		// Stop is checked on the static mPlayer, which must no longer be playing.
		menu.performIdentifierAction(R.id.action_stop, 0);
		assertFalse(SoundManager.mPlayer.isPlaying());
		
		menu.performIdentifierAction(R.id.action_help, 0);
		Dialog aide = ShadowDialog.getLatestDialog();
		assertTrue(aide.isShowing());
		assertEquals(activity.getString(R.string.help), shadowOf(aide).getTitle().toString());
		// The help text is expected as the first child of the dialog content, so the dialog's view
		// must be a bare TextView at the top.
		TextView texte = (TextView) ((ViewGroup) aide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.help_texte), texte.getText().toString());
	}
	
	@Test
	public void touches() {
		
		MainActivity activity = demarrer();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The music stream starts at a known level of 5 so that each step can be counted.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		
		// volume : un cran par appui, sur le flux musique
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Only the key-down changes the level: the down takes it from 5 to 6, and the matching up
		// leaves it there.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A single down on volume-down brings it back from 6 to 5.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		// une autre touche passe à l'activité, qui ne la traite pas
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
		
		// retour : arrête le son et ferme l'application
		SoundTest.jouerCase(activity, 0);
		// Back is pressed while cell 0 plays: the player is stopped and the activity is marked as
		// finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(SoundManager.mPlayer.isPlaying());
		assertTrue(activity.isFinishing());
	}
}
