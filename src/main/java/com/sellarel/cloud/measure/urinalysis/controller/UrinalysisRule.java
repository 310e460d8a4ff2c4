/*
 * Judges eleven urinalysis readings one by one as NORMAL (1) or ABNORMAL (2) and combines them
 * into an overall verdict. getState applies a fixed per-item rule to each index from 0 to 10. Most
 * of these rules treat only 0 as normal.
 */
package com.sellarel.cloud.measure.urinalysis.controller;

/**
 * 尿检各项指标的正常/异常判定规则
 */
public class UrinalysisRule {

    private final static int NORMAL = 1;
    private final static int ABNORMAL = 2;

    private UrinalysisRule() {
    }

    /**
     * @return [0]为11项指标各自的状态，[1][0]为总体状态（任一项异常即为异常）
     */
    public static int[][] getState(int[] urinalysis) {
        // The input needs at least 11 entries, or an ArrayIndexOutOfBoundsException is thrown.
        // Entries beyond index 10 are ignored.
        int[][] state = new int[2][];
        state[0] = new int[11];
        state[1] = new int[1];
        state[0][0] = getLEUState(urinalysis[0]);
        state[0][1] = getNITState(urinalysis[1]);
        state[0][2] = getUBGState(urinalysis[2]);
        state[0][3] = getPROState(urinalysis[3]);
        state[0][4] = getPHState(urinalysis[4]);
        state[0][5] = getBLDState(urinalysis[5]);
        state[0][6] = getSGState(urinalysis[6]);
        state[0][7] = getKETState(urinalysis[7]);
        state[0][8] = getBILState(urinalysis[8]);
        state[0][9] = getGLUState(urinalysis[9]);
        state[0][10] = getVCState(urinalysis[10]);

        // The overall state starts NORMAL and flips on the first abnormal item. Example: all zeros
        // except SG=3 makes every item NORMAL and the overall state NORMAL. With SG=0, item 6 and
        // the overall state become ABNORMAL.
        state[1][0] = NORMAL;
        for (int i = 0; i < 11; i++) {
            if (state[0][i] == ABNORMAL) {
                state[1][0] = ABNORMAL;
                break;
            }
        }

        return state;
    }

    public static int getLEUState(int leu) {
        return leu == 0 ? NORMAL : ABNORMAL;
    }

    public static int getNITState(int nit) {
        return nit == 0 ? NORMAL : ABNORMAL;
    }

    public static int getUBGState(int ubg) {
        return ubg == 0 ? NORMAL : ABNORMAL;
    }

    public static int getPROState(int pro) {
        return pro == 0 ? NORMAL : ABNORMAL;
    }

    public static int getPHState(int ph) {
        // pH is never judged abnormal, and the reading is ignored.
        return NORMAL;
    }

    public static int getBLDState(int bld) {
        return bld == 0 ? NORMAL : ABNORMAL;
    }

    public static int getSGState(int sg) {
        // SG is normal only from 1 to 5 inclusive. Zero, negative values and values above 5 are
        // abnormal.
        return sg > 0 && sg <= 5 ? NORMAL : ABNORMAL;
    }

    public static int getKETState(int ket) {
        return ket == 0 ? NORMAL : ABNORMAL;
    }

    public static int getBILState(int bil) {
        return bil == 0 ? NORMAL : ABNORMAL;
    }

    public static int getGLUState(int glu) {
        return glu == 0 ? NORMAL : ABNORMAL;
    }

    public static int getVCState(int vc) {
        return vc == 0 ? NORMAL : ABNORMAL;
    }

}
