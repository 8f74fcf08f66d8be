/*
 * Stand-in for the Facebook SDK's ProfileTracker: between startTracking() and stopTracking()
 * it is told of each change of the current Profile.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> tracking = new ArrayList<ProfileTracker>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!tracking.contains(this)) {
            tracking.add(this);
        }
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    static void profileChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<ProfileTracker>(tracking)) {
            if (tracking.contains(tracker)) {
                tracker.onCurrentProfileChanged(oldProfile, currentProfile);
            }
        }
    }
}
