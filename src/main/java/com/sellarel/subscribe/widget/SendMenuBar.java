/*
 * Reply bar in two rows: a strip with camera entries and uploaded image thumbnails, and below it a
 * text input with a send button. Send and camera taps go to the onMenuMonitorListener and
 * thumbnail taps to the ImgClickListener, and a tap is ignored while its listener is unset. Each
 * thumbnail's tag holds its upload name, which getImageTags joins with commas.
 */
package com.sellarel.subscribe.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.subscribe.R;
import com.sellarel.widget.ImageGallery;

/**
 * 回复栏：拍照/选图入口、已上传图片的缩略图（标签为上传名），输入框与发送按钮。
 */
public class SendMenuBar extends LinearLayout {

    public interface onMenuMonitorListener {

        void onClickCamera(View v);

        /**
         * @param v       输入框
         * @param content 输入的文字
         */
        void onClickSend(View v, String content);
    }

    private onMenuMonitorListener listener;
    private ImageGallery.ImgClickListener imgClickListener;
    private final LinearLayout attachments;
    private final EditText input;

    public SendMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        attachments = new LinearLayout(context);
        attachments.setGravity(Gravity.CENTER_VERTICAL);
        addView(attachments);

        LinearLayout row = new LinearLayout(context);
        input = new EditText(context);
        input.setId(R.id.et_input);
        input.setHint("回复");
        // Width 0 with weight 1 gives the input all the space that the send button leaves.
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is passed as it is, even when empty, and the input is not cleared
                    // here.
                    listener.onClickSend(input, input.getText().toString());
                }
            }
        });
        row.addView(send);
        addView(row);
        // The constructor adds one camera entry first, so the strip is not empty until clear is
        // called.
        addShot("照片", RefResourceUtil.getDrawableId(context, "service_consult_ic_camera"));
    }

    public void setOnMenuMonitorListener(onMenuMonitorListener listener) {
        this.listener = listener;
    }

    public void setImgClickListener(ImageGallery.ImgClickListener listener) {
        imgClickListener = listener;
    }

    /**
     * 添加一个拍照/选图入口
     */
    public void addShot(String label, int drawableId) {
        TextView shot = new TextView(getContext());
        shot.setText(label);
        shot.setGravity(Gravity.CENTER);
        // The drawable sits above the label; a drawableId of 0 shows the label with no image.
        shot.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        shot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickCamera(v);
                }
            }
        });
        attachments.addView(shot);
    }

    /**
     * 添加一张已上传的图片
     *
     * @param remotePath 图片地址
     * @param fileName   上传名，发送时作为附件
     */
    public void addImage(final String remotePath, String fileName) {
        final ImageView image = new ImageView(getContext());
        // 56 dp converted to pixels, so at density 2.0 each thumbnail is 112 px square.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        // Only thumbnails carry a tag, which is how getImageTags tells them apart from the camera
        // entries.
        image.setTag(fileName);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgClickListener != null) {
                    imgClickListener.imgClick(attachments, image, remotePath);
                }
            }
        });
        attachments.addView(image, new LayoutParams(size, size));
        Glide.with(getContext()).load(remotePath).into(image);
    }

    public int getImageCount() {
        // Counts by splitting the joined tags, so images named a and b give "a,b" and 2; an upload
        // name that contains a comma counts as more than one.
        return getImageTags().isEmpty() ? 0 : getImageTags().split(",").length;
    }

    /**
     * @return 各图片的上传名，以逗号分隔；没有图片时为空串
     */
    public String getImageTags() {
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < attachments.getChildCount(); i++) {
            Object tag = attachments.getChildAt(i).getTag();
            if (tag != null) {
                // A comma goes before every tag except the first, giving a,b,c with no trailing
                // separator.
                tags.append(tags.length() == 0 ? "" : ",").append(tag);
            }
        }
        return tags.toString();
    }

    /**
     * 清空图片与入口
     */
    public void clear() {
        // Removes the camera entries along with the images; addShot has to be called again to
        // bring an entry back.
        attachments.removeAllViews();
    }
}
