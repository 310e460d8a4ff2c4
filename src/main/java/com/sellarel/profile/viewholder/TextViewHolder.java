/*
 * Reuses NumViewHolder's whole binding and text-writing behaviour unchanged.
 */
package com.sellarel.profile.viewholder;

import android.view.View;

/**
 * 文字题（showtype 4102）：与数字题同一行布局，输入任意文字。
 */
public class TextViewHolder extends NumViewHolder {

    public TextViewHolder(View itemView) {
        super(itemView);
    }
}
