/*
 * Declares an empty support-library Fragment with no behaviour of its own.
 */
package com.sellarel.profile;

import android.support.v4.app.Fragment;

public class GreetingFragment extends Fragment{

}
