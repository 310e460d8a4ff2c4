/*
 * Stand-in for the Android data-binding adapters (android.databinding.adapters, not served by any registry): only
 * what the project's generated binding classes call.
 */
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewBindingAdapter {
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
