package com.miverex.swaida.places.model;

import android.graphics.drawable.Drawable;

/**
 * A home tile: the screen code it opens, its colour, icon and text.
 */
public class catItems {

	private int caseID;
	private int color;
	private Drawable image;
	private String text;

	public catItems(int caseID, int color, Drawable image, String text) {
		this.caseID = caseID;
		this.color = color;
		this.image = image;
		this.text = text;
	}

	public int getCaseID() {
		return caseID;
	}

	public int getColor() {
		return color;
	}

	public Drawable getImage() {
		return image;
	}

	public String getText() {
		return text;
	}
}
