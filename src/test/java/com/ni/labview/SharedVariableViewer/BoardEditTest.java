/*
 * Drives the widget board's editing features through the real activity on a landscape tablet:
 * adding, numbering, capping and deleting pages, renaming a page, switching layouts, help
 * callouts, control settings and emptying slots. Each test opens a board from the layout choice
 * and acts through clicks, pager moves, dialog buttons and context-menu items. It calls idle after
 * each step so posted work runs, then checks both the views on screen and the shared Model. The
 * private helpers wrap the recurring steps, such as adding a page with a chosen template or
 * confirming a dialog.
 */
package com.ni.labview.SharedVariableViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ni.labview.SharedVariableViewer.controllers.SelectVariableScreenController.Pane;
import com.ni.labview.SharedVariableViewer.controls.Gauge;
import com.ni.labview.SharedVariableViewer.controls.Graph;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.utils.HelpInfo;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.VariableView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class BoardEditTest extends AppTestBase {
  /**
   * Reads the title of the page on screen through the static WidgetBoard lookup, not through the
   * activity's own findViewById.
   */
  private String title() {
    return ((TextView) WidgetBoard.findViewById(R.id.widget_layout_title)).getText().toString();
  }

  /**
   * The pager's position text, in the form "k of n" with k counted from 1, so item 0 of three
   * pages reads "1 of 3".
   */
  private String indicator() {
    return ((TextView) view(R.id.scroll_indicator)).getText().toString();
  }

  /**
   * Adds a page with the template at index 0..3. The add button first leads to the layout choice,
   * so the second click picks the layout for the new page.
   */
  private void addPage(int template) {
    click(R.id.add_page);
    click(new int[] {R.id.layouttemplate1, R.id.layouttemplate2, R.id.layouttemplate3, R.id.layouttemplate4}[template]);
  }

  /**
   * Presses a button of the latest AlertDialog, such as DialogInterface.BUTTON_POSITIVE, then lets
   * the looper run so the button's action takes effect before the next check.
   */
  private void answer(int button) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    idle();
  }

  /**
   * Deletes the current page, confirming the dialog that the delete button opens.
   */
  private void deletePage() {
    click(R.id.delete_page);
    answer(DialogInterface.BUTTON_POSITIVE);
  }

  @Test
  public void addedPagesAreNumberedAndSwipingShowsKOfN() {
    openBoard(0);
    assertEquals("1 of 1", indicator());
    click(R.id.add_page);
    assertEquals(Model.ScreenType.SelectLayout, model().getScreenType());
    click(R.id.layouttemplate2);
    // Pages made without a name are numbered: the second is Untitled2 and the third Untitled3,
    // while the first stays plain Untitled.
    assertEquals("Untitled2", title());
    addPage(0);
    assertEquals("Untitled3", title());
    assertEquals("3 of 3", indicator());
    ((ViewPager) view(R.id.board_switcher)).setCurrentItem(0);
    idle();
    // After the pager jumps to item 0, both the indicator and the title follow the selected page,
    // not the last one added.
    assertEquals("1 of 3", indicator());
    assertEquals("Untitled", title());
  }

  @Test
  public void twentyFirstPageIsRefusedWithADialog() {
    openBoard(0);
    // Nineteen more pages on top of the first reach the limit of 20.
    for (int i = 1; i < 20; i++) {
      addPage(0);
    }
    assertEquals("20 of 20", indicator());
    // The twenty-first add is refused: the screen stays on the board instead of moving to the
    // layout choice, a dialog states the limit, and the count stays 20.
    click(R.id.add_page);
    assertEquals(Model.ScreenType.WidgetBoard, model().getScreenType());
    assertEquals("You cannot add more than 20 pages.",
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    assertEquals(20, model().getNumberOfBoards());
  }

  @Test
  public void deletingAPageShowsThePreviousOneAndTheLastLeadsToTheLayoutChoice() {
    openBoard(0);
    addPage(0);
    addPage(0);
    // Cancelling the delete dialog keeps all three pages.
    click(R.id.delete_page);
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(3, model().getNumberOfBoards());

    ((ViewPager) view(R.id.board_switcher)).setCurrentItem(1);
    idle();
    // Deleting page index 1 of 3 moves the pager back to index 0, the page before it, leaving "1
    // of 2".
    deletePage();
    assertEquals("1 of 2", indicator());
    assertEquals(0, ((ViewPager) view(R.id.board_switcher)).getCurrentItem());
    assertEquals("Untitled", title());

    ((ViewPager) view(R.id.board_switcher)).setCurrentItem(1);
    idle();
    // With two pages left, deleting the second shows the first again. Deleting the sole remaining
    // page leaves no board, so the app returns to the layout choice.
    deletePage();
    assertEquals("1 of 1", indicator());
    assertEquals("Untitled", title());
    deletePage();
    assertEquals(Model.ScreenType.SelectLayout, model().getScreenType());
  }

  @Test
  public void renamedTitleIsCommittedByEnterOrATapElsewhere() {
    openBoard(0);
    // A tap on the title swaps it for an edit field. Enter commits the text to both the title view
    // and the current page in the Model, and hides the field.
    WidgetBoard.findViewById(R.id.widget_layout_title).performClick();
    idle();
    EditText edit = (EditText) WidgetBoard.findViewById(R.id.edit_widget_layout_title);
    assertEquals(View.VISIBLE, edit.getVisibility());
    edit.setText("Tank farm");
    edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    idle();
    assertEquals(View.GONE, edit.getVisibility());
    assertEquals("Tank farm", title());
    assertEquals("Tank farm", model().getCurrentWidgetPage().getName());

    // No Enter this time: the click on help, elsewhere on the screen, must commit the pending text
    // as well.
    WidgetBoard.findViewById(R.id.widget_layout_title).performClick();
    edit.setText("Boiler");
    click(R.id.help);
    assertEquals("Boiler", title());
  }

  @Test
  public void changingToASmallerLayoutAsksBeforeDroppingWidgets() {
    // Layout 3 must show slot 5 for tapPlus(5) to work, so it can hold a widget that layout 0 has
    // no room for.
    openBoard(3);
    tapPlus(0);
    // Opens the first demo folder, picks its third row and shows that variable as a numeric
    // control.
    pickDemoVariable(R.id.numeric, 0, 2);
    tapPlus(5);
    pickDemoVariable(R.id.numeric, 0, 2);
    // The layout change goes straight to the context-menu handler. Shrinking to layout 0 would
    // drop the widget in slot 5, so a dialog asks first, and Cancel leaves layout 3 in place.
    activity.onContextItemSelected(new RoboMenuItem(R.id.layouttemplate1));
    idle();
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(3, model().getCurrentWidgetPage().getLayout());

    activity.onContextItemSelected(new RoboMenuItem(R.id.layouttemplate1));
    idle();
    // Confirming keeps the widget in slot 0, marks slot 5 empty with control type -1 and hides
    // slot 1.
    answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(0, model().getCurrentWidgetPage().getLayout());
    assertEquals(R.id.numeric, model().getCurrentWidgetPage().getWidgets()[0].getControlType());
    assertEquals(-1, model().getCurrentWidgetPage().getWidgets()[5].getControlType());
    assertEquals(View.GONE, slot(1).getVisibility());

    // No dialog is answered here: growing to layout 1 applies at once and shows slot 1 again.
    activity.onContextItemSelected(new RoboMenuItem(R.id.layouttemplate2));
    idle();
    assertEquals(1, model().getCurrentWidgetPage().getLayout());
    assertEquals(View.VISIBLE, slot(1).getVisibility());
  }

  @Test
  public void layoutMenuListsTheTemplatesTheDeviceOffers() {
    openBoard(0);
    // Builds the menu the change-layout button opens. All four templates are offered on this
    // tablet, the fourth included.
    com.android.internal.view.menu.ContextMenuBuilder builder = new com.android.internal.view.menu.ContextMenuBuilder(activity);
    activity.onCreateContextMenu(builder, view(R.id.change_layout_button), null);
    assertEquals(4, builder.size());
    assertTrue(builder.findItem(R.id.layouttemplate4).isVisible());
  }

  @Test
  public void helpShowsTheCalloutsOfTheModeAndATapDismisses() {
    openBoard(0);
    tapPlus(0);
    pickDemoVariable(R.id.numeric, 0, 2);
    click(R.id.help);
    View help = view(R.id.editModeHelp);
    assertEquals(View.VISIBLE, help.getVisibility());
    // After one widget is placed in layout 0, the callout at index 3 of editModeHelpInfo, read by
    // reflection, is expected hidden because the page is full.
    HelpInfo boardAreaHint = ((HelpInfo[]) ReflectionHelpers.getStaticField(WidgetBoard.class, "editModeHelpInfo"))[3];
    assertFalse("the page is full", boardAreaHint.visible);
    // A down and an up on the help overlay dismiss it.
    help.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
    help.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    idle();
    assertFalse(help.isShown());

    // Run mode has its own help overlay, separate from the edit-mode one.
    click(R.id.run);
    click(R.id.help);
    assertTrue(view(R.id.runModeHelp).isShown());
  }

  @Test
  public void gaugeSettingsFlipOpenAndDoneAppliesThem() {
    openBoard(0);
    // Placing a gauge from the localhost server flips the card to its settings at once, before any
    // Done.
    placeSharedVariable(0, R.id.gauge, 0, 0);
    VariableView card = slot(0);
    Gauge gauge = (Gauge) card.getControlView();
    View settings = card.findViewById(R.id.control_configuration);
    assertEquals(View.VISIBLE, settings.getVisibility());

    EditText max = (EditText) card.findViewById(R.id.gauge_maximum);
    EditText min = (EditText) card.findViewById(R.id.gauge_minimum);
    // Maximum accepts scientific notation but keeps its old text when the new one is not a number:
    // setting "4e1x" leaves "4e1".
    max.setText("4e1");
    min.setText("10");
    max.setText("4e1x");
    assertEquals("4e1", max.getText().toString());
    // Done applies the values: 4e1 parses to 40, which is stored in the widget's properties as
    // "40.0" under the max tag, and the card flips back to the gauge.
    card.findViewById(R.id.submit_config).performClick();
    idle();
    assertEquals(View.GONE, settings.getVisibility());
    assertEquals(View.VISIBLE, gauge.getVisibility());
    assertEquals(10.0, gauge.getMinimum(), 1e-9);
    assertEquals(40.0, gauge.getMaximum(), 1e-9);
    assertEquals("40.0", model().getCurrentWidgetPage().getWidgets()[0].getProperties().get("kControlSettingsDictionary_maxTag"));

    // The configure button reopens the settings. The keyboard's Done action on a field applies
    // them just as the Done button does.
    card.findViewById(R.id.configure_variable_button).performClick();
    idle();
    assertEquals(View.VISIBLE, settings.getVisibility());
    min.setText("20");
    min.onEditorAction(EditorInfo.IME_ACTION_DONE);
    idle();
    assertEquals(View.GONE, settings.getVisibility());
    assertEquals(20.0, gauge.getMinimum(), 1e-9);
  }

  @Test
  public void graphSettingsSwitchAutoscaleAndLimits() {
    openBoard(0);
    placeSharedVariable(0, R.id.graph, 0, 0);
    VariableView card = slot(0);
    Graph graph = (Graph) card.getControlView();
    // A new graph starts with Y autoscale on. The toggle changes the graph at once, before Done is
    // pressed.
    assertTrue(graph.getYAutoscale());
    ToggleButton autoscale = (ToggleButton) card.findViewById(R.id.graph_y_autoscale);
    autoscale.performClick();
    assertFalse(graph.getYAutoscale());
    ((EditText) card.findViewById(R.id.graph_y_maximum)).setText("50");
    ((EditText) card.findViewById(R.id.graph_y_minimum)).setText("-5");
    card.findViewById(R.id.submit_config).performClick();
    idle();
    assertEquals(50.0, graph.getYMaximum(), 1e-9);
    assertEquals(-5.0, graph.getYMinimum(), 1e-9);
    Widget widget = model().getCurrentWidgetPage().getWidgets()[0];
    // The autoscale choice is saved in the widget's properties as the string "false".
    assertEquals("false", widget.getProperties().get("kControlSettingsDictionary_autoScaleTag"));
  }

  @Test
  public void deleteEmptiesTheSlotAndATapOnAControlOpensTheControlPicker() {
    // Layout 2 shows slots 0, 1, 3 and 4.
    openBoard(2);
    tapPlus(0);
    pickDemoVariable(R.id.numeric, 0, 2);
    tapPlus(1);
    pickDemoVariable(R.id.gauge, 0, 2);
    // Deleting the gauge in slot 1 marks it empty (-1) in the Model and brings back the + button.
    slot(1).findViewById(R.id.delete_variable_button).performClick();
    idle();
    assertEquals(-1, model().getCurrentWidgetPage().getWidgets()[1].getControlType());
    assertEquals(View.VISIBLE, slot(1).findViewById(R.id.add_variable_button).getVisibility());

    View control = slot(0).getControlView();
    // In edit mode, a tap on a placed control opens the variable screen straight at the control
    // picker, and choosing gauge replaces the numeric in slot 0.
    control.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
    control.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
    idle();
    assertEquals(Model.ScreenType.SelectVariable, model().getScreenType());
    assertEquals(Pane.SelectControl, model().getCurrentSelectVariablePane());
    click(R.id.gauge);
    assertTrue(slot(0).getControlView() instanceof Gauge);
    assertNotNull(slot(0).getControlView());
  }
}
