/*
 * Covers the first launch on a tablet: the licence screen with its checkbox-gated accept button
 * and its cancel, the layout choice with its help and back behaviour, and the board a chosen
 * layout opens. Files in the app's storage show whether the licence was accepted: they exist after
 * acceptance and the marker is absent after cancel.
 */
package com.ni.labview.SharedVariableViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;

import java.io.File;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
  @Test
  public void licenceMustBeAcceptedBeforeTheLayoutChoice() {
    start();
    View licence = view(R.id.license);
    assertEquals(View.VISIBLE, licence.getVisibility());
    assertTrue(((TextView) view(R.id.terms)).getText().toString().contains("LICENSE AGREEMENT"));
    // Accept stays disabled until the checkbox is ticked, and a second tap on the box disables it
    // again.
    assertFalse(view(R.id.accept).isEnabled());

    click(R.id.checkbox);
    assertTrue(view(R.id.accept).isEnabled());
    click(R.id.checkbox);
    assertFalse(view(R.id.accept).isEnabled());

    acceptLicence();
    assertEquals(View.GONE, licence.getVisibility());
    // Accepting writes a launchedOnce file in the files directory and the Model's licence
    // agreement file, then shows the layout choice.
    assertTrue(new File(activity.getFilesDir(), "launchedOnce").exists());
    assertTrue(Model.buildModel().getLicenseAgreementPath().exists());
    assertEquals(View.VISIBLE, view(R.id.layouttemplate4).getVisibility());
  }

  @Test
  public void cancelOnTheLicenceEndsTheApp() {
    start();
    click(R.id.cancel);
    assertTrue(activity.isFinishing());
    assertFalse(new File(activity.getFilesDir(), "launchedOnce").exists());
  }

  @Test
  public void layoutChoiceHasHelpAndBackEndsTheAppWhenThereAreNoBoards() {
    start();
    acceptLicence();
    click(R.id.help);
    assertEquals(View.VISIBLE, view(R.id.layoutHelp).getVisibility());
    // With no board made yet, back from the layout choice finishes the activity.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void chosenLayoutOpensAnUntitledBoardWithItsSlots() {
    openBoard(2);
    Model model = Model.buildModel();
    assertEquals(Model.ScreenType.WidgetBoard, model.getScreenType());
    assertEquals("Untitled", ((TextView) WidgetBoard.findViewById(R.id.widget_layout_title)).getText().toString());
    // Layout 2 shows slots 0, 1, 3 and 4 and hides 2 and 5.
    int[] expected = {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE};
    for (int i = 0; i < 6; i++) {
      assertEquals("slot " + i, expected[i], WidgetBoard.findViewById(WidgetBoard.layouts[i]).getVisibility());
    }
  }
}
