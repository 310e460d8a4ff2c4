/*
 * Date profile: show type 4099 selects the date row; parsing is inherited unchanged.
 */
package com.sellarel.profile.base;

import org.json.JSONObject;

public class DateProfile extends Profile {

    public DateProfile() {
        showType = 4099;
    }

    @Override
    public void parse(JSONObject josnArray) {
        super.parse(josnArray);
    }
}
