/*
 * Runs EditQAProfileTask requests that load or save the questionnaire entries of one EventProfile,
 * each behind a loading dialog. The two fetch methods put the parsed entries into the stored
 * event's list and post that event, while a server error only shows a Snackbar. commitProfile
 * checks the entries locally in a fixed order before any request and reports each outcome as an
 * integer code. The stored event is held by reference, so changes made to it by the caller, such
 * as its type, reach later requests.
 */
package com.sellarel.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.cloud.base.task.EditQAProfileTask;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.profile.base.FakeProfile;
import com.sellarel.profile.base.GreetingsProfile;
import com.sellarel.profile.base.Profile;
import com.sellarel.profile.event.EventProfile;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Sends EditQAProfileTask requests for one EventProfile. It reports results by posting that same object
 * on EventBus or through an ITaskCallback.
 */
public class ProfileController {

    /**
     * Not copied; both fetch methods replace its list field and post this same object.
     */
    EventProfile eventProfile;

    public ProfileController(EventProfile eventProfile) {
        this.eventProfile = eventProfile;
    }

    /**
     * The view supplies both the dialog's context and the Snackbar anchor. Nothing is sent when
     * the event is null or its token is empty.
     */
    public void fetchProfile(final View view) {
        if (checkEventValid(eventProfile)) {
            EditQAProfileTask task = new EditQAProfileTask(eventProfile.getAccessToken(), eventProfile.getType(), null, null, true, null);
            task.setProgress(new CustomDialogProgress(view.getContext(), "loading"));
            task.setTaskHost(new TaskHost() {
                @Override
                public void onPostExecute(int returnCode, BaseResult result) {
                    super.onPostExecute(returnCode, result);
                    NetworkClientResult taskResult = (NetworkClientResult) result;
                    switch (result.getErrorCode()) {
                        case 0:
                            // The list is replaced rather than filled. The post then hands the
                            // whole event to subscribers such as
                            // ProfileFragment.onEventMainThread.
                            eventProfile.list = Profile.createProfile(taskResult);
                            EventBus.getDefault().post(eventProfile);
                            break;
                        default:
                            // Any exception from making or showing the Snackbar is swallowed, so
                            // it never escapes the callback.
                            try {
                                Snackbar.make(view, taskResult.getErrorMessage(), Snackbar.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * TextUtils.isEmpty treats a null token and an empty token alike, so either one makes the
     * event invalid.
     */
    private boolean checkEventValid(EventProfile eventProfile) {
        return (eventProfile != null && !TextUtils.isEmpty(eventProfile.getAccessToken()));
    }

    /**
     * Checks stop at the first failure: an empty list or invalid event gives 11617, a blank
     * required entry gives 71002, and an out-of-range number gives 71003. Only then is the list
     * sent, and the reply becomes 0 for success or 10001 for any non-zero error code. The
     * eventProfile argument is used, not the stored field.
     */
    public void commitProfile(Context context, EventProfile eventProfile, @NonNull List<Profile> profileList, @NonNull final ITaskCallback callback) {
        if (profileList.size() == 0 || (!checkEventValid(eventProfile))) {
            callback.onComplete(11617, null);
        } else if (!checkIntegrity(profileList)) {
            callback.onComplete(71002, null);
        } else if (checkNumberLegitimate(profileList)) {
            callback.onComplete(71003, null);
        } else {
            EditQAProfileTask task = new EditQAProfileTask(eventProfile.getAccessToken(), eventProfile.getType(), profileList, null, true, null);
            task.setProgress(new CustomDialogProgress(context, "loading"));
            task.setTaskHost(new TaskHost() {
                @Override
                public void onPostExecute(int returnCode, BaseResult result) {
                    super.onPostExecute(returnCode, result);
                    switch (result.getErrorCode()) {
                        case 0:
                            callback.onComplete(0, null);
                            break;
                        default:
                            callback.onComplete(10001, null);
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Returns true when an entry of show type 4097 or 4098 lies outside its validator range
     * "name:min-max", both ends inclusive. For "x:0-120", "130" gives true and "120" gives false.
     * A value that is not a number also gives true.
     */
    private boolean checkNumberLegitimate(@NonNull List<Profile> profileList) {
        boolean result = false;
        if (profileList != null) {
            for (Profile profile : profileList) {
                if ((profile.getShowType() == 4097 || profile.getShowType() == 4098) && profile.getValidator().contains(":")) {
                    String[] rule = profile.getValidator().split(":");
                    // A validator with no '-' after the colon, such as "x:120", sets no range, so
                    // the entry is skipped.
                    if (rule[1].contains("-")) {
                        String[] numVal = rule[1].split("-");
                        try {
                            // The bounds and the value are all parsed as floats. For "x:0-10",
                            // "7.5" passes, and "" or "abc" throws and is caught below.
                            if (Float.parseFloat(numVal[0]) > Float.parseFloat(profile.getProfileValue()) || Float.parseFloat(profile.getProfileValue()) > Float.parseFloat(numVal[1])) {
                                result = true;
                                break;
                            }
                        } catch (NumberFormatException e) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * FakeProfile and GreetingsProfile entries are exempt. Any other entry with a null or empty
     * value makes the result false.
     */
    private boolean checkIntegrity(@NonNull List<Profile> profileList) {
        boolean result = true;
        for (int i = 0; i < profileList.size(); i++) {
            Profile profile = profileList.get(i);
            if (!(profile instanceof FakeProfile)) {
                if (!(profile instanceof GreetingsProfile)) {
                    if (TextUtils.isEmpty(profile.getProfileValue())) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public EventProfile getEventProfile() {
        return eventProfile;
    }

    /**
     * The request uses the given token and type in place of the stored event's. The stored event
     * still has to be valid, and it is the one that receives the result.
     */
    public void fetchTwoProfile(final View view, String BackAccessToken, String type, final String title) {
        if (checkEventValid(eventProfile)) {
            EditQAProfileTask task = new EditQAProfileTask(BackAccessToken, type, null, null, true, null);
            task.setProgress(new CustomDialogProgress(view.getContext(), "loading"));
            task.setTaskHost(new TaskHost() {
                @Override
                public void onPostExecute(int returnCode, BaseResult result) {
                    super.onPostExecute(returnCode, result);
                    NetworkClientResult taskResult = (NetworkClientResult) result;
                    switch (result.getErrorCode()) {
                        case 0:
                            // Clearing empties the old list in place, so another holder of it,
                            // such as ProfileFragment's profileList, sees it empty.
                            if(null!=eventProfile.list){
                                eventProfile.list.clear();
                            }
                            eventProfile.list = Profile.createProfile(taskResult);
                            EventBus.getDefault().post(eventProfile);
                            break;
                        default:
                            try {
                                Snackbar.make(view, taskResult.getErrorMessage(), Snackbar.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            });
            task.execute();
        }
    }
}
