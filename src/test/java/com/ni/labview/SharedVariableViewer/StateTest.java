/*
 * Checks which state survives restarts and rotations. Pages, widgets, run and zoom state, recent
 * servers and page names must survive a full destroy and new start. Unfinished edits, such as open
 * settings, a title being typed, graph history and server fields, must survive a recreate. Each
 * test builds the state through the UI, tears the activity down, then reads the same state back
 * from views and the Model.
 */
package com.ni.labview.SharedVariableViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.controllers.SelectVariableScreenController.Pane;
import com.ni.labview.SharedVariableViewer.controls.Gauge;
import com.ni.labview.SharedVariableViewer.controls.Graph;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.views.VariableView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

public class StateTest extends AppTestBase {
  /**
   * Recreates the activity as a rotation does and points activity at the new instance, since later
   * lookups must use it.
   */
  private void recreate() {
    controller.recreate();
    activity = controller.get();
    idle();
  }

  @Test
  public void pagesWidgetsRunStateAndRecentServersSurviveARestart() {
    openBoard(3);
    tapPlus(0);
    pickDemoVariable(R.id.gauge, 0, 2);
    WidgetBoard.findViewById(R.id.widget_layout_title).performClick();
    ((EditText) WidgetBoard.findViewById(R.id.edit_widget_layout_title)).setText("Plant");
    // The click on help commits the typed title, so page 0 is named Plant.
    click(R.id.help);
    click(R.id.add_page);
    click(R.id.layouttemplate1);
    placeSharedVariable(0, R.id.numeric, 0, 0);
    click(R.id.run);
    doubleTap(slot(0).getControlView());
    // The activity is destroyed in run mode on page 1, with slot 0 zoomed.
    controller.pause().stop().destroy();

    start();
    assertEquals(Model.ScreenType.WidgetBoard, model().getScreenType());
    assertEquals(2, model().getNumberOfBoards());
    // After a new start the second page is current again, run mode resumes (the button reads Edit)
    // and the zoom overlay is back.
    assertEquals(1, model().getCurrentBoard());
    assertEquals("Edit", ((TextView) view(R.id.run)).getText().toString());
    assertTrue(model().getZoom());
    assertTrue(model().getCurrentWidgetPage().getWidgets()[0].getZoom());
    assertTrue(zoomOverlay() != null);
    // The shared variable's value arrives from another thread, so the test waits for the numeric
    // to show 21.500.
    waitFor(() -> "21.500".equals(((TextView) slot(0).getControlView()).getText().toString()));
    // Connecting to localhost is recorded in the recent connections with two leading backslashes.
    assertEquals(Collections.singletonList("\\\\localhost"), model().getRecentSharedVariableConnections());
    assertEquals("Plant", model().getWidgetPage(0).getName());
    assertEquals(R.id.gauge, model().getWidgetPage(0).getWidgets()[0].getControlType());
    // The gauge at demo rows 0, 2 keeps its variable's name, Compass heading.
    assertEquals("Compass heading", model().getWidgetPage(0).getWidgets()[0].getName());
  }

  @Test
  public void openSettingsGraphHistoryAndATitleBeingEditedSurviveARotation() {
    openBoard(2);
    placeSharedVariable(0, R.id.gauge, 0, 0);
    tapPlus(1);
    pickDemoVariable(R.id.graph, 0, 2);
    click(R.id.run);
    // One run with a (-10, 0, 0) field puts a 90 into the graph's history before the board returns
    // to edit mode.
    sendSensor(Sensor.TYPE_MAGNETIC_FIELD, -10, 0, 0);
    click(R.id.run);
    slot(0).findViewById(R.id.configure_variable_button).performClick();
    idle();
    assertEquals(View.VISIBLE, slot(0).findViewById(R.id.control_configuration).getVisibility());
    WidgetBoard.findViewById(R.id.widget_layout_title).performClick();
    ((EditText) WidgetBoard.findViewById(R.id.edit_widget_layout_title)).setText("Draft");

    recreate();
    assertEquals(View.VISIBLE, slot(0).findViewById(R.id.control_configuration).getVisibility());
    assertTrue(slot(0).getControlView() instanceof Gauge);
    EditText title = (EditText) WidgetBoard.findViewById(R.id.edit_widget_layout_title);
    assertEquals(View.VISIBLE, title.getVisibility());
    assertEquals("Draft", title.getText().toString());
    // The graph keeps its recorded 90 and reports a Y maximum of 360 after recreate.
    double[] history = ((Graph) slot(1).getControlView()).saveState().getDoubleArray("y");
    assertEquals(90.0, history[0], 1e-9);
    assertEquals(360.0, ((Graph) slot(1).getControlView()).getYMaximum(), 0);
  }

  @Test
  public void addServerFieldsSurviveARotation() {
    openBoard(0);
    tapPlus(0);
    // Row 2 of the server list opens the add web service pane. Its URL and port fields are filled
    // but not submitted.
    clickRow(R.id.demo_server_list, 2);
    ((EditText) view(R.id.edit_webservice_url)).setText("plant-server");
    ((EditText) view(R.id.edit_server_port)).setText("9090");

    recreate();
    // Recreate returns to the same screen and pane, with the typed text intact.
    assertEquals(Model.ScreenType.SelectVariable, model().getScreenType());
    assertEquals(Pane.AddWebService, model().getCurrentSelectVariablePane());
    assertEquals("plant-server", ((EditText) view(R.id.edit_webservice_url)).getText().toString());
    assertEquals("9090", ((EditText) view(R.id.edit_server_port)).getText().toString());
  }
}
