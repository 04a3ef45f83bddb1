/*
 * Drives the PopupMenu native module under Robolectric. setUp builds MainActivity, takes the
 * module from its React context and puts an anchor view with id 42 on screen. show() sends a
 * themed menu of two groups to Show and returns the newest PopupWindow. The tests then read the
 * popup's rows, click one, dismiss it, or clear the host's current activity. The row and group
 * helpers build maps in the shape Show reads, and visible() reports which status icons a row
 * shows. Every row carries the same returnData map, so a click's callback can be checked against
 * it.
 */
package com.talvezo.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuModuleTest {
  private MainActivity activity;
  private PopupMenuModule popupMenu;
  /**
   * Gathers every argument the Show callback is called with, across the whole test, so a second
   * call would show up as extra entries.
   */
  private final List<Object> calledBack = new ArrayList<>();
  /**
   * Shared as return_data by every row; its id of 7 is what a row click must hand back.
   */
  private final WritableNativeMap returnData = new WritableNativeMap();

  @Before
  public void setUp() {
    // setup() runs the activity through create, start and resume, after which its React context
    // holds the registered native modules.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    popupMenu = (PopupMenuModule) activity.getReactContext().getNativeModule("PopupMenu");
    FrameLayout root = new FrameLayout(activity);
    View anchor = new View(activity);
    // 42 is the view id that show() passes to Show as the anchor.
    anchor.setId(42);
    root.addView(anchor, 100, 100);
    activity.setContentView(root);
    returnData.putInt("id", 7);
  }

  private static WritableNativeMap row(String name, boolean isUser, boolean privateData, int online, int profileStatus,
      int vip, ReadableMap returnData) {
    WritableNativeMap row = new WritableNativeMap();
    row.putString("avatar", "file:///none.png");
    row.putString("name", name);
    row.putString("subtitle", name + " sub");
    row.putBoolean("is_user", isUser);
    row.putBoolean("private_data", privateData);
    row.putInt("online", online);
    row.putInt("profile_status", profileStatus);
    row.putInt("status_vip", vip);
    row.putMap("return_data", returnData);
    return row;
  }

  private static WritableNativeMap group(String label, ReadableMap... rows) {
    WritableNativeMap group = new WritableNativeMap();
    // A null label leaves the key out altogether, giving a group with no header line.
    if (label != null) {
      group.putString("label", label);
    }
    WritableNativeArray menus = new WritableNativeArray();
    for (ReadableMap row : rows) {
      menus.pushMap(row);
    }
    group.putArray("menus", menus);
    return group;
  }

  private PopupWindow show() {
    WritableNativeArray menus = new WritableNativeArray();
    // Two rows in a labelled group, then one row in an unlabelled group, so the popup content
    // should hold the Friends header plus three rows: four children in all.
    menus.pushMap(group("Friends", row("ann", true, true, 2, 1, 5, returnData), row("bob", true, false, 1, 3, 2, returnData)));
    menus.pushMap(group(null, row("cat", false, true, 2, 1, 5, returnData)));
    WritableNativeMap data = new WritableNativeMap();
    data.putString("theme", "dark");
    data.putArray("menus", menus);

    popupMenu.Show(42, data, args -> calledBack.addAll(Arrays.asList(args)));
    // Runs the work queued on the main looper so the popup has been built and shown before it is
    // fetched.
    ShadowLooper.idleMainLooper();
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /**
   * Returns, in the order given, those ids whose view in the row is VISIBLE. Each id must exist in
   * the row's layout, and the order matters because callers compare the result with a list.
   */
  private static List<Integer> visible(View row, int... ids) {
    List<Integer> shown = new ArrayList<>();
    for (int id : ids) {
      if (row.findViewById(id).getVisibility() == View.VISIBLE) {
        shown.add(id);
      }
    }
    return shown;
  }

  @Test
  public void showListsRowsOfEachGroupAndRowClickCallsBackWithCopyOfReturnData() {
    PopupWindow popup = show();
    ViewGroup content = (ViewGroup) popup.getContentView();
    int[] statusIds = {R.id.private_user_data, R.id.online_wait, R.id.online_on, R.id.inaccessible_user_data,
        R.id.meet_user_data, R.id.user_vip_status};

    assertTrue(popup.isShowing());
    assertEquals(4, content.getChildCount());
    assertEquals("Friends", ((TextView) content.getChildAt(0)).getText().toString());
    View ann = content.getChildAt(1);
    assertEquals("ann", ((TextView) ann.findViewById(R.id.user_login)).getText().toString());
    assertEquals("ann sub", ((TextView) ann.findViewById(R.id.user_type)).getText().toString());
    // ann (private, online 2, VIP 5) shows the private, online and VIP icons, and VIP 5 picks
    // ic_vip.
    assertEquals(Arrays.asList(R.id.private_user_data, R.id.online_on, R.id.user_vip_status), visible(ann, statusIds));
    assertEquals(R.drawable.ic_vip,
        shadowOf(((ImageView) ann.findViewById(R.id.user_vip_status)).getDrawable()).getCreatedFromResId());
    View bob = content.getChildAt(2);
    // bob (not private, online 1, profile status 3, VIP 2) shows only the inaccessible icon and a
    // VIP icon, here ic_verify; online 1 shows neither online icon.
    assertEquals(Arrays.asList(R.id.inaccessible_user_data, R.id.user_vip_status), visible(bob, statusIds));
    assertEquals(R.drawable.ic_verify,
        shadowOf(((ImageView) bob.findViewById(R.id.user_vip_status)).getDrawable()).getCreatedFromResId());
    // cat is not a user, so none of the six icons show even though its flags match ann's.
    assertEquals(new ArrayList<Integer>(), visible(content.getChildAt(3), statusIds));

    ann.performClick();
    ShadowLooper.idleMainLooper();

    assertEquals(1, calledBack.size());
    // The callback gets a different map holding the same id, so the module hands back a copy of
    // return_data rather than the map itself.
    assertNotSame(returnData, calledBack.get(0));
    assertEquals(7, ((ReadableMap) calledBack.get(0)).getInt("id"));
  }

  @Test
  public void dismissClosesTheMenu() {
    PopupWindow popup = show();

    popupMenu.Dismiss();
    ShadowLooper.idleMainLooper();

    assertFalse(popup.isShowing());
  }

  @Test
  public void showAndDismissWithoutActivityDoNothing() {
    PopupWindow popup = show();
    // React Native's host has no current activity once its activity is gone.
    activity.getReactContext().setCurrentActivity(null);

    // With no current activity Show opens nothing new, so the latest popup is still the first one,
    // and Dismiss leaves it open.
    assertSame(popup, show());
    popupMenu.Dismiss();
    ShadowLooper.idleMainLooper();

    assertTrue(popup.isShowing());
  }
}
