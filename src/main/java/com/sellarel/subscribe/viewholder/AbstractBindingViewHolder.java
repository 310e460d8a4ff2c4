/*
 * Base for list view holders whose item layouts use data binding: the constructor binds the
 * inflated view once, and subclasses set their item on the generated binding from getBinding()
 * inside fillView. A static adapter for the imageThumb attribute loads an image URL through Glide
 * with a circle transform.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sellarel.widget.AbstractRecyclerViewHolder;
import com.sellarel.widget.GlideCircleTransform;

/**
 * 基础DataBind ViewHolder
 * @param <T>
 * @param <V>
 * @see{@link AbstractBindingViewHolder#getBinding()}
 */
public abstract class AbstractBindingViewHolder<T,V extends ViewDataBinding> extends AbstractRecyclerViewHolder<T> {

    private V binding;

    public AbstractBindingViewHolder(View view) {
        super(view);
        binding = DataBindingUtil.bind(view);
    }

    public V getBinding(){
        return binding;
    }

    @BindingAdapter({"bind:imageThumb"})
    public static void setImageThumb(ImageView view, String url) {
        // Any exception thrown while starting the load is printed and swallowed, so a failed load
        // leaves the image unchanged instead of breaking the bind pass.
        try {
            Glide.with(view.getContext())
                    .load(url)
                    .transform(new GlideCircleTransform(view.getContext()))
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
