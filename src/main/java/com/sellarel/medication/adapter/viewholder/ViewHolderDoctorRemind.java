package com.sellarel.medication.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellarel.medication.R;

public class ViewHolderDoctorRemind extends RecyclerView.ViewHolder {

	private TextView tvDes;

	public ViewHolderDoctorRemind(View view) {
		super(view);

		tvDes = (TextView) view.findViewById(R.id.tv_des);
	}

	public void fillView(String description) {

		// Drops the first and last characters, so "[abc]" becomes "abc". A text shorter than two
		// characters (the one empty item of "[]") is shown as it is.
		tvDes.setText(description.length() < 2 ? description : description.substring(1, description.length() - 1));
	}

}
