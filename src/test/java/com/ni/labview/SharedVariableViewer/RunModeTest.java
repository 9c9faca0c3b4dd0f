/*
 * Exercises run mode on a tablet: live values reaching each kind of control, subscriptions
 * following the page on screen, refresh against a shared variable server fed from a file, and
 * double-tap zoom. Values come from two sources. Demo variables are driven here by sensor events
 * sent through the shadow SensorManager. A localhost shared variable reads the data file named by
 * the sharedVariableServer.data system property. Values that arrive from other threads are awaited
 * with waitFor, while sensor values are read straight after the idle that sendSensor runs.
 */
package com.ni.labview.SharedVariableViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.controllers.SelectVariableScreenController.Pane;
import com.ni.labview.SharedVariableViewer.controls.Gauge;
import com.ni.labview.SharedVariableViewer.controls.Graph;
import com.ni.labview.SharedVariableViewer.controls.LedControl;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.views.CaptureTouchView;
import com.ni.labview.SharedVariableViewer.views.VariableView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

public class RunModeTest extends AppTestBase {
  /**
   * Text of the control in slot i, which must be a TextView such as the numeric control.
   */
  private String text(int i) {
    return ((TextView) slot(i).getControlView()).getText().toString();
  }

  @Test
  public void runShowsLiveValuesInEveryControlAndEditStops() {
    openBoard(3);
    // Run stays disabled while the board has no widget, and the first placed widget enables it.
    assertFalse(view(R.id.run).isEnabled());
    tapPlus(0);
    pickDemoVariable(R.id.numeric, 0, 2);
    assertTrue(view(R.id.run).isEnabled());
    tapPlus(1);
    pickDemoVariable(R.id.gauge, 0, 2);
    tapPlus(2);
    pickDemoVariable(R.id.graph, 0, 2);
    placeSharedVariable(3, R.id.led, 0, 2);

    click(R.id.run);
    assertEquals("Edit", ((TextView) view(R.id.run)).getText().toString());
    // A magnetic field of (-10, 0, 0) gives a heading of 90. The numeric shows it as 90.000, the
    // gauge holds it as its value and the graph records it as its first point.
    sendSensor(Sensor.TYPE_MAGNETIC_FIELD, -10, 0, 0);
    assertEquals("90.000", text(0));
    assertEquals(90.0, (double) ReflectionHelpers.getField((Gauge) slot(1).getControlView(), "gaugeValue"), 1e-9);
    Graph graph = (Graph) slot(2).getControlView();
    assertEquals(90.0, graph.saveState().getDoubleArray("y")[0], 1e-9);
    // The LED shows the localhost shared variable, whose value arrives from another thread, so the
    // test waits for it to read true.
    waitFor(() -> ((LedControl) slot(3).getControlView()).getValue());

    // Back in edit mode the values stop: a new field of (0, 10, 0) leaves the numeric at 90.000.
    click(R.id.run);
    assertEquals("Run", ((TextView) view(R.id.run)).getText().toString());
    sendSensor(Sensor.TYPE_MAGNETIC_FIELD, 0, 10, 0);
    assertEquals("90.000", text(0));
  }

  @Test
  public void swipingToAnotherPageMovesTheSubscriptions() {
    openBoard(0);
    tapPlus(0);
    pickDemoVariable(R.id.numeric, 0, 2);
    click(R.id.add_page);
    click(R.id.layouttemplate1);
    tapPlus(0);
    // The second page's numeric shows the demo variable at rows 0, 1, 0, which follows the
    // accelerometer's first axis, so 1.5 shows as 1.5000.
    pickDemoVariable(R.id.numeric, 0, 1, 0);
    click(R.id.run);
    sendSensor(Sensor.TYPE_ACCELEROMETER, 1.5f, 0, 0);
    assertEquals("1.5000", text(0));

    ((ViewPager) view(R.id.board_switcher)).setCurrentItem(0);
    idle();
    // Swiping back to page 0 makes it the Model's current board, and its compass numeric must
    // start updating again.
    assertEquals(0, model().getCurrentBoard());
    // Values are held back for a second after a page change; the sensor keeps reporting.
    waitFor(() -> {
      sendSensor(Sensor.TYPE_MAGNETIC_FIELD, -10, 0, 0);
      return text(0).equals("90.000");
    });
  }

  @Test
  public void refreshReadsFreshValuesAndDisconnectedVariablesShowTheWarning() throws Exception {
    // The data file holds a line naming the variable by path, with its type and value. Rewriting
    // the file between refreshes changes what the next read returns.
    File data = File.createTempFile("shared-variables", ".txt");
    String line = "\\\\localhost\\Process\\Temperature = float64 ";
    Files.write(data.toPath(), (line + "21.5\n").getBytes());
    String original = System.getProperty("sharedVariableServer.data");
    System.setProperty("sharedVariableServer.data", data.getPath());
    try {
      openBoard(0);
      placeSharedVariable(0, R.id.numeric, 0, 0);
      click(R.id.run);
      assertEquals("21.500", text(0));
      View warning = slot(0).findViewById(R.id.variable_disconnected_indicator);
      assertEquals(View.GONE, warning.getVisibility());

      Files.write(data.toPath(), (line + "30.5\n").getBytes());
      // Refresh reads the variable again, so the rewritten 30.5 shows without leaving run mode.
      click(R.id.refresh);
      assertEquals("30.500", text(0));

      // An empty file leaves the variable unfound, which shows the disconnected warning. Writing
      // the line back clears it.
      Files.write(data.toPath(), new byte[0]);
      click(R.id.refresh);
      assertEquals(View.VISIBLE, warning.getVisibility());

      Files.write(data.toPath(), (line + "12\n").getBytes());
      click(R.id.refresh);
      assertEquals(View.GONE, warning.getVisibility());
      assertEquals("12.000", text(0));

      // A very small value switches to exponent form: 1e-10 shows as 1.0000e-10, while 12 showed
      // as 12.000.
      Files.write(data.toPath(), (line + "1e-10\n").getBytes());
      click(R.id.refresh);
      assertEquals("1.0000e-10", text(0));
    } finally {
      System.setProperty("sharedVariableServer.data", original);
    }
  }

  @Test
  public void doubleTapWhileRunningZoomsTheWidgetAndDoneReturns() {
    openBoard(3);
    tapPlus(0);
    pickDemoVariable(R.id.numeric, 0, 2);
    tapPlus(4);
    pickDemoVariable(R.id.numeric, 0, 2);
    click(R.id.run);

    // Double-tapping the control in slot 4 while running puts a CaptureTouchView over the board,
    // keeps the slot visible and hides the top row of buttons. The overlay carries its own help
    // button.
    doubleTap(slot(4).getControlView());
    assertNotNull(zoomOverlay());
    assertEquals(View.VISIBLE, slot(4).getVisibility());
    assertEquals(View.GONE, view(R.id.top_row_layout).getVisibility());
    zoomOverlay().findViewById(R.id.help).performClick();
    idle();
    assertEquals(View.VISIBLE, view(R.id.zoomHelp).getVisibility());

    // Done removes the overlay and restores the top row and the other slots' controls.
    click(R.id.done);
    assertNull(zoomOverlay());
    assertEquals(View.VISIBLE, view(R.id.top_row_layout).getVisibility());
    assertEquals(View.VISIBLE, slot(0).getControlView().getVisibility());

    doubleTap(slot(0).getControlView());
    assertNotNull(zoomOverlay());
    // A double tap on the overlay itself also leaves zoom.
    doubleTap(zoomOverlay());
    assertNull(zoomOverlay());
  }
}
