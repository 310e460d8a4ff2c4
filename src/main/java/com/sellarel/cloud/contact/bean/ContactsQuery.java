package com.sellarel.cloud.contact.bean;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import com.sellarel.cloud.base.util.Utils;

/**
 * This interface defines constants for the Cursor and CursorLoader, based on
 * constants defined in the {@link ContactsContract} class.
 */
public interface ContactsQuery {

	/**
	 * An identifier for the loader
	 */
	final static int	QUERY_ID					= 1;

	// A content URI for the Contacts table
	final static Uri	CONTENT_URI					= ContactsContract.Contacts.CONTENT_URI;

	// The search/filter query Uri
	final static Uri	FILTER_URI					= ContactsContract.Contacts.CONTENT_FILTER_URI;

	// The selection clause for the CursorLoader query. The search criteria
	// defined here restrict results to contacts that have a
	// display name and are linked to visible groups.
	@SuppressLint("InlinedApi")
	final static String	SELECTION					= buildSelection();

	// The desired sort order for the returned Cursor. In Android 3.0 and later,
	// the primary
	// sort key allows for localization. In earlier versions. use the display
	// name as the sort
	// key.
	@SuppressLint("InlinedApi")
	final static String	SORT_ORDER					= Utils.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY
															: Contacts.DISPLAY_NAME;

	// The projection for the CursorLoader query. This is a list of columns
	// that the Contacts Provider should return in the Cursor.
	@SuppressLint("InlinedApi")
	final static String[]	PROJECTION				= buildProjection();

	/**
	 * building selection sentance
	 * 
	 * @return
	 */
	private static String buildSelection() {
		// Selection is the name column followed by "<>'' AND " and the visible-group test equal to
		// 1, so contacts with an empty name or outside visible groups are excluded.
		StringBuilder selection = new StringBuilder();
		if (Utils.hasHoneycomb()) {
			// Uses the Contacts.DISPLAY_NAME_PRIMARY field to contain the
			// column name.
			selection.append(Contacts.DISPLAY_NAME_PRIMARY);
		} else {
			// Uses the Contacts.DISPLAY_NAME field to contain the column name.
			selection.append(Contacts.DISPLAY_NAME);
		}
		// <>'' 联系人姓名不能为空
		selection.append("<>''" + " AND " + Contacts.IN_VISIBLE_GROUP + "=1");
		return selection.toString();
	}

	/**
	 * building projection colums
	 * 
	 * @return
	 */
	private static String[] buildProjection() {
		// Order matters because ID, LOOKUP_KEY, DISPLAY_NAME and PHOTO_THUMBNAIL_DATA index into
		// this array. Index 3 is HAS_PHONE_NUMBER, index 4 is the thumbnail URI or _ID before
		// Honeycomb, and index 5 is the sort column. SORT_ORDER must stay declared above
		// PROJECTION, or it is still null when this runs.
		return new String[] {
				// 0
				Contacts._ID,
				// 1
				Contacts.LOOKUP_KEY,
				// 2
				(Utils.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME),
				// 3
				Contacts.HAS_PHONE_NUMBER,
				(Utils.hasHoneycomb() ? Contacts.PHOTO_THUMBNAIL_URI
						: // 4
								Contacts._ID), SORT_ORDER
		// 5
		};
	}

	/**
	 * A pseudocolumn index. The index of this column in the Cursor is
	 * ContactsQuery.ID. pseudocolumn:伪列
	 */
	final static int	ID							= 0;

	/**
	 * A pseudocolumn index. The index of this column in the Cursor is
	 * ContactsQuery.LOOKUP_KEY
	 */
	final static int	LOOKUP_KEY					= 1;

	/**
	 * A pseudocolumn index. The index of this column in the Cursor is
	 * ContactsQuery.DISPLAY_NAME
	 */
	final static int	DISPLAY_NAME				= 2;

	/**
	 * A pseudocolumn index. The index of this column in the Cursor is
	 * ContactsQuery.PHOTO_THUMBNAIL_DATA
	 */
	final static int	PHOTO_THUMBNAIL_DATA		= 3;

	public final static int	SORT_KEY				= 5;

}
