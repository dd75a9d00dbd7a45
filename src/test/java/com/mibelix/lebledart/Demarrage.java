/*
 * Launches the app under Robolectric the way the home launcher would, then renders its window into
 * a PNG so the first screen can be looked at as an image. Native graphics mode is what makes the
 * drawing produce real pixels rather than an empty bitmap.
 */
package com.mibelix.lebledart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Démarrage de l'application dans Robolectric, son hôte : ouvre l'activité que le lanceur ouvre
 * (MAIN/LAUNCHER du manifeste) et enregistre une image de sa fenêtre dans target/demarrage.png.
 * mvn test -Dtest=Demarrage
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {

	@Test
	public void demarrer() throws Exception {
		
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mibelix.lebledart");
		// The class name comes from the resolved launcher component, so swapping the launcher
		// activity in the manifest needs no change here.
		Class<? extends Activity> lanceur = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		View fenetre = Robolectric.buildActivity(lanceur, intent).setup().get().getWindow().getDecorView();
		Bitmap image = Bitmap.createBitmap(fenetre.getWidth(), fenetre.getHeight(), Bitmap.Config.ARGB_8888);
		fenetre.draw(new Canvas(image));
		try (FileOutputStream sortie = new FileOutputStream("target/demarrage.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
		}
	}
}
