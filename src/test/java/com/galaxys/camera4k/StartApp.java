/*
 * Launches one of the app's activities under Robolectric, then saves a screenshot and prints the
 * activity's class, title, whether it finished, and a dump of its views. The activity is the
 * launcher entry unless -Dactivity names another. Extras from -Dextras are added to the intent.
 * The main looper is idled before capture so that work the screen posted has already run.
 */
package com.galaxys.camera4k;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric and shows its screen; not part of `mvn test` (the name matches no
 * surefire pattern). Run: mvn -q test -Dtest=StartApp [-Dactivity=.SomeActivity] [-Dextras=...] [-Dshot=file.png]
 * -Dextras is a comma-separated list of name=value; a name written i:name or b:name sends an int or a boolean,
 * as the screen's caller does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = System.getProperty("activity", "");
        if (!name.isEmpty()) {
            // A leading "." is prefixed with the package name, so ".Main" becomes the package plus
            // ".Main".
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        }
        // Only reachable when no name is given and the manifest has no launcher activity.
        if (intent == null) throw new IllegalStateException("no launcher in the manifest yet: pass -Dactivity=");
        // With no extras, splitting gives a single empty entry, which the '=' check skips like any
        // malformed entry.
        for (String extra : System.getProperty("extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq < 0) continue;
            // The entry is split at the first '=', so a value may itself contain '='. For example,
            // "i:count=3" puts the int 3 under "count", and a bad number makes parseInt throw.
            String key = extra.substring(0, eq), value = extra.substring(eq + 1);
            if (key.startsWith("i:")) intent.putExtra(key.substring(2), Integer.parseInt(value));
            else if (key.startsWith("b:")) intent.putExtra(key.substring(2), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        // A class that is not an Activity fails here with a ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Defaults to target/screen.png; Screen.png creates missing folders.
        File shot = new File(System.getProperty("shot", "target/screen.png"));
        Screen.png(activity, shot);
        System.out.println("Started " + cls.getName() + " (" + activity.getTitle() + ")"
                + (activity.isFinishing() ? " and it finished" : ""));
        System.out.print(Screen.dump(activity));
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }
}
