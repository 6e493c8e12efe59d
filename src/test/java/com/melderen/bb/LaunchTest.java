/*
 * Resolves the package's launcher intent the way a home screen would, starts the activity it
 * points at under Robolectric, and checks that it is the resumed main activity with the app's
 * label as its title.
 */
package com.melderen.bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the home screen opens the app from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  @Test
  public void launcherEntryOpensMainActivity() throws Exception {
    // getLaunchIntentForPackage gives null when no activity of the package is in the launcher
    // category, hence the not-null check before resolving.
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    Intent launch = pm.getLaunchIntentForPackage("com.melderen.bb");
    assertNotNull("no launcher entry", launch);
    ActivityInfo info = pm.resolveActivity(launch, 0).activityInfo;

    // The class is loaded from the resolved name, not named directly, so the test starts whatever
    // the manifest points at; setup() takes it through create, start and resume.
    Activity activity = Robolectric.buildActivity(
        Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();

    String label = info.loadLabel(pm).toString();
    System.out.println("Opened " + activity.getComponentName().flattenToShortString()
        + " \"" + label + "\"");
    assertEquals("com.melderen.bb/.MainActivity", activity.getComponentName().flattenToShortString());
    assertTrue(activity.isResumed());
    assertFalse(activity.isFinishing());
    assertEquals(activity.getString(R.string.app_title), label);
    assertEquals(label, activity.getTitle().toString());
  }
}
