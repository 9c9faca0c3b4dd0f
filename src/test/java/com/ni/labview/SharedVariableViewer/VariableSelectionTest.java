/*
 * UI tests that open a widget board, tap a slot's plus and drive the variable selection panes.
 * They check results through model() state, views and dialogs, reading the dialogs with
 * Robolectric's ShadowDialog. ShadowVariableManager answers the shared variable servers from its
 * line-based data file, and TimeServer answers the web service server over HTTP, so the hosts,
 * folders and names in the assertions come from those two sources. Most tests follow one order:
 * openBoard, tapPlus, pick or add a server, wait for the pane, then browse rows and check lists
 * and recents. Two tests skip the screens and feed XML straight to the parsers.
 */
package com.ni.labview.SharedVariableViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.controllers.SelectVariableScreenController.Pane;
import com.ni.labview.SharedVariableViewer.controls.Gauge;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.views.VariableView;
import com.ni.labview.SharedVariableViewer.webservices.ResponseParser;
import com.ni.labview.SharedVariableViewer.webservices.WebServiceDescription;
import com.ni.labview.SharedVariableViewer.webservices.WebServiceHttpBroker;
import com.ni.labview.SharedVariableViewer.webservices.WebServiceListingParser;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.robolectric.shadows.ShadowDialog;

public class VariableSelectionTest extends AppTestBase {
  /**
   * Picks the demo server list row that opens a server form, types the host into that form's field
   * and presses its connect button; callers pair row 1 with the shared variable field and row 2
   * with the web service field.
   */
  private void addServer(int demoRow, int fieldId, String host, int connectId) {
    clickRow(R.id.demo_server_list, demoRow);
    ((EditText) view(fieldId)).setText(host);
    click(connectId);
  }

  private void waitForPane(Pane pane) {
    // The second condition ends the wait when a failed connection leaves the selection screen,
    // instead of leaving it on a pane that never appears.
    waitFor(() -> model().getCurrentSelectVariablePane() == pane || model().getScreenType() != Model.ScreenType.SelectVariable);
  }

  @Test
  public void demoVariablePlacedAsGaugeFillsTheSlotWithItsName() {
    openBoard(3);
    tapPlus(1);
    pickDemoVariable(R.id.gauge, 0, 2);
    assertEquals(Model.ScreenType.WidgetBoard, model().getScreenType());
    // The slot checked is layouts[1], matching tapPlus(1); its control must be a Gauge labelled
    // with the demo variable's display name.
    VariableView slot = (VariableView) WidgetBoard.findViewById(WidgetBoard.layouts[1]);
    assertTrue(slot.getControlView() instanceof Gauge);
    assertEquals("Compass heading", ((TextView) slot.findViewById(R.id.variable_label)).getText().toString());
  }

  @Test
  public void backAndCancelWalkBackThroughThePanes() {
    openBoard(0);
    tapPlus(0);
    clickRow(R.id.demo_server_list, 0);
    clickRow(R.id.variable_list, 1);
    // Row 1 of the demo folders is Time Server, whose seven time parts are listed.
    assertEquals(7, rows(R.id.variable_list).size());
    activity.onBackPressed();
    idle();
    // One back press goes up from the Time Server entries to the two demo folders; a second goes
    // back to the server pane.
    assertEquals(Arrays.asList("Device Sensors", "Time Server"), rows(R.id.variable_list));
    activity.onBackPressed();
    idle();
    assertEquals(Pane.SelectServer, model().getCurrentSelectVariablePane());
    clickRow(R.id.demo_server_list, 0);
    // Cancel from the variable pane returns to the board with nothing placed.
    click(R.id.cancel_select_variable);
    assertEquals(Model.ScreenType.WidgetBoard, model().getScreenType());
  }

  @Test
  public void sensorEntriesShowOnlyWhereTheDeviceHasTheSensor() {
    // Only a gyroscope is given to the device, set before the board opens, so Device Sensors lists
    // that one entry while the Time Server folder, which needs no sensor, still lists all seven
    // parts.
    sensors = new int[] {Sensor.TYPE_GYROSCOPE};
    openBoard(0);
    tapPlus(0);
    clickRow(R.id.demo_server_list, 0);
    clickRow(R.id.variable_list, 0);
    assertEquals(Collections.singletonList("Gyroscope"), rows(R.id.variable_list));
    activity.onBackPressed();
    idle();
    clickRow(R.id.variable_list, 1);
    assertEquals(Arrays.asList("Year", "Month", "Day", "Hour", "Minute", "Second", "Fractional Second"), rows(R.id.variable_list));
  }

  @Test
  public void addedSharedVariableServerJoinsTheRecentsAndShowsItsFolders() {
    openBoard(0);
    tapPlus(0);
    addServer(1, R.id.edit_sharedvariable_url, "localhost", R.id.connect_sharedvariable_button);
    // The progress dialog is read right after connect and before waitForPane, so it is the one
    // shown while the server is searched.
    assertEquals("Searching...", org.robolectric.Shadows.shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    waitForPane(Pane.SelectVariable);
    assertEquals(Arrays.asList("Process", "Counters", "Status"), rows(R.id.variable_list));
    // Recent shared variable hosts are kept in the \\host form; the expected value is two
    // backslashes followed by localhost.
    assertEquals(Collections.singletonList("\\\\localhost"), model().getRecentSharedVariableConnections());
    clickRow(R.id.variable_list, 0);
    // The Process folder's four variables come from the shared variable data file, in the file's
    // order.
    assertEquals(Arrays.asList("Temperature", "Pressure", "Pump running", "Tank"), rows(R.id.variable_list));
    activity.onBackPressed();
    idle();
    activity.onBackPressed();
    idle();
    // Two back presses lead from the Process contents to the host's folders and then to the server
    // pane, where cancelling shows the recent list.
    view(R.id.cancel_select_server).performClick();
    assertEquals(View.VISIBLE, view(R.id.recent_sv_list).getVisibility());
    idle();
    tapPlus(0);
    clickRow(R.id.demo_server_list, 1);
    assertEquals(View.VISIBLE, view(R.id.edit_sharedvariable_url).getVisibility());
    // Coming back to the shared variable form after a successful connect shows an empty URL field,
    // not the last host.
    assertEquals("", ((EditText) view(R.id.edit_sharedvariable_url)).getText().toString());
  }

  @Test
  public void hostThatDoesNotAnswerGivesTheConnectionErrorAndIsNotKept() {
    openBoard(0);
    tapPlus(0);
    addServer(1, R.id.edit_sharedvariable_url, "nohost", R.id.connect_sharedvariable_button);
    // A host with no entries in the shared variable data gets a NETWORK error from
    // ShadowVariableManager; the wait is for the board rather than a pane because the failed
    // connection leaves the selection screen.
    waitFor(() -> model().getScreenType() == Model.ScreenType.WidgetBoard);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Connection Error", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
    // The failed host must not be added to the recent connections.
    assertTrue(model().getRecentSharedVariableConnections().isEmpty());
  }

  @Test
  public void webServiceServerIsBrowsedDownToItsTerminals() throws Exception {
    // TimeServer listens on ports 80 and 8080 of the loopback address and starts once per process,
    // so calling it again in another test does nothing.
    TimeServer.start();
    openBoard(0);
    tapPlus(0);
    addServer(2, R.id.edit_webservice_url, "localhost", R.id.connect_added_webservice_button);
    waitForPane(Pane.SelectVariable);
    // The recent entry is stored as a full URL with port 8080 and a trailing slash, though only
    // localhost was typed.
    assertEquals(Collections.singletonList("http://localhost:8080/"), model().getRecentWebServiceConnections());
    // Browsing goes service, then web method, then terminals: ts-1.0/TimeServer, /currentTime,
    // then the seven outputs TimeServer describes, six Quad ones plus fractional second.
    assertEquals(Collections.singletonList("ts-1.0/TimeServer"), rows(R.id.variable_list));
    clickRow(R.id.variable_list, 0);
    assertEquals(Collections.singletonList("/currentTime"), rows(R.id.variable_list));
    clickRow(R.id.variable_list, 0);
    ListView list = (ListView) view(R.id.variable_list);
    assertEquals(Arrays.asList("year", "month", "day", "hour", "minute", "second", "fractional second"), rows(R.id.variable_list));
    assertEquals(7, list.getAdapter().getCount());

    // TimeServer answers any path it does not serve with 404, so a description fetched for the
    // unserved none service has no web methods and is expected to carry the NotLVService error.
    WebServiceDescription foreign = new WebServiceDescription("none", "http://localhost:8080/none");
    assertTrue(foreign.getWebMethods().isEmpty());
    assertEquals(WebServiceHttpBroker.Error.NotLVService, foreign.getError());
  }

  @Test
  public void indentedBrowseListsAndNamesSplitAroundAnEntityAreReadWhole() throws Exception {
    start();
    // Whitespace and line breaks between the elements must neither end up in names nor break the
    // list; the one variable must come back named Level.
    model().setVariableList("\\\\plant", "<VariableItemCollection>\n  <VariableItem protocol=\"psp\" type=\"float64\">\n"
        + "    <VariableItemName>Level</VariableItemName>\n    <VariableItemURL>\\\\plant\\Level</VariableItemURL>\n"
        + "  </VariableItem>\n</VariableItemCollection>");
    assertEquals("Level", model().getVariableList("\\\\plant").getVariableAt(0).getName());

    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    ResponseParser response = new ResponseParser();
    // A SAX parser may hand an element's text to characters() in several pieces around an entity
    // such as &amp;, so the parser must join the pieces to read in & out whole.
    factory.newSAXParser().parse(new InputSource(new StringReader(
        "<Response><Terminal><Name>in &amp; out</Name><Value>1</Value></Terminal></Response>")), response);
    assertEquals("in & out", response.getResponseData().getTerminals().get(0).getName());
    WebServiceListingParser listing = new WebServiceListingParser();
    // The same holds for web service names in the listing: A&amp;B must read as A&B.
    factory.newSAXParser().parse(new InputSource(new StringReader("<Services><Service><WSName>A&amp;B</WSName></Service></Services>")), listing);
    assertEquals(Collections.singletonList("A&B"), listing.getWebServiceNames());
  }

  @Test
  public void refreshFetchesTheListAgain() throws Exception {
    // The shared variable data is copied to a temp file so lines can be appended without changing
    // stubs/shared-variables.txt; the system property points ShadowVariableManager's
    // readServerData at the copy.
    File data = File.createTempFile("shared-variables", ".txt");
    Files.copy(Paths.get("stubs/shared-variables.txt"), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    String original = System.getProperty("sharedVariableServer.data");
    System.setProperty("sharedVariableServer.data", data.getPath());
    try {
      openBoard(0);
      tapPlus(0);
      addServer(1, R.id.edit_sharedvariable_url, "localhost", R.id.connect_sharedvariable_button);
      waitForPane(Pane.SelectVariable);
      clickRow(R.id.variable_list, 2);
      // Row 2 is the Status folder, which holds only Message in the copied data.
      assertEquals(Collections.singletonList("Message"), rows(R.id.variable_list));
      // The appended line keeps the file's "path = type value" form; readServerData rereads the
      // file on each browse and keeps file order, so Alarm shows after Message.
      Files.write(data.toPath(), "\\\\localhost\\Status\\Alarm = boolean false\n".getBytes(), StandardOpenOption.APPEND);
      click(R.id.refresh_list);
      // Refresh must browse again rather than reuse the list fetched when Status was opened.
      assertEquals(Arrays.asList("Message", "Alarm"), rows(R.id.variable_list));
    } finally {
      // The property is set back to the value read at the start, so later tests read the file it
      // named.
      System.setProperty("sharedVariableServer.data", original);
    }
  }

  @Test
  public void checkedRecentServersAreDeletedAfterConfirming() {
    openBoard(0);
    tapPlus(0);
    addServer(1, R.id.edit_sharedvariable_url, "localhost", R.id.connect_sharedvariable_button);
    waitForPane(Pane.SelectVariable);
    activity.onBackPressed();
    idle();
    assertEquals(Pane.SelectServer, model().getCurrentSelectVariablePane());
    click(R.id.edit_server_list);
    // Pressing edit changes the button's label to Done.
    assertEquals("Done", ((TextView) view(R.id.edit_server_list)).getText().toString());
    // Before any row is checked, delete must not be both enabled and backed by a checked row.
    assertFalse(view(R.id.delete_selected).isEnabled() && ((ListView) view(R.id.recent_sv_list)).getCheckedItemCount() > 0);
    clickRow(R.id.recent_sv_list, 0);
    // Checking the first recent host enables delete.
    assertTrue(view(R.id.delete_selected).isEnabled());
    click(R.id.delete_selected);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The host leaves the recents once the confirmation dialog's positive button is pressed and
    // idle() has run.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(model().getRecentSharedVariableConnections().isEmpty());
  }
}
