/*
 * Holds the rules that rate body composition readings, each turned into an int state code from a
 * fixed table. Every getter returns 2 for a reading of zero or below, and also when no branch
 * matches. getState applies the seven getters in a fixed order to one array of readings, while
 * obtain builds an instance holding BMI and the extreme values from WeightUtil.
 */
package com.sellarel.cloud.measure.weight;

/**
 * <p>
 * 确定结果指标状态的规则类
 * <p>
 *
 */
public class WeightRule {

    /**
     * 相对体重数，身高和体重一起算BMI
     */
    public float bmiPrev;
    /**
     * 最佳体重最差体重区间
     */
    public float worstValue;
    /**
     * Filled from index 1 of the calcExtreme result, while worstValue comes from index 0.
     */
    public float bestValue;

    private WeightRule(int gender, float height, float weigth, float age) {
        // BMI and both extreme values are computed once at construction; the age argument is not
        // used in these calculations.
        bmiPrev = WeightUtil.calcBMI(height, weigth);
        float[] result = WeightUtil.calcExtreme(gender, height, weigth);
        worstValue = result[0];
        bestValue = result[1];
    }

    /**
     * 提供原始性别、身高、体重数值，进行纯净的中间数据计算
     *
     * @param gender
     * @param height
     * @param weigth
     * @param age    暂且放在这里
     */
    public static WeightRule obtain(int gender, float height, float weigth, float age) {
        return new WeightRule(gender, height, weigth, age);
    }

    /**
     * values needs at least seven entries, ordered body fat, muscle, water, BMI, BMR, bone and
     * visceral fat, or indexing throws. pramas is read as age (truncated to int), height and
     * weight, and the returned array has the same length as values.
     */
    public static int[] getState(float[] values, float[] pramas, boolean isMale) {
        int[] states = new int[values.length];

        states[0] = getBodyFatState(values[0], (int) pramas[0], isMale);
        states[1] = getMuscleContent(values[1], pramas[1], isMale);
        states[2] = getBodyWaterState(values[2], isMale);
        states[3] = getBMIState(values[3], isMale);
        states[4] = getBMRState(values[4], isMale);
        states[5] = getBoneContentState(values[5], pramas[2], isMale);
        states[6] = getvisceralFatState(values[6], isMale);

        return states;
    }

    /**
     * Picks an age band (39 or under, 40 to 59, over 59) and a sex, then rates 1 to 5 by
     * thresholds. Example: a male aged 45 with value 20 is not under 12 or 18 but is under 23,
     * giving 3. For females over 59 the first bound is inclusive, so 23 gives 1.
     */
    public static int getBodyFatState(float value, int age, boolean isMale) {
        int states = 2;
        if (value <= 0) {
            states = 2;
        } else if (isMale) {
            if (age <= 39) {
                if (value < 11) {
                    states = 1;
                } else if (value < 17) {
                    states = 2;
                } else if (value < 22) {
                    states = 3;
                } else if (value < 27) {
                    states = 4;
                } else {
                    states = 5;
                }
            } else if (age <= 59) {
                if (value < 12) {
                    states = 1;
                } else if (value < 18) {
                    states = 2;
                } else if (value < 23) {
                    states = 3;
                } else if (value < 28) {
                    states = 4;
                } else {
                    states = 5;
                }
            } else if (age > 59) {
                if (value < 14) {
                    states = 1;
                } else if (value < 20) {
                    states = 2;
                } else if (value < 25) {
                    states = 3;
                } else if (value < 30) {
                    states = 4;
                } else {
                    states = 5;
                }
            }
        } else if (!isMale) {
            if (age <= 39) {
                if (value < 21) {
                    states = 1;
                } else if (value < 28) {
                    states = 2;
                } else if (value < 35) {
                    states = 3;
                } else if (value < 40) {
                    states = 4;
                } else {
                    states = 5;
                }
            } else if (age <= 59) {
                if (value < 22) {
                    states = 1;
                } else if (value < 29) {
                    states = 2;
                } else if (value < 36) {
                    states = 3;
                } else if (value < 41) {
                    states = 4;
                } else {
                    states = 5;
                }
            } else if (age > 59) {
                if (value <= 23) {
                    states = 1;
                } else if (value < 30) {
                    states = 2;
                } else if (value < 37) {
                    states = 3;
                } else if (value < 42) {
                    states = 4;
                } else {
                    states = 5;
                }
            }
        }

        return states;
    }

    /**
     * Readings inside the band, 55 to 65 for males or 45 to 60 for females with both ends
     * inclusive, give 2; lower gives 1 and higher gives 3.
     */
    public static int getBodyWaterState(float value, boolean isMale) {
        int states = 2;
        if (value <= 0) {
            states = 2;
        } else if (isMale) {
            if (value >= 55 && value <= 65) {
                states = 2;
            } else if (value < 55) {
                states = 1;
            } else if (value > 65) {
                states = 3;
            }
        } else if (!isMale) {
            if (value >= 45 && value <= 60) {
                states = 2;
            } else if (value < 45) {
                states = 1;
            } else if (value > 60) {
                states = 3;
            }
        }

        return states;
    }

    /**
     * Height bands are under 160, 160 to 170, and over 170 for males, and under 150, 150 to 160,
     * and over 160 for females. Each band has an inclusive normal range. Example: a male at 165
     * with value 50 falls in 44 to 52.4, giving 2.
     */
    public static int getMuscleContent(float value, double height, boolean isMale) {
        int states = 2;
        if (value <= 0) {
            states = 2;
        } else if (isMale) {
            if (height < 160) {
                if (value >= 38.5f && value <= 46.5f) {
                    states = 2;
                } else if (value < 38.5f) {
                    states = 1;
                } else {
                    states = 3;
                }
            } else if (height <= 170) {
                if (value >= 44f && value <= 52.4f) {
                    states = 2;
                } else if (value < 44f) {
                    states = 1;
                } else {
                    states = 3;
                }
            } else if (height > 170) {
                if (value >= 49.4f && value <= 59.4f) {
                    states = 2;
                } else if (value < 49.4f) {
                    states = 1;
                } else {
                    states = 3;
                }
            }
        } else if (!isMale) {
            if (height < 150) {
                if (value >= 29.1f && value <= 34.7f) {
                    states = 2;
                } else if (value < 29.1f) {
                    states = 1;
                } else {
                    states = 3;
                }
            } else if (height <= 160) {
                if (value >= 32.9f && value <= 37.5f) {
                    states = 2;
                } else if (value < 32.9f) {
                    states = 1;
                } else {
                    states = 3;
                }
            } else if (height > 160) {
                if (value >= 36.5f && value <= 42.5f) {
                    states = 2;
                } else if (value < 36.5f) {
                    states = 1;
                } else {
                    states = 3;
                }
            }
        }

        return states;
    }

    /**
     * Sex is ignored and state 4 is never returned. Example: 26 is not under 24 but is under 28,
     * giving 3, and 28 or above gives 5.
     */
    public static int getBMIState(float value, boolean isMale) {
        int states = 2;
        if (value <= 0) {
            states = 2;
        } else if (value < 18.5f) {
            states = 1;
        } else if (value < 24f) {
            states = 2;
        } else if (value < 28f) {
            states = 3;
        } else {
            states = 5;
        }
        return states;
    }

    public static int getBMRState(float value, boolean isMale) {
        // Always returns 2 whatever the reading.
        return 2;
    }

    /**
     * Weight bands are under 60, 60 to 75, and above 75 for males, and under 45, 45 to 60, and
     * above 60 for females. Example: a female at 50 with value 2.6 is above 1.9 to 2.5, giving 3.
     */
    public static int getBoneContentState(float value, float weight, boolean isMale) {
        int states = 2;
        if (value <= 0) {
            states = 2;
        } else if (isMale) {
            if (weight < 60) {
                if (value >= 2 && value <= 3) {
                    states = 2;
                } else if (value < 2) {
                    states = 1;
                } else {
                    states = 3;
                }
            } else if (weight <= 75) {
                if (value >= 2.4f && value <= 3.4f) {
                    states = 2;
                } else if (value < 2.4f) {
                    states = 1;
                } else {
                    states = 3;
                }
            } else {
                if (value >= 2.7f && value <= 3.7f) {
                    states = 2;
                } else if (value < 2.7f) {
                    states = 1;
                } else {
                    states = 3;
                }
            }
        } else if (!isMale) {
            if (weight < 45) {
                if (value >= 1.5f && value <= 2.1f) {
                    states = 2;
                } else if (value < 1.5f) {
                    states = 1;
                } else {
                    states = 3;
                }
            } else if (weight <= 60) {
                if (value >= 1.9f && value <= 2.5f) {
                    states = 2;
                } else if (value < 1.9f) {
                    states = 1;
                } else {
                    states = 3;
                }
            } else {
                if (value >= 2.2f && value <= 2.8f) {
                    states = 2;
                } else if (value < 2.2f) {
                    states = 1;
                } else {
                    states = 3;
                }
            }
        }

        return states;
    }

    /**
     * Sex is ignored. 1 to 9 gives 2, above 9 up to 14 gives 3, and above 14 gives 5; a reading
     * between 0 and 1 matches no branch and keeps the default 2.
     */
    public static int getvisceralFatState(float value, boolean isMale) {
        int states = 2;
        if (value <= 0) {
            states = 2;
        } else if (value >= 1 && value <= 9) {
            states = 2;
        } else if (value > 9 && value <= 14) {
            states = 3;
        } else if (value > 14) {
            states = 5;
        }

        return states;
    }

}
