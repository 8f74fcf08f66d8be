/*
 * Stand-in for the badge library's Badges: sets or removes a count badge on the app icon
 * through the home launcher. It looks up the home launcher (ACTION_MAIN / CATEGORY_HOME); no
 * launcher it knows supports badges, so both calls throw BadgesNotSupportedException naming
 * the launcher found (or "none").
 */
package com.github.arturogutierrez;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public final class Badges {
    private Badges() {
    }

    public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
        throw unsupported(context);
    }

    public static void removeBadge(Context context) throws BadgesNotSupportedException {
        throw unsupported(context);
    }

    private static BadgesNotSupportedException unsupported(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        String launcher = info == null || info.activityInfo == null ? "none" : info.activityInfo.packageName;
        return new BadgesNotSupportedException("Badges are not supported by the home launcher: " + launcher);
    }
}
