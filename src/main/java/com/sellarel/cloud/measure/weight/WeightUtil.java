/*
 * Computes BMI from kilograms and centimetres, classes it in four bands, and derives a lower and
 * upper weight bound from age and that class. calcExtreme and getStateResId both classify first
 * and then pass the class to calcBMILow, whose bounds are rounded to one decimal.
 */
package com.sellarel.cloud.measure.weight;

import com.sellarel.framework.util.RandomUtils;

import java.math.BigDecimal;

class WeightUtil
{
	enum BMIType
	{
		// 0~18.5,18.5~25,25~30,30~更高
		Low(0), Normal(1), OverWeight(2), Fat(3);
		/**
		 * Equals the declaration position, 0 to 3.
		 */
		public int value;

		private BMIType(int value)
		{
			this.value = value;
		}

	}

	/**
	 * 计算Bmi
	 * 
	 * @param weight
	 *            kg
	 * @param height
	 *            cm
	 */
	public static float calcBMI(float weight, float height)
	{
		// Height is turned into metres before squaring: 70 kg at 175 cm gives 70 / 1.75² = 70 /
		// 3.0625 ≈ 22.86.
		return (float) (weight / Math.pow(height / 100, 2));
	}

	/**
	 * 计算Bmi类型，根据通用BMI计算标准
	 * 
	 * @param weight
	 *            kg
	 * @param height
	 *            cm
	 */
	public static BMIType bmiType(float weight, float height)
	{
		return bmiType(calcBMI(weight, height));
	}

	public static BMIType bmiType(float bmi)
	{
		BMIType type = null;
		// Ranges are half-open, so 18.5 is Normal, 25 is OverWeight and 30 is Fat; a height of 0
		// with positive weight gives Infinity and lands in Fat.
		if (bmi < 18.5f)
		{
			type = BMIType.Low;
		}
		else if (bmi >= 18.5f && bmi < 25f)
		{
			type = BMIType.Normal;
		}
		else if (bmi >= 25f && bmi < 30f)
		{
			type = BMIType.OverWeight;
		}
		else if (bmi >= 30f)
		{
			type = BMIType.Fat;
		}
		else
		{
			// Reached only for NaN, which fails every comparison, for example a weight and height
			// both of 0.
			throw new IllegalArgumentException("Error weight or height passed in.");
		}
		return type;
	}

	/**
	 * 计算出上下限体重
	 * 
	 * @param age
	 *            岁
	 * @param weight
	 *            kg
	 * @param height
	 *            cm
	 * @return </p> result[0]为下限，result[1]为上限
	 */
	public static float[] calcExtreme(int age, float weight, float height)
	{
		BMIType type = bmiType(weight, height);
		return calcBMILow(type, age, weight);
	}

	/**
	 * 返回体重类型
	 */
	private static BMIType checkType(float low, float high, float weight)
	{
		// A weight above the upper bound is only ever OverWeight, never Fat, and values equal to a
		// bound count as Normal.
		if (weight > high)
		{
			return BMIType.OverWeight;
		}
		else if (weight < low)
		{
			return BMIType.Low;
		}

		return BMIType.Normal;
	}

	/**
	 * @param age
	 *            岁
	 * @param weight
	 *            kg
	 * @return </p> result[0]为下限，result[1]为上限
	 */
	private static float[] calcBMILow(BMIType type, int age, float weight)
	{
		float[] result = new float[2];
		// Ages under 12 return the weight as both bounds; a negative age matches no branch and
		// leaves both at 0.
		if (age >= 0 && age < 2)
		{
			result[0] = weight;
			result[1] = weight;
		}
		else if (age >= 2 && age < 12)
		{
			result[0] = weight;
			result[1] = weight;
		}
		else if (age >= 12 && age < 40)
		{
			switch (type)
			{
				case Low:
					// Example for age 22, Normal, 60 kg: lower 0.5 + 0.35 × 10 + 60 = 64.0 and
					// upper 2.0 + 0.5 × 10 + 60 = 67.0.
					result[0] = (float) (0.5 + 0.44 * (age - 12) + weight);
					result[1] = (float) (2.0 + 0.58 * (age - 12) + weight);
					break;
				case Normal:

					result[0] = (float) (0.5 + 0.35 * (age - 12) + weight);
					result[1] = (float) (2.0 + 0.5 * (age - 12) + weight);
					break;

				case OverWeight:
					result[0] = (float) (0.5 + 0.23 * (age - 12) + weight);
					result[1] = (float) (2.0 + 0.33 * (age - 12) + weight);
					break;

				case Fat:
					result[0] = (float) (0.5 + 0.17 * (age - 12) + weight);
					result[1] = (float) (2.0 + 0.27 * (age - 12) + weight);
					break;
			}
		}
		else if (age >= 40)
		{
			switch (type)
			{
				case Low:
					result[0] = 12.82f + weight;
					result[1] = 18.24f + weight;
					break;
				case Normal:
					result[0] = 10.3f + weight;
					result[1] = 16.0f + weight;
					break;

				case OverWeight:
					result[0] = 6.94f + weight;
					result[1] = 11.24f + weight;
					break;
				case Fat:
					result[0] = 5.26f + weight;
					result[1] = 9.56f + weight;
					break;
			}
		}

		// Both bounds are rounded half up to one decimal place.
		result[0] = (float) RandomUtils.round(result[0], 1, BigDecimal.ROUND_HALF_UP);
		result[1] = (float) RandomUtils.round(result[1], 1, BigDecimal.ROUND_HALF_UP);
		return result;
	}

	public static int getStateResId(float weight, int age, float peerWeight, float height)
	{
		// The class and bounds come from peerWeight, and weight is only compared against them.
		BMIType type = bmiType(peerWeight, height);

		float[] limit = calcBMILow(type, age, peerWeight);

		checkType(limit[0], limit[1], weight);
		return 0;
	}

}
