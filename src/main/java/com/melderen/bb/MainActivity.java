/*
 * Declares an Android activity whose creation runs only the base Activity setup and sets no
 * content view.
 */
package com.melderen.bb;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

}
