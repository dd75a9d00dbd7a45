/*
 * Pairs a drawable with a caption for one grid cell; both are set only by the constructor and are
 * read back through the getters.
 */
package com.mibelix.lebledart;

import android.graphics.drawable.Drawable;

/**
 * Une case de la grille : l'image d'un son et son texte.
 */
public class Icon {
	
	private Drawable img;
	private String title;
	
	public Icon(Drawable img, String title) {
		
		this.img = img;
		this.title = title;
	}
	
	public Drawable getImg() {
		
		return img;
	}
	
	public String getTitle() {
		
		return title;
	}
}
