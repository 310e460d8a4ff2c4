package com.sellarel.widget;

/**
 * One label of a TagView; a checkable tag changes its checked state on toggle.
 */
public class Tag {

	public int id;
	public String text;
	public boolean checkable = true;
	public boolean checked;

	public Tag(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public void toggle() {
		if (checkable) {
			checked = !checked;
		}
	}
}
