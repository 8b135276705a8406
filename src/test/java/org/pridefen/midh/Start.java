/*
 * Boots the app's launcher activity under Robolectric with every manifest-requested permission
 * granted, runs pending main-thread work, then prints the activity's class and the text of three
 * pairs of fields.
 */
package org.pridefen.midh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: its launcher activity, with the permissions its manifest asks
 * for granted at install, and prints what the first screen shows. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS is what makes requestedPermissions hold the manifest's permission list.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the launcher class; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, as a real launch
        // would.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks posted during startup so the fields hold their settled text before reading.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Application: " + app.getClass().getSimpleName() + ", screen: " + screen.getClass().getSimpleName());
        print(screen, "Respondent id", R.id.tvRespConst, R.id.editRespId1);
        print(screen, "Team leader", R.id.editTLName, R.id.editTLCode);
        print(screen, "Interviewer", R.id.editIntName, R.id.editIntCode);
    }

    /**
     * Each id must resolve to a TextView on screen; the texts are joined by spaces after the
     * label, as "Interviewer: <name> <code>".
     */
    private static void print(Activity screen, String label, int... ids) {
        StringBuilder line = new StringBuilder(label + ":");
        for (int id : ids)
            line.append(' ').append(((TextView) screen.findViewById(id)).getText());
        System.out.println(line);
    }
}
