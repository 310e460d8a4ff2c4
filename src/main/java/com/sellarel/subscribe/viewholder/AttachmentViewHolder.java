/*
 * Shows one Attachment in a data-bound row and turns a tap on the row into an EventClickAttachment
 * posted on the default EventBus, so whichever subscriber listens decides what happens next. Its
 * static adapter loads a thumbnail URL with Glide, without the circle transform or exception catch
 * of the base class adapter.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.BindingAdapter;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.sellarel.subscribe.bean.Attachment;
import com.sellarel.subscribe.databinding.SubscribeAttachNormalBinding;
import com.sellarel.subscribe.event.EventClickAttachment;

import de.greenrobot.event.EventBus;

public class AttachmentViewHolder extends AbstractBindingViewHolder<Attachment, SubscribeAttachNormalBinding> {

    public AttachmentViewHolder(View view) {
        super(view);
    }

    @Override
    public void fillView(final Attachment attachment) {
        if (null != attachment) {
            getBinding().setAttachment(attachment);
            // The listener is set again on each bind and captures the attachment given to this
            // call, so a recycled row reports the item it shows now; a null attachment leaves the
            // previous binding and listener in place.
            getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new EventClickAttachment(attachment));
                }
            });
        }
    }

    @BindingAdapter({"bind:imageNormalThumb"})
    public static void setImageThumb(ImageView view, String url) {
            Glide.with(view.getContext())
                    .load(url)
                    .into(new GlideDrawableImageViewTarget(view));
    }
}
