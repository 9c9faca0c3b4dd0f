package com.ni.labview.SharedVariableViewer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Starts the real activity as a tablet; every test begins behind the licence. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public abstract class AppTestBase {
  protected ActivityController<SharedVariableViewerActivity> controller;
  protected SharedVariableViewerActivity activity;

  protected SharedVariableViewerActivity start() {
    controller = Robolectric.buildActivity(SharedVariableViewerActivity.class).setup();
    activity = controller.get();
    idle();
    return activity;
  }

  protected void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected View view(int id) {
    return activity.findViewById(id);
  }

  protected void click(int id) {
    view(id).performClick();
    idle();
  }

  /** Ticks the box and accepts the licence, as a first-time user does. */
  protected void acceptLicence() {
    click(R.id.checkbox);
    click(R.id.accept);
  }

  /** Accepts the licence and picks a layout (0..3) on the layout choice. */
  protected void openBoard(int template) {
    start();
    acceptLicence();
    click(new int[] {R.id.layouttemplate1, R.id.layouttemplate2, R.id.layouttemplate3, R.id.layouttemplate4}[template]);
  }

  @After
  public void finish() {
    if (controller != null && !activity.isDestroyed()) {
      controller.pause().stop().destroy();
    }
  }
}
