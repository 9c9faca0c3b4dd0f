package com.ni.labview.SharedVariableViewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.ni.labview.SharedVariableViewer.controllers.SelectVariableScreenController.Pane;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.views.CaptureTouchView;
import com.ni.labview.SharedVariableViewer.views.VariableView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Starts the real activity as a tablet; every test begins behind the licence. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public abstract class AppTestBase {
  protected ActivityController<SharedVariableViewerActivity> controller;
  protected SharedVariableViewerActivity activity;

  /** The sensors the device has. */
  protected int[] sensors = {Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER};

  protected SharedVariableViewerActivity start() {
    SensorManager sensorManager =
        (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    for (int type : sensors) {
      shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
    }
    controller = Robolectric.buildActivity(SharedVariableViewerActivity.class).setup();
    activity = controller.get();
    idle();
    return activity;
  }

  /** Runs the main looper for 0.7 s of device time, drawing a frame every 100 ms as a device does. */
  protected void idle() {
    for (int i = 0; i < 7; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      View window = activity.getWindow().getDecorView();
      if (window.getWidth() > 0) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
      }
    }
  }

  /** Lets the main looper run until the condition holds, as values arrive from other threads. */
  protected void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      idle();
      SystemClock.sleep(20);
    }
  }

  /** Clicks row position of a list, as a tap on it does. */
  protected void clickRow(int listId, int position) {
    ListView list = (ListView) view(listId);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    idle();
  }

  /** The first lines of a list's rows. */
  protected List<String> rows(int listId) {
    ListAdapter adapter = ((ListView) view(listId)).getAdapter();
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      rows.add(adapter.getItem(i).toString().split("\n")[0]);
    }
    return rows;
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

  /** Taps + in an empty slot of the current board. */
  protected void tapPlus(int slot) {
    WidgetBoard.findViewById(WidgetBoard.layouts[slot]).findViewById(R.id.add_variable_button).performClick();
    idle();
  }

  /** From the server list, opens the demo folder path given by row positions, then picks a row. */
  protected void pickDemoVariable(int control, int... rows) {
    clickRow(R.id.demo_server_list, 0);
    for (int row : rows) {
      clickRow(R.id.variable_list, row);
    }
    click(control);
  }

  /** Adds the shared variable server localhost, then places the variable at the given rows. */
  protected void placeSharedVariable(int slot, int control, int folderRow, int variableRow) {
    tapPlus(slot);
    clickRow(R.id.demo_server_list, 1);
    ((EditText) view(R.id.edit_sharedvariable_url)).setText("localhost");
    click(R.id.connect_sharedvariable_button);
    waitFor(() -> model().getCurrentSelectVariablePane() == Pane.SelectVariable);
    clickRow(R.id.variable_list, folderRow);
    clickRow(R.id.variable_list, variableRow);
    click(control);
  }

  protected void sendSensor(int type, float... values) {
    SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(manager.getDefaultSensor(type), values).build());
    idle();
  }

  protected VariableView slot(int i) {
    return (VariableView) WidgetBoard.findViewById(WidgetBoard.layouts[i]);
  }

  protected void doubleTap(View view) {
    long t = SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
    long[] downs = {t, t, t + 100, t + 100};
    long[] times = {t, t + 50, t + 100, t + 150};
    for (int i = 0; i < 4; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(downs[i], times[i], actions[i], x, y, 0));
    }
    idle();
  }

  protected View zoomOverlay() {
    View main = view(R.id.widget_board_main);
    for (int i = 0; i < ((ViewGroup) main).getChildCount(); i++) {
      if (((ViewGroup) main).getChildAt(i) instanceof CaptureTouchView) {
        return ((ViewGroup) main).getChildAt(i);
      }
    }
    return null;
  }

  protected Model model() {
    return Model.buildModel();
  }

  @After
  public void finish() {
    if (controller != null && !activity.isDestroyed()) {
      controller.pause().stop().destroy();
    }
  }
}
