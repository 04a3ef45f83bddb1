package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talvezo.Activities.Root.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

  @Test
  public void activityResultReachesRegisteredListener() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final List<Object> received = new ArrayList<>();
    activity.getReactContext().addActivityEventListener(new BaseActivityEventListener() {
      @Override
      public void onActivityResult(Activity from, int requestCode, int resultCode, Intent data) {
        received.addAll(Arrays.asList(from, requestCode, resultCode, data.getStringExtra("bearer")));
      }
    });

    Intent request = new Intent(activity, MainActivity.class);
    activity.startActivityForResult(request, 2020);
    org.robolectric.Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
        new Intent().putExtra("bearer", "token-1"));

    assertEquals(Arrays.<Object>asList(activity, 2020, Activity.RESULT_OK, "token-1"), received);
  }
}
