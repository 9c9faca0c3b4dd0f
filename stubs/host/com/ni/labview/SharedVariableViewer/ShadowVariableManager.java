// Stand-in for the closed native libraries behind VariableManager (libVariableManagerConv and
// libVariableManager). Robolectric, the Android host here, runs these methods in place of the
// native ones and skips the System.loadLibrary calls.
package com.ni.labview.SharedVariableViewer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = VariableManager.class, isInAndroidSdk = false)
public class ShadowVariableManager {
  @RealObject private VariableManager self;

  @Implementation
  protected int Init_native() {
    return 0;
  }

  @Implementation
  protected int Uninit_native() {
    return 0;
  }

  @Implementation
  protected int Subscribe_native(int protocol, String urlPath, int type, int handle) {
    return 0;
  }

  @Implementation
  protected int Unsubscribe_native(int handle) {
    return 0;
  }

  @Implementation
  protected int RequestUpdate_native(int handle) {
    return 0;
  }

  @Implementation
  protected int GetVariableList_native(String url) {
    self.setCurrentVariableList("<VariableItemCollection/>");
    return 0;
  }
}
