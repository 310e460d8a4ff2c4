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

		// Drops the first and last characters, so "[abc]" becomes "abc". The text must be at least
		// two characters long, or substring throws.
		tvDes.setText(description.substring(1, description.length() - 1));
	}

}
