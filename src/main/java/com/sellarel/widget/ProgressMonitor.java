/*
 * Shows step progress as a row of equally weighted images, one per step: the first currentProgress
 * show the full bitmap and the rest the empty one. Counts come from XML attributes or setters, and
 * each change of a count or image rebuilds all child views through initComponent. The current
 * count is capped at the total during each rebuild, and isFinish reports whether it has reached
 * the total.
 */
package com.sellarel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ProgressMonitor extends LinearLayout {


    /**
     * Used when no attribute is given: one of four steps filled.
     */
    private static final int DEFAULT_CURRENT = 1;
    private static final int DEFAULT_TOTAL = 4;
    private Bitmap fullBitmap;
    private Bitmap emptyBitmap;
    private int currentProgress;
    private int totalProgress;


    public ProgressMonitor(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        // Default images, replaceable later through setImage.
        fullBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.celinag_jindu_one);
        emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.celinag_jindu_two);
        totalProgress = DEFAULT_TOTAL;
        currentProgress = DEFAULT_CURRENT;


        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.progressMonitor);
            if (typedArray != null) {
                setTotalProgress(typedArray.getInt(
                        R.styleable.progressMonitor_total_progress, DEFAULT_TOTAL));
                setCurrentProgress(typedArray.getInt(R.styleable.progressMonitor_current_progress, DEFAULT_CURRENT));
                typedArray.recycle();
            }
        }

        // Runs even when the attributes equal the defaults, since the setters rebuild only on
        // change.
        initComponent();
    }


    public ProgressMonitor(Context context) {
        this(context, null);
    }


    private void initComponent() {
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        // Current 6 with total 4 becomes 4; the field itself changes, so isFinish then sees equal
        // counts.
        if (currentProgress > totalProgress) {
            currentProgress = totalProgress;
        }

        for (int i = 0; i < totalProgress; i++) {
            ImageView img = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 spreads the images evenly across the available width.
            layoutParams.weight = 1;
            if (i < currentProgress) {
                img.setImageBitmap(fullBitmap);
            } else {
                img.setImageBitmap(emptyBitmap);
            }
            img.setLayoutParams(layoutParams);
            addView(img);
        }
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // With a single step the width is capped at one bitmap's width, replacing the parent's
        // width spec.
        if (fullBitmap != null && totalProgress == 1) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(fullBitmap.getWidth() * totalProgress,
                    MeasureSpec.AT_MOST), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setTotalProgress(int total) {
        if (totalProgress != total) {
            this.totalProgress = total;
            initComponent();
        }
    }

    public void setCurrentProgress(int current) {
        if (this.currentProgress != current) {
            this.currentProgress = current;
            initComponent();
        }
    }

    /**
     * The listener hears isFinish only when the value changed; passing the same value calls
     * nothing.
     */
    public void setCurrentProgress(int current, IOnFinishListener listener) {
        if (this.currentProgress != current) {
            this.currentProgress = current;
            initComponent();
            if (listener != null) {
                listener.onFinish(isFinish());
            }
        }
    }

    public void setImage(Bitmap full, Bitmap empty) {
        this.fullBitmap = full;
        this.emptyBitmap = empty;
        initComponent();
    }

    public boolean isFinish() {
        // True once current reaches or passes total, e.g. 4 of 4 gives true.
        return totalProgress <= currentProgress;
    }

    public interface IOnFinishListener {
        void onFinish(boolean isFinish);
    }
}
