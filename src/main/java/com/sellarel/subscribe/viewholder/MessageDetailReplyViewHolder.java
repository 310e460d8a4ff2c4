/*
 * Binds one reply of a message into a detail row and wires three kinds of tap: the row goes to the
 * inherited item listener, and the underlined link posts a DownLoadPdf.Attach with the reply's
 * attachment name and URL on the default EventBus. A tap on a gallery image opens
 * ServiceImgActivity with that image URL. A static adapter for the imageNormal attribute loads
 * URLs with Glide, and a private helper can hand an image path to any app that views images.
 */
package com.sellarel.subscribe.viewholder;

import android.content.Context;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sellarel.subscribe.ServiceImgActivity;
import com.sellarel.subscribe.bean.Attachment;
import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.databinding.MessageDetailReplyItemBinding;
import com.sellarel.subscribe.widget.DownLoadPdf;
import com.sellarel.widget.ImageGallery;

import de.greenrobot.event.EventBus;

public class MessageDetailReplyViewHolder extends AbstractBindingViewHolder<Message.MessageReply,
        MessageDetailReplyItemBinding> {

    public MessageDetailReplyViewHolder(View view) {
        super(view);
    }

    @Override
    public void fillView(final Message.MessageReply reply) {
        if (null != reply) {
            getBinding().setReply(reply);
            getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The inherited listener may be unset, in which case a row tap does nothing.
                    if (null != listener) {
                        listener.onItemClick(reply);
                    }
                }
            });

            // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
            // turned back on after it; swapping these two lines would leave the link text drawn
            // without anti-aliasing.
            getBinding().tvUrl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            getBinding().tvUrl.getPaint().setAntiAlias(true);
            getBinding().tvUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Name and URL are read from the reply when the tap happens, not when the row
                    // is bound.
                    EventBus.getDefault()
                            .post(new DownLoadPdf.Attach(reply.getAttachName(), reply.getAttachUrl()));
                }
            });

            getBinding().imgGallery.setImgClickListener(new ImageGallery.ImgClickListener() {
                @Override
                public void imgClick(ViewGroup parent, ImageView imageView, String imgUrl) {
                    // 调用内部预览页面打开
                    Attachment attach = new Attachment();
                    // The new Attachment carries only the tapped image URL as its remote URI; no
                    // other field is filled before it is passed on.
                    attach.setRemoteUri(imgUrl);
                    ServiceImgActivity.callMe(imageView.getContext(), attach);
                }
            });
        }
    }

    @BindingAdapter({"bind:imageNormal"})
    public static void setImageNormal(ImageView view, String url) {
        Glide.with(view.getContext())
                .load(url)
                .into(view);
    }

    private void loadImageShower(String path, @NonNull Context context) {
        // 选择Action
        // 选择Uri，这里的Uri是从文件中获取，也可以从网络上获取
        // 选择type
        // 启动一个新的Activity去执行这个Action
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), "image/*");
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
