/*
 * Stand-in for the Android data-binding adapters (android.databinding.adapters, not served by any registry): only
 * what the project's generated binding classes call.
 */
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
