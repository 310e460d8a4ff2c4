/*
 * Renders a placeholder row whose confirm button posts an EventProfileComplete on the default
 * EventBus for any subscriber to act on.
 */
package com.sellarel.profile.viewholder;

import android.view.View;
import android.widget.Button;

import com.sellarel.profile.R;
import com.sellarel.profile.base.FakeProfile;
import com.sellarel.profile.event.EventProfileComplete;

import de.greenrobot.event.EventBus;

/**
 * 虚化的ViewHolder, Profile为FakeProfile
 */
public class FakeViewHolder extends AbsProfileViewHolder<FakeProfile> {

    private Button btnConfirm;

    public FakeViewHolder(View itemView) {
        super(itemView);
        btnConfirm = (Button) itemView.findViewById(R.id.btn_confirm);
    }

    @Override
    public void fillView(FakeProfile profile) {
        // With a null profile no listener is set, so a recycled button keeps the listener from its
        // previous bind, which posts the same event.
        if (profile != null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventProfileComplete());
                }
            });
        }
    }
}
