/*
 * Base for the form-row holders: each subclass binds one Profile type in fillView, and may use the
 * listener given through setObtainProfileListener, as EnumViewHolder does when it evaluates rules.
 */
package com.sellarel.profile.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.profile.base.Profile;
import com.sellarel.profile.base.ProfileRule;

public abstract class AbsProfileViewHolder<T extends Profile> extends RecyclerView.ViewHolder {

    protected ProfileRule.ObtainProfileListener obtainProfileListener;

    public AbsProfileViewHolder(View itemView) {
        super(itemView);

    }

    public void setObtainProfileListener(ProfileRule.ObtainProfileListener listener) {
        this.obtainProfileListener = listener;
    }

    public abstract void fillView(T profile);
}
