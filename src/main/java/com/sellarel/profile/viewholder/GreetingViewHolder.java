/*
 * Puts a GreetingsProfile's greeting text into a single TextView.
 */
package com.sellarel.profile.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.profile.R;
import com.sellarel.profile.base.GreetingsProfile;

public class GreetingViewHolder extends AbsProfileViewHolder<GreetingsProfile> {

    private TextView tvGreetring;

    public GreetingViewHolder(View itemView) {
        super(itemView);
        tvGreetring = (TextView) itemView.findViewById(R.id.tv_greetring);
    }

    @Override
    public void fillView(GreetingsProfile profile) {
        // Unlike the other holders there is no null check here, so the profile passed in must not
        // be null.
        tvGreetring.setText(profile.getGreetDes());
    }
}
