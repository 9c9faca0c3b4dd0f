/*
 * Checks how screen size and orientation change the flow. A phone goes straight from the licence
 * to a layout 0 board. A portrait tablet keeps its widgets through a stop and restart, a full
 * destroy and new start, and a switch to landscape.
 */
package com.ni.labview.SharedVariableViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ni.labview.SharedVariableViewer.controls.Gauge;
import com.ni.labview.SharedVariableViewer.controls.NumericControl;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.views.VariableView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class ScreenSizeTest extends AppTestBase {
  @Test
  @Config(qualifiers = "normal-port")
  public void phoneSkipsTheLayoutChoiceOnceTheLicenceIsAccepted() {
    start();
    acceptLicence();
    assertEquals(Model.ScreenType.WidgetBoard, model().getScreenType());
    assertEquals(1, model().getNumberOfBoards());
    assertEquals(0, model().getCurrentWidgetPage().getLayout());
    // On a phone the board uses layout 0, where slot 1 is not shown.
    assertEquals(false, slot(1).isShown());
  }

  @Test
  @Config(qualifiers = "xlarge-port")
  public void portraitBoardArrangesTheSlotsInColumnsAndKeepsWidgetsThroughRotation() {
    openBoard(2);
    boolean[] expected = {true, true, false, true, true, false};
    for (int i = 0; i < 6; i++) {
      assertEquals("slot " + i, expected[i], slot(i).isShown());
    }
    tapPlus(1);
    pickDemoVariable(R.id.gauge, 0, 2);
    tapPlus(3);
    pickDemoVariable(R.id.numeric, 0, 2);
    // After the stop and restart, a + tap in slot 0 followed by cancel returns to the same board
    // with the gauge still in slot 1.
    controller.pause().stop().restart().start().resume();
    tapPlus(0);
    click(R.id.cancel_select_server);
    assertTrue(slot(1).getControlView() instanceof Gauge);

    controller.pause().stop().destroy();
    start();
    assertTrue(slot(1).getControlView() instanceof Gauge);
    assertTrue(slot(3).getControlView() instanceof NumericControl);

    RuntimeEnvironment.setQualifiers("+land");
    controller.recreate();
    activity = controller.get();
    idle();
    // In landscape the placed widgets show in other slots: the gauge placed in slot 1 is now in
    // slot 3, and the numeric from slot 3 is in slot 1.
    assertTrue(slot(3).getControlView() instanceof Gauge);
    assertTrue(slot(1).getControlView() instanceof NumericControl);
  }
}
