/*
 * Holds sample weight measurement data as JSON text and checks that org.json can parse it. setUp
 * creates a WeightResultController before each test. testEntity prints the stack trace of any
 * JSONException instead of failing, so a parse error shows only in the log.
 */
package com.sellarel.tests.weight;

import android.app.Application;
import android.test.ApplicationTestCase;

import com.sellarel.cloud.measure.weight.controller.WeightResultController;

import org.json.JSONException;
import org.json.JSONObject;

public class TestWeight extends ApplicationTestCase {
    /**
     * Expected readings in the same order as the sample data: value1 first, then the seven values
     * entries from bodyFat through visceralFat.
     */
    private String[] def_val = new String[]{"55", "12", "34", "11", "56", "12", "1", "21"};
    /**
     * Three records with the same readings and distinct measureuid values. Each record's values
     * field is itself a JSON array serialized to a string, hence the doubled escaping. Every entry
     * has a name, a value and a state, all as strings.
     */
    String json = "[{\"measureuid\":\"20151105151949334843\",\"value1\":55,\"values\":\"[{\\\"name\\\":\\\"bodyFat\\\",\\\"value\\\":\\\"12.0\\\",\\\"state\\\":\\\"2\\\"},{\\\"name\\\":\\\"bodyWater\\\",\\\"value\\\":\\\"34.0\\\",\\\"state\\\":\\\"1\\\"},{\\\"name\\\":\\\"muscleContent\\\",\\\"value\\\":\\\"11.0\\\",\\\"state\\\":\\\"1\\\"},{\\\"name\\\":\\\"BMI\\\",\\\"value\\\":\\\"56.0\\\",\\\"state\\\":\\\"3\\\"},{\\\"name\\\":\\\"BMR\\\",\\\"value\\\":\\\"12.0\\\",\\\"state\\\":\\\"2\\\"},{\\\"name\\\":\\\"boneContent\\\",\\\"value\\\":\\\"1.0\\\",\\\"state\\\":\\\"1\\\"},{\\\"name\\\":\\\"visceralFat\\\",\\\"value\\\":\\\"21.0\\\",\\\"state\\\":\\\"0\\\"}]\"},{\"measureuid\":\"20151105151830575020\",\"value1\":55,\"values\":\"[{\\\"name\\\":\\\"bodyFat\\\",\\\"value\\\":\\\"12.0\\\",\\\"state\\\":\\\"2\\\"},{\\\"name\\\":\\\"bodyWater\\\",\\\"value\\\":\\\"34.0\\\",\\\"state\\\":\\\"1\\\"},{\\\"name\\\":\\\"muscleContent\\\",\\\"value\\\":\\\"11.0\\\",\\\"state\\\":\\\"1\\\"},{\\\"name\\\":\\\"BMI\\\",\\\"value\\\":\\\"56.0\\\",\\\"state\\\":\\\"3\\\"},{\\\"name\\\":\\\"BMR\\\",\\\"value\\\":\\\"12.0\\\",\\\"state\\\":\\\"2\\\"},{\\\"name\\\":\\\"boneContent\\\",\\\"value\\\":\\\"1.0\\\",\\\"state\\\":\\\"1\\\"},{\\\"name\\\":\\\"visceralFat\\\",\\\"value\\\":\\\"21.0\\\",\\\"state\\\":\\\"0\\\"}]\"},{\"measureuid\":\"20151105151750146999\",\"value1\":55,\"values\":\"[{\\\"name\\\":\\\"bodyFat\\\",\\\"value\\\":\\\"12.0\\\",\\\"state\\\":\\\"2\\\"},{\\\"name\\\":\\\"bodyWater\\\",\\\"value\\\":\\\"34.0\\\",\\\"state\\\":\\\"1\\\"},{\\\"name\\\":\\\"muscleContent\\\",\\\"value\\\":\\\"11.0\\\",\\\"state\\\":\\\"1\\\"},{\\\"name\\\":\\\"BMI\\\",\\\"value\\\":\\\"56.0\\\",\\\"state\\\":\\\"3\\\"},{\\\"name\\\":\\\"BMR\\\",\\\"value\\\":\\\"12.0\\\",\\\"state\\\":\\\"2\\\"},{\\\"name\\\":\\\"boneContent\\\",\\\"value\\\":\\\"1.0\\\",\\\"state\\\":\\\"1\\\"},{\\\"name\\\":\\\"visceralFat\\\",\\\"value\\\":\\\"21.0\\\",\\\"state\\\":\\\"0\\\"}]\"}]";
    private WeightResultController controller;

    public TestWeight() {
        super(Application.class);
    }

    /**
     * Lets a caller bind the test to a different Application class; the no-argument constructor
     * uses Application.
     */
    public TestWeight(Class applicationClass) {
        super(applicationClass);
    }


    protected void setUp() throws Exception {
        super.setUp();
        // A new controller per test, since setUp runs before each test method.
        controller = new WeightResultController();
    }

    public void testEntity() {
        try {
            JSONObject jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
