package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.ReactApplicationContext;
import com.talvezo.Activities.Root.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReactHostTest {

  @Test
  public void hostCreatesEveryModuleOfThePackageUnderItsJsName() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactApplicationContext context = activity.getReactContext();

    assertEquals(Arrays.asList(
        "AuthNative",
        "Camera",
        "CropAvatar",
        "Hash",
        "JWT",
        "Media",
        "Payment",
        "PopupMenu"),
        new ArrayList<>(new TreeSet<>(context.getNativeModules().keySet())));
    assertSame(activity, context.getCurrentActivity());
  }
}
