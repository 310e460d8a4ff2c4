/*
 * Binds a Message into the detail screen and wires its actions. The link text opens
 * WebViewActivity with the stored account and a menu built from the attachment. For one message
 * type, a cloud web view loads the message URL. Gallery image taps open ServiceImgActivity. The
 * account arrives through setAccount and is used on both the web view path and the link path, so
 * it should be set before fillView runs.
 */
package com.sellarel.subscribe.viewholder;

import android.content.Context;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.ServiceImgActivity;
import com.sellarel.subscribe.WebViewActivity;
import com.sellarel.subscribe.bean.Attachment;
import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.databinding.MessageDetailItemBinding;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.ImageGallery;

public class MessageDetailViewHolder extends AbstractBindingViewHolder<Message, MessageDetailItemBinding> {

    /**
     * Read while fillView authorizes the web view and again on every link tap, so a later
     * setAccount changes what an existing tap handler sends.
     */
    Account account;

    public MessageDetailViewHolder(View view) {
        super(view);
    }

    public void setAccount(final Account account) {
        this.account = account;
    }

    @Override
    public void fillView(final Message message) {
        if (null != message) {
            getBinding().setMessage(message);
            getBinding().tvLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu carries the attachment URL as its data. Its description falls back
                    // to the type name when the attachment name is null; otherwise every '#' is
                    // stripped, so "Q3#report#" becomes "Q3report".
                    WebViewActivity.callMe(v.getContext(), account,
                            new StatusMenu.Menu()
                                    .setData(message.getAttachUrl())
                                    .setDesc(message.getAttachName() == null ? message.getTypeName() : message.getAttachName().replace("#", "")));
                }
            });
            // Only a non-empty URL with message type 2 reaches the web view, and authorization is
            // applied before loadUrl; any other message leaves the web view as it was.
            if (!TextUtils.isEmpty(message.getUrl()) && message.getMsgType() == 2) {
                getBinding().cloudWebview.setAuthorized(account);
                getBinding().cloudWebview.loadUrl(message.getUrl());
            }

            getBinding().imageGallery.setImgClickListener(new ImageGallery.ImgClickListener() {
                @Override
                public void imgClick(ViewGroup parent, ImageView imageView, String imgUrl) {
                    // 调用内部预览页面打开
                    Attachment attach = new Attachment();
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
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), "image/*");
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
