/*
 * Growable array of PointF for one curve, in which each point's x is normally its index and y is
 * its value, with -1 (INVALID) marking a missing sample. Every append allocates a new array and
 * copies the old one. The getContent methods copy the array, but the PointF objects inside are
 * shared, so changing a returned point changes the series. addPoints(int) grows the array with
 * null slots, and modifyPoints fills these in later.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

import android.graphics.PointF;

/**
 * @Desc 绘制曲线的批量数据
 */
public class Series {

    public static final int INVALID = -1;

    private PointF[] content;

    private String title;

    private boolean isSort;

    /**
     * 排序
     */
    private static void insertSort(float[] d) {
        for (int i = 1; i < d.length; i++) {
            for (int j = i; j > 0; j--) {
                if (d[j] < d[j - 1]) {
                    float dd = d[j];
                    d[j] = d[j - 1];
                    d[j - 1] = dd;
                } else {
                    break;
                }
            }
        }
    }

    public Series(String title) {
        content = new PointF[0];
        isSort = false;
        this.title = title;
    }


    public String getTitle() {
        return title;
    }

    public int size() {
        return content.length;
    }


    public PointF getValueByIndex(int i) {
        if (i < 0 || i >= content.length) {
            return null;
        }
        return content[i];
    }

    /**
     * A fractional position is clamped and floored, so 2.7 returns content[2]. This needs a
     * non-empty series, because content[0] is read even for negative positions.
     */
    public PointF getClosestValueByIndex(float i) {
        if (i <= 0) {
            return content[0];
        } else if (i >= content.length) {
            return content[content.length - 1];
        } else {
            return content[(int) Math.floor(i)];
        }
    }

    /**
     * 实际的长度,连续的数据，不包含末尾（无效）-1的数据
     */
    public int concreteSize() {
        int length = size() - 1;
        for (int i = size() - 1; i >= 0; i--) {
            if (content[i] == null || content[i].y == -1) {
                length--;
            } else {
                break;
            }
        }
        return length;
    }

    /**
     * Both bounds are clamped to 0..length, and an end before the start yields an empty array.
     * Example: with 10 points, (-3, 4) copies elements 0..3.
     */
    public PointF[] getContent(final int startPos, final int endPos) {
        int start;
        if (startPos <= 0) {
            start = 0;
        } else if (startPos >= content.length) {
            start = content.length;
        } else {
            start = startPos;
        }
        int end;
        if (endPos <= 0) {
            end = 0;
        } else if (endPos >= content.length) {
            end = content.length;
        } else {
            end = endPos;
        }

        int arySize;

        if (end - start < 0) {
            arySize = 0;
        } else {
            arySize = end - start;
        }

        PointF[] newContent = new PointF[arySize];

        System.arraycopy(content, start, newContent, 0, arySize);

        return newContent;
    }

    /**
     * The start and the size are truncated separately: (1.5, 4.2) gives a size of int(2.7) = 2,
     * copied from index 1.
     */
    public PointF[] getContent(final float startPos, final float endPos) {
        float start;
        if (startPos <= 0) {
            start = 0;
        } else if (startPos >= content.length) {
            start = content.length;
        } else {
            start = startPos;
        }
        float end;
        if (endPos <= 0) {
            end = 0;
        } else if (endPos >= content.length) {
            end = content.length;
        } else {
            end = endPos;
        }

        int arySize;

        if (end - start < 0) {
            arySize = 0;
        } else {
            arySize = (int) (end - start);
        }

        PointF[] newContent = new PointF[arySize];

        System.arraycopy(content, (int) start, newContent, 0, arySize);

        return newContent;
    }


    public PointF[] getContent() {
        PointF[] newContent = new PointF[content.length];
        System.arraycopy(content, 0, newContent, 0, content.length);
        return newContent;
    }

    public void addPoint(float value) {
        PointF[] newContent = new PointF[content.length + 1];
        PointF point = new PointF();
        // x is set to the old length, so x stays equal to the index.
        point.x = content.length;
        point.y = value;
        newContent[content.length] = point;
        System.arraycopy(content, 0, newContent, 0, content.length);
        content = newContent;
    }

    /**
     * Appends currentLength null slots without creating points.
     */
    public void addPoints(int currentLength) {
        PointF[] newContent = new PointF[content.length + currentLength];
        System.arraycopy(content, 0, newContent, 0, content.length);
        content = newContent;
    }

    /**
     * Appended points keep their own x values and are not renumbered; null input is ignored.
     */
    public void addPoints(PointF[] newContent) {
        if (newContent == null) {
            return;
        }
        PointF[] tempContent = new PointF[content.length + newContent.length];
        System.arraycopy(content, 0, tempContent, 0, content.length);
        System.arraycopy(newContent, 0, tempContent, tempContent.length - newContent.length, newContent.length);
        content = tempContent;
    }

    /**
     * 修改内容
     */
    public boolean modifyPoints(int position, float value) {
        // Out-of-range positions and null slots leave the content unchanged and return false.
        if (position < 0 || position >= content.length || content[position] == null) {
            return false;
        }
        content[position].y = value;
        return true;
    }

    /**
     * 修改内容
     */
    public boolean modifyPoints(int position, float[] data) {
        // The result is true whenever data is non-null, even if data is empty.
        boolean result = false;
        if (data != null) {
            result = true;
            // When data runs past the end, the array is first padded with INVALID points until
            // position is inside it, then the overflow tail is appended. Example: length 5,
            // position 7, three values: padding makes the length 8, wantContent takes data[1..2]
            // to reach length 10, and the loop below rewrites indices 7..9 with data[0..2].
            if (data.length > 0 && data.length + position > content.length) {
                while (position >= content.length) {
                    addPoint(INVALID);
                }
                float[] wantContent = new float[data.length + position - content.length];
                System.arraycopy(data, content.length - position, wantContent, 0, data.length + position - content.length);
                for (int k = 0; k < wantContent.length; k++) {
                    addPoint(wantContent[k]);
                }
            }
            for (int i = 0; i < data.length; i++) {
                // Null slots left by addPoints(int) get new points whose x is their index.
                if (content[i + position] == null) {
                    PointF point = new PointF();
                    point.x = i + position;
                    point.y = data[i];
                    content[i + position] = point;
                } else {
                    content[i + position].y = data[i];
                }
            }

        }
        return result;
    }

}
