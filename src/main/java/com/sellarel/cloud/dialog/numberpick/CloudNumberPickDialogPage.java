/*
 * Abstract dialog page that adds the number-pick contract to DialogPage, plus a fluent Builder
 * that passes each setting straight to the page it wraps.
 */
package com.sellarel.cloud.dialog.numberpick;

import android.content.Context;
import android.view.View;

import com.sellarel.cloud.dialog.DialogPage;

public abstract class CloudNumberPickDialogPage extends DialogPage implements ICloudNumberPick {

	public CloudNumberPickDialogPage(Context context) {
		super(context);
	}

	public static class Builder {

		private CloudNumberPickDialogPage page;

		public Builder(CloudNumberPickDialogPage page) {
			this.page = page;
		}

		/**
		 * Min and Max bound the picker and current is its starting value.
		 */
		public Builder addNumpickInfo(int Min, int Max, int current) {
			page.setNumberPickInfo(Min, Max, current);
			return this;
		}

		public Builder addRightText(String text) {
			page.setRightText(text);
			return this;
		}

		public Builder setItemOnclick(View.OnClickListener listener) {
			page.setItemOnclick(listener);
			return this;
		}

		/**
		 * Returns the same page it was given; each setter has already been applied to it.
		 */
		public CloudNumberPickDialogPage build() {
			return page;
		}
	}

}
