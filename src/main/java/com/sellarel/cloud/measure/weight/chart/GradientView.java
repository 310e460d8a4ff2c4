package com.sellarel.cloud.measure.weight.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar shading from blue to red through the grades of a body measure, each grade's name under
 * its part, the values between the grades over it, and a mark where the current value lies.
 */
public class GradientView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String[] states = new String[0];

	/** The value at the start of each grade; the last grade runs as far as the one before. */
	private float[] values = new float[0];

	private String unit;

	/** Where each grade starts and the last ends along the bar, from 0 to 1. */
	private float[] positions = new float[0];

	private float value;

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setArgs(String[] states, float[] values, String unit, float[] positions) {
		this.states = states;
		this.values = values;
		this.unit = unit;
		this.positions = positions;
		invalidate();
	}

	public void setValue(float value) {
		this.value = value;
		invalidate();
	}

	/** Where value lies along the bar, from 0 to 1. */
	float getPosition(float value) {
		for (int i = 1; i < positions.length; i++) {
			int last = values.length - 1;
			float low = values[Math.min(i - 1, last)];
			float high = i <= last ? values[i] : values[last] + (values[last] - values[last - 1]) * (i - last);
			if (value <= high || i == positions.length - 1) {
				float position = positions[i - 1] + (value - low) / (high - low) * (positions[i] - positions[i - 1]);
				return Math.max(0, Math.min(1, position));
			}
		}
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (positions.length < 2) {
			return;
		}
		float left = getWidth() / 12f;
		float width = getWidth() - 2 * left;
		float barTop = getHeight() * 0.4f;
		float barBottom = getHeight() * 0.55f;
		float textSize = getHeight() * 0.15f;
		int[] colors = new int[positions.length];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.HSVToColor(new float[] { 200 - 200f * i / (colors.length - 1), 0.7f, 0.9f });
		}
		paint.setShader(new LinearGradient(left, 0, left + width, 0, colors, positions, Shader.TileMode.CLAMP));
		canvas.drawRect(left, barTop, left + width, barBottom, paint);
		paint.setShader(null);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.GRAY);
		for (int i = 0; i + 1 < positions.length; i++) {
			if (i < states.length) {
				canvas.drawText(states[i], left + width * (positions[i] + positions[i + 1]) / 2, barBottom + textSize * 2, paint);
			}
			if (i > 0 && i < values.length) {
				canvas.drawText(values[i] + unit, left + width * positions[i], barTop - textSize * 0.5f, paint);
			}
		}
		float x = left + width * getPosition(value);
		Path mark = new Path();
		mark.moveTo(x, barBottom);
		mark.lineTo(x - textSize / 2, barBottom + textSize * 0.6f);
		mark.lineTo(x + textSize / 2, barBottom + textSize * 0.6f);
		mark.close();
		paint.setColor(Color.DKGRAY);
		canvas.drawPath(mark, paint);
	}
}
