/*
 * Feeds each sample of a buffer through Decode.ecgAnalysis, keeps the filtered value per sample
 * and packs every detected R wave into one int. getInstance makes the shared instance and calls
 * Decode.ecgAnalysis(0, 1) once before any analysis. analysisBuffer calls it with flag 0 for each
 * sample. getFilterData returns the array that the last buffer filled.
 */
package com.sellarel.background.ecgAnalysis;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.EcgReply;

import java.util.ArrayList;
import java.util.List;

public class EcgAnalysis {

    private static final int SAMPLE_RATE = 250;
    private static EcgAnalysis ecgAnalysis = null;
    private int[] filterData = new int[SAMPLE_RATE];

    public static EcgAnalysis getInstance() {
        if (ecgAnalysis == null) {
            ecgAnalysis = new EcgAnalysis();
            Decode.ecgAnalysis(0, 1);
        }
        return ecgAnalysis;
    }

    public int[] analysisBuffer(int chanIndex, int[] adDatas) {
        List<EcgReply> list = new ArrayList<EcgReply>();
        EcgReply re;
        for (int i = 0; i < adDatas.length; i++) {
            re = Decode.ecgAnalysis(adDatas[i], 0);
            filterData[i] = re.fdatum;
            // A nonzero delay marks an R wave found that many samples back. For example, chanIndex
            // 2, i 100 and delay 20 give rIndex 2*250+80 = 580, which goes in the low 30 bits with
            // rWidth in the top two.
            if (re.delay != 0) {
                //R波所在的位置
                re.rIndex = chanIndex * SAMPLE_RATE + (i - re.delay);
                //将心电 的结果转换为：
                //3322 2222 2222 2222 2222 2222 2222 2222
                //r心率宽度    |-------------r心率所在的位置--------------|
                re.content = re.rIndex | re.rWidth << 30;
                list.add(re);
            }
        }
        final int r_Size = list.size();
        int[] rResult = new int[r_Size];

        for (int i = 0; i < r_Size; i++) {
            rResult[i] = list.get(i).content;
            //可以通过：
            // 11000000 00000000 00000000 00000000 0xC000 0000
            //&右运算得出
        }

        return rResult;
    }

    public int[] getFilterData() {
        return filterData;
    }
}
