/*
 * Feeds sample readings to RuleMatchUtilForLocal.sugarDiabetesJudge and prints the returned state
 * as a label beside the label each reading is expected to get. Results are checked by reading the
 * log, not by assertions. The result map is expected to carry a state code under "state" and a
 * string resource id under "suggestion". getState resolves that id through the instrumentation
 * context stored in setUp.
 */
package com.sellarel.tests.utils;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.bloodsugar.util.RuleMatchUtilForLocal;

import java.util.Map;

public class TestRuleMatchUtilLoacl extends InstrumentationTestCase {

    private Context context;

    protected void setUp() throws Exception {
        super.setUp();
        context = getInstrumentation().getContext();
    }

    /**
     * Prints the suggestion text, then maps state codes 1 to 7 onto labels ordered from 极低 through
     * 正常 (4) to 极高. Any other code yields null. A map missing "state" throws NullPointerException
     * when the switch unboxes it.
     */
    private String getState(Map<String, Integer> map) {
        System.out.println("<<>>#suggest = " + context.getString(map.get("suggestion")));
        String state = null;
        switch (map.get("state")) {
            case 1:
                state = "极低";
                break;
            case 2:
                state = "低";
                break;
            case 3:
                state = "偏低";
                break;
            case 4:
                state = "正常";
                break;
            case 5:
                state = "偏高";
                break;
            case 6:
                state = "过高";
                break;
            case 7:
                state = "极高";
                break;
            default:
                break;
        }

        return state;
    }

    public void testEatState() {
    }

    public void testSugarDiabetesJudge() {
        // The result is discarded, so this call only shows that a second argument of 0 completes
        // without throwing.
        RuleMatchUtilForLocal.sugarDiabetesJudge(2.8, 0, false);

        Map<String, Integer> result = null;

        result = RuleMatchUtilForLocal.sugarDiabetesJudge(2.4, 1, false);
        System.out.println("<<>>#低血糖=" + getState(result));
        result = RuleMatchUtilForLocal.sugarDiabetesJudge(2.8, 1, false);
        System.out.println("<<>>#低血糖=" + getState(result));
        result = RuleMatchUtilForLocal.sugarDiabetesJudge(3.0, 1, false);
        System.out.println("<<>>#偏低=" + getState(result));
        result = RuleMatchUtilForLocal.sugarDiabetesJudge(3.9, 1, false);
        System.out.println("<<>>#正常=" + getState(result));
        result = RuleMatchUtilForLocal.sugarDiabetesJudge(6.1, 1, false);
        System.out.println("<<>>#正常=" + getState(result));

        // Same judge with a second argument of 6 instead of 1; a reading of 7.7 is expected to be
        // normal here.
        result = RuleMatchUtilForLocal.sugarDiabetesJudge(7.7, 6, false);
        System.out.println("<<>>#正常=" + getState(result));

        result = RuleMatchUtilForLocal.sugarDiabetesJudge(15.0, 6, false);
        System.out.println("<<>>#偏高=" + getState(result));

        result = RuleMatchUtilForLocal.sugarDiabetesJudge(10.5, 1, false);
        System.out.println("<<>>#偏高=" + getState(result));
        result = RuleMatchUtilForLocal.sugarDiabetesJudge(16.7, 1, false);
        System.out.println("<<>>#过高=" + getState(result));

        result = RuleMatchUtilForLocal.sugarDiabetesJudge(30.0, 1, false);
        System.out.println("<<>>#过高=" + getState(result));
        result = RuleMatchUtilForLocal.sugarDiabetesJudge(33.3, 1, false);
        System.out.println("<<>>#过高=" + getState(result));
        result = RuleMatchUtilForLocal.sugarDiabetesJudge(45.0, 1, false);
        System.out.println("<<>>#过高=" + getState(result));
    }
}
