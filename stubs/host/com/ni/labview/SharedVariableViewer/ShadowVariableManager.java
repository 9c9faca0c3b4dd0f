// Stand-in for the closed native libraries behind VariableManager (libVariableManagerConv and
// libVariableManager). Robolectric, the Android host here, runs these methods in place of the
// native ones and skips the System.loadLibrary calls. It browses and reads three sources:
// - demo: the device's sensors, through the activity's SensorManager;
// - web service: through WebServiceHttpBroker, polled while subscribed;
// - shared variables (\\host\...): a plain stand-in of a shared variable server whose hosts,
//   folders and variables are lines of a data file (stubs/shared-variables.txt, or the file the
//   system property sharedVariableServer.data names).
package com.ni.labview.SharedVariableViewer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ni.labview.SharedVariableViewer.webservices.WebMethodTerminalRequest;
import com.ni.labview.SharedVariableViewer.webservices.WebServiceBrowseItem;
import com.ni.labview.SharedVariableViewer.webservices.WebServiceBrowseResult;
import com.ni.labview.SharedVariableViewer.webservices.WebServiceHttpBroker;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = VariableManager.class, isInAndroidSdk = false)
public class ShadowVariableManager {
  static final int NO_ERROR = 0, NETWORK = 3, INVALID_BROWSE_FOLDER = 6, MALFORMED = 9;
  static final int DEMO = 0, WEB_SERVICE = 1, PSP = 2;
  static final int CONNECTED = 1, DISCONNECTED = 3;
  static final int BOOLEAN = 0, INT8 = 1, UINT8 = 2, INT16 = 3, UINT16 = 4, INT32 = 5, UINT32 = 6,
      INT64 = 7, UINT64 = 8, FLOAT32 = 10, STRING = 11;
  static final List<String> TYPE_NAMES = Arrays.asList("boolean", "int8", "uint8", "int16", "uint16",
      "int32", "uint32", "int64", "uint64", "float64", "float32", "string");
  static final long POLL_MS = 1000, REQUEST_TIMEOUT_MS = 5000;

  /** The VariableManager of the latest call: values go back through it. */
  private static volatile VariableManager current;
  private static final Map<Integer, Subscription> subscriptions = new ConcurrentHashMap<>();
  private static ScheduledExecutorService poller;
  private static SensorManager sensors;
  private static final Map<String, Double> sensorValues = new ConcurrentHashMap<>();

  @RealObject private VariableManager self;

  private static final class Subscription {
    final int protocol;
    final String path;
    final int type;
    ScheduledFuture<?> poll;

    Subscription(int protocol, String path, int type) {
      this.protocol = protocol;
      this.path = path;
      this.type = type;
    }
  }

  /**
   * Init_native only records the manager that later values go back through and reports NO_ERROR;
   * no native library is loaded or connected here.
   */
  @Implementation
  protected int Init_native() {
    current = self;
    return NO_ERROR;
  }

  @Implementation
  protected int Uninit_native() {
    current = self;
    for (Integer handle : new ArrayList<>(subscriptions.keySet())) {
      Unsubscribe_native(handle);
    }
    return NO_ERROR;
  }

  @Implementation
  protected int Subscribe_native(int protocol, String urlPath, int type, int handle) {
    current = self;
    Subscription sub = new Subscription(protocol, urlPath, type);
    Subscription old = subscriptions.put(handle, sub);
    if (old != null && old.poll != null) {
      old.poll.cancel(false);
    }
    // Only web service subscriptions are polled, every POLL_MS on a daemon pool thread. Demo and
    // shared variable subscriptions are read once here, and afterwards only on
    // RequestUpdate_native or, for demo, on each sensor event.
    if (protocol == WEB_SERVICE) {
      sub.poll = poller().scheduleWithFixedDelay(() -> read(handle, sub), 0, POLL_MS, TimeUnit.MILLISECONDS);
    } else {
      if (protocol == DEMO) {
        listenToSensors();
      }
      read(handle, sub);
    }
    return NO_ERROR;
  }

  @Implementation
  protected int Unsubscribe_native(int handle) {
    current = self;
    Subscription sub = subscriptions.remove(handle);
    if (sub != null && sub.poll != null) {
      sub.poll.cancel(false);
    }
    boolean demoLeft = subscriptions.values().stream().anyMatch(s -> s.protocol == DEMO);
    if (!demoLeft && sensors != null) {
      sensors.unregisterListener(SENSOR_LISTENER);
      sensors = null;
      sensorValues.clear();
    }
    return NO_ERROR;
  }

  @Implementation
  protected int RequestUpdate_native(int handle) {
    current = self;
    Subscription sub = subscriptions.get(handle);
    if (sub != null) {
      if (sub.protocol == WEB_SERVICE) {
        poller().execute(() -> read(handle, sub));
      } else {
        read(handle, sub);
      }
    }
    return NO_ERROR;
  }

  @Implementation
  protected int GetVariableList_native(String url) {
    current = self;
    StringBuilder xml = new StringBuilder();
    int error;
    if (url.startsWith("http://") || url.startsWith("https://")) {
      error = browseWebService(url, xml);
    } else if (url.startsWith("\\\\")) {
      error = browseSharedVariables(url, xml);
    } else {
      // A URL that is neither http(s) nor \\host gets an empty list and NETWORK without any
      // connection being tried.
      xml.append("<VariableItemCollection/>");
      error = NETWORK;
    }
    self.setCurrentVariableList(xml.toString());
    return error;
  }

  private static int browseWebService(String url, StringBuilder xml) {
    WebServiceBrowseResult result;
    try {
      result = WebServiceHttpBroker.getWebServiceBrowseResult(url);
    } catch (RuntimeException e) {
      xml.append("<VariableItemCollection/>");
      return MALFORMED;
    }
    xml.append("<VariableItemCollection protocol=\"webservice\">");
    for (WebServiceBrowseItem item : result.getItems()) {
      if (item.getIsVariable()) {
        variableXml(xml, "webservice", TYPE_NAMES.get(item.getType()), item.getName(), item.getUrl());
      } else {
        folderXml(xml, "webservice", item.getName(), item.getUrl());
      }
    }
    xml.append("</VariableItemCollection>");
    return result.getError();
  }

  private static int browseSharedVariables(String url, StringBuilder xml) {
    String folder = url.endsWith("\\") ? url.substring(0, url.length() - 1) : url;
    String host = hostOf(folder);
    Map<String, String> entries = readServerData();
    boolean hostKnown = false;
    Map<String, String> children = new LinkedHashMap<>();
    for (Map.Entry<String, String> entry : entries.entrySet()) {
      String path = entry.getKey();
      hostKnown |= hostOf(path).equalsIgnoreCase(host);
      if (path.regionMatches(true, 0, folder + "\\", 0, folder.length() + 1)) {
        String rest = path.substring(folder.length() + 1);
        int slash = rest.indexOf('\\');
        String name = slash < 0 ? rest : rest.substring(0, slash);
        children.putIfAbsent(name, slash < 0 ? entry.getValue() : null);
      }
    }
    xml.append("<VariableItemCollection protocol=\"psp\">");
    for (Map.Entry<String, String> child : children.entrySet()) {
      String childUrl = folder + "\\" + child.getKey();
      if (child.getValue() == null) {
        folderXml(xml, "psp", child.getKey(), childUrl);
      } else {
        variableXml(xml, "psp", child.getValue().split(" ", 2)[0], child.getKey(), childUrl);
      }
    }
    xml.append("</VariableItemCollection>");
    if (!hostKnown) {
      return NETWORK;
    }
    return children.isEmpty() && !folder.equalsIgnoreCase(host) ? INVALID_BROWSE_FOLDER : NO_ERROR;
  }

  /** "\\host\folder" gives "\\host". */
  private static String hostOf(String path) {
    int slash = path.indexOf('\\', 2);
    return slash < 0 ? path : path.substring(0, slash);
  }

  private static void folderXml(StringBuilder xml, String protocol, String name, String url) {
    xml.append("<VariableItemCollection url=\"").append(escape(url)).append("\" name=\"").append(escape(name))
        .append("\" protocol=\"").append(protocol).append("\"/>");
  }

  private static void variableXml(StringBuilder xml, String protocol, String type, String name, String url) {
    xml.append("<VariableItem protocol=\"").append(protocol).append("\" type=\"").append(type)
        .append("\"><VariableItemName>").append(escape(name)).append("</VariableItemName><VariableItemURL>")
        .append(escape(url)).append("</VariableItemURL></VariableItem>");
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** The shared variable server's data: path to "type value". */
  static Map<String, String> readServerData() {
    Map<String, String> entries = new LinkedHashMap<>();
    try {
      for (String line : Files.readAllLines(Paths.get(System.getProperty("sharedVariableServer.data",
          "stubs/shared-variables.txt")), StandardCharsets.UTF_8)) {
        int equals = line.indexOf(" = ");
        if (line.startsWith("\\\\") && equals > 0) {
          entries.put(line.substring(0, equals).trim(), line.substring(equals + 3).trim());
        }
      }
    } catch (IOException e) {
      // No data file: the server knows no hosts.
    }
    return entries;
  }

  /** Reads a subscribed variable from its source and hands its value or status back. */
  private static void read(int handle, Subscription sub) {
    String value = null;
    if (sub.protocol == WEB_SERVICE) {
      int split = sub.path.indexOf(';');
      if (split > 0) {
        WebMethodTerminalRequest request =
            WebServiceHttpBroker.startWebServiceRequest(sub.path.substring(0, split), sub.path.substring(split + 1));
        value = request.waitOnRequest(REQUEST_TIMEOUT_MS);
        request.cancel();
      }
    } else if (sub.protocol == PSP) {
      String entry = readServerData().entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(sub.path))
          .map(Map.Entry::getValue).findFirst().orElse(null);
      // Appending a space makes a line with a type but no value give "". A string variable then
      // receives "" and a boolean false, while the number types throw NumberFormatException, which
      // is reported below as DISCONNECTED.
      value = entry == null ? null : (entry + " ").split(" ", 2)[1];
    } else if (sub.protocol == DEMO) {
      Double reading = sensorValues.get(sub.path);
      value = reading == null ? null : reading.toString();
      // A demo variable whose sensor exists but has sent no event yet is reported CONNECTED with
      // no value, not DISCONNECTED.
      if (value == null && sensors != null && sensorFor(sub.path) != null) {
        current.UpdateVariableStatus(handle, CONNECTED);
        return;
      }
    }
    // A poll can finish after its handle was unsubscribed or subscribed again; this drops such a
    // stale result.
    if (subscriptions.get(handle) != sub) {
      return;
    }
    try {
      if (value == null) {
        current.UpdateVariableStatus(handle, DISCONNECTED);
      } else {
        deliver(current, handle, sub.type, value.trim());
        current.UpdateVariableStatus(handle, CONNECTED);
      }
    } catch (NumberFormatException e) {
      current.UpdateVariableStatus(handle, DISCONNECTED);
    }
  }

  /** Hands the value back through the UpdateVariable overload that matches the type. */
  static void deliver(VariableManager manager, int handle, int type, String text) {
    switch (type) {
      case BOOLEAN:
        manager.UpdateVariable(handle, text.equalsIgnoreCase("true") || text.equals("1"), type);
        break;
      case INT8:
        manager.UpdateVariable(handle, new BigDecimal(text).byteValue(), type);
        break;
      case UINT8:
      case UINT16:
        manager.UpdateVariable(handle, (char) new BigDecimal(text).intValue(), type);
        break;
      case INT16:
        manager.UpdateVariable(handle, new BigDecimal(text).shortValue(), type);
        break;
      case INT32:
        manager.UpdateVariable(handle, new BigDecimal(text).intValue(), type);
        break;
      case UINT32:
      case INT64:
        manager.UpdateVariable(handle, new BigDecimal(text).longValue(), type);
        break;
      case UINT64:
        byte[] bigEndian = new BigDecimal(text).toBigInteger().and(BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE)).toByteArray();
        byte[] littleEndian = new byte[8];
        for (int i = 0; i < 8 && i < bigEndian.length; i++) {
          littleEndian[i] = bigEndian[bigEndian.length - 1 - i];
        }
        manager.UpdateVariable(handle, littleEndian, type);
        break;
      case FLOAT32:
        manager.UpdateVariable(handle, Float.parseFloat(text), type);
        break;
      case STRING:
        manager.UpdateVariable(handle, text, type);
        break;
      default:
        manager.UpdateVariable(handle, Double.parseDouble(text), type);
        break;
    }
  }

  private static synchronized ScheduledExecutorService poller() {
    if (poller == null) {
      poller = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task, "variable-poller");
        thread.setDaemon(true);
        return thread;
      });
    }
    return poller;
  }

  private static Sensor sensorFor(String path) {
    int type = path.equals("CompassHeading") ? Sensor.TYPE_MAGNETIC_FIELD
        : path.startsWith("Gyroscope") ? Sensor.TYPE_GYROSCOPE
        : path.startsWith("Accelerometer") ? Sensor.TYPE_ACCELEROMETER : -1;
    return type < 0 || sensors == null ? null : sensors.getDefaultSensor(type);
  }

  private static void listenToSensors() {
    if (sensors == null) {
      sensors = (SensorManager) Model.buildModel().getActivity().getSystemService(Context.SENSOR_SERVICE);
      for (int type : new int[] {Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER}) {
        Sensor sensor = sensors.getDefaultSensor(type);
        if (sensor != null) {
          sensors.registerListener(SENSOR_LISTENER, sensor, SensorManager.SENSOR_DELAY_UI);
        }
      }
    }
  }

  private static final SensorEventListener SENSOR_LISTENER = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      String[] axes = {"X", "Y", "Z"};
      int type = event.sensor.getType();
      if (type == Sensor.TYPE_MAGNETIC_FIELD) {
        double heading = Math.toDegrees(Math.atan2(-event.values[0], event.values[1]));
        sensorValues.put("CompassHeading", (heading + 360) % 360);
      }
      for (int i = 0; i < 3; i++) {
        if (type == Sensor.TYPE_GYROSCOPE) {
          sensorValues.put("Gyroscope" + axes[i], (double) event.values[i]);
        } else if (type == Sensor.TYPE_ACCELEROMETER) {
          sensorValues.put("Accelerometer" + axes[i], (double) event.values[i]);
        }
      }
      for (Map.Entry<Integer, Subscription> sub : subscriptions.entrySet()) {
        if (sub.getValue().protocol == DEMO && sensorValues.containsKey(sub.getValue().path)) {
          read(sub.getKey(), sub.getValue());
        }
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
  };
}
