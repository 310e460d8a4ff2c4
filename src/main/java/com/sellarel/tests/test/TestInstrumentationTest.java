/*
 * Holds two small instrumentation checks: averaging of measurement samples, and a Parcelable round
 * trip through a Bundle using a nested class that stores one int.
 */
package com.sellarel.tests.test;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.test.InstrumentationTestCase;

import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.util.ArrayList;
import java.util.List;

public class TestInstrumentationTest extends InstrumentationTestCase {

    private Context context;
    private List<Integer> list;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        context = getInstrumentation().getTargetContext();
        // Three samples of 160 and two of 0; setUp rebuilds the list before each test.
        list = new ArrayList<Integer>();
        list.add(160);
        list.add(160);
        list.add(0);
        list.add(160);
        list.add(0);
    }

    public void testAdd_inputcase1() {
        // The expected 160 means zeros are left out: 480 over the three non-zero samples is 160,
        // while over all five it would be 96.
        assertEquals(160, (int) BaseMeasureDataUtil.getAverage(list));
    }

    public void test_Parceable() {

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_example", new Example(99));
        Example example = bundle.getParcelable("key_example");
        assertEquals(99, example.paramA);
    }

    static class Example implements Parcelable {

        int paramA;

        public Example(int y) {
            paramA = y;
        }

        public Example(Parcel source) {
            paramA = source.readInt();
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Fields must be written in the same order the Parcel constructor reads them, here a
         * single int.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(paramA);
        }

        /**
         * Android finds this static field by name when it rebuilds an Example from a Parcel;
         * createFromParcel passes the Parcel to the matching constructor.
         */
        public static final Parcelable.Creator<Example> CREATOR = new Creator<Example>() {

            public final Example createFromParcel(Parcel source) {
                return new Example(source);
            }

            public final Example[] newArray(int size) {
                return new Example[size];
            }
        };
    }
}
