/*
 * Exposes a React Native module that shows a Material popup menu anchored to a view of the current
 * activity and reports which row the user tapped. Show turns a JS map of sections into a popup
 * builder. Each section has an optional label and a list of rows. Each row's layout is filled by
 * formatSuggestData, which calls formatUserRow for user rows. The menu is built and shown on the
 * UI thread and kept in a field, so Dismiss can close the most recently shown popup.
 */
package com.talvezo.Modules;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.koushikdutta.ion.Ion;
import com.talvezo.R;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Objects;

@ReactModule(name = PopupMenuModule.MODULE_NAME)
public class PopupMenuModule extends ReactContextBaseJavaModule {
  static final String MODULE_NAME = "PopupMenu";
  /**
   * Written on the UI thread by Show and read by Dismiss; it stays null until the first Show
   * reaches the UI thread, and each later Show replaces it.
   */
  private MaterialPopupMenu menu;
  public PopupMenuModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  /**
   * Builds the row renderer for one suggestion; the returned lambda fills name, subtitle and
   * avatar into the inflated row.
   */
  private Function1<View, Unit> formatSuggestData(ReadableMap menuData) {
    return contentView -> {
      LinearLayout view = (LinearLayout) contentView;
      ImageView imageView = (ImageView) view.findViewById(R.id.user_avatar);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        imageView.setImageTintMode(PorterDuff.Mode.DST);
      } else {
        DrawableCompat.setTintMode(DrawableCompat.wrap(imageView.getDrawable()),
            PorterDuff.Mode.SRC_OVER);
      }

      // Ion loads the avatar URL into the view asynchronously; the placeholder shows meanwhile and
      // is also used when the load fails.
      Ion.with(imageView)
          .placeholder(R.drawable.ic_profile_placeholder)
          .error(R.drawable.ic_profile_placeholder)
          .load(menuData.getString("avatar"));
      //noinspection ConstantConditions
      ((TextView) view.findViewById(R.id.user_login)).setText(menuData.getString("name"));
      //noinspection ConstantConditions
      ((TextView) view.findViewById(R.id.user_type)).setText(menuData.getString("subtitle"));

      // Only rows whose is_user is true get the status and VIP badges; other rows show just
      // avatar, name and subtitle.
      if (menuData.getBoolean("is_user")) {
        formatUserRow(view, menuData);
      }

      return Unit.INSTANCE;
    };
  }

  /**
   * Reveals badges on a row from the numeric status fields; it only ever makes views visible and
   * never hides one.
   */
  private void formatUserRow(final LinearLayout view, final ReadableMap userData) {
    int resId;

    if (userData.getBoolean("private_data")) {
      view.findViewById(R.id.private_user_data).setVisibility(View.VISIBLE);
    }

    int onlineStatus = userData.getInt("online");
    int profileStatus = userData.getInt("profile_status");

    // The online badge is chosen when profile_status is 1 or online is 0, otherwise the profile
    // badge; for example profile_status 2 with online 2 shows meet_user_data, profile_status 1
    // with online 2 shows online_on, and online 0 matches neither online case so nothing is shown.
    if (profileStatus == 1 || onlineStatus == 0) {
      if (onlineStatus == 1) {
        resId = R.id.online_wait;
        view.findViewById(resId).setVisibility(View.VISIBLE);
      } else if (onlineStatus == 2) {
        resId = R.id.online_on;
        view.findViewById(resId).setVisibility(View.VISIBLE);
      }
    } else {
      if (profileStatus == 3) {
        resId = R.id.inaccessible_user_data;
        view.findViewById(resId).setVisibility(View.VISIBLE);
      } else if (profileStatus == 2) {
        resId = R.id.meet_user_data;
        view.findViewById(resId).setVisibility(View.VISIBLE);
      }
    }

    int vipStatus = userData.getInt("status_vip");
    ImageView imageView = (ImageView) view.findViewById(R.id.user_vip_status);

    // status_vip 5 and above gives ic_vip, 3 or 4 gives ic_super_vip and 2 gives ic_verify; any
    // other value returns early and leaves the VIP image untouched.
    if (vipStatus < 3 || vipStatus >= 5) {
      if (vipStatus >= 5) {
        resId = R.drawable.ic_vip;
      } else if (vipStatus != 2) {
        return;
      } else {
        resId = R.drawable.ic_verify;
      }
    } else {
      resId = R.drawable.ic_super_vip;
    }

    imageView.setImageResource(resId);
    imageView.setVisibility(View.VISIBLE);
  }

  @ReactMethod
  public void Dismiss() {
    // Nothing to dismiss before the first Show or without an activity; the popup is closed on the
    // UI thread.
    if (menu != null && getCurrentActivity() != null) {
      // The lambda reads the field when it runs on the UI thread, so it dismisses whichever menu
      // is current at that moment.
      Objects.requireNonNull(getCurrentActivity()).runOnUiThread(() -> menu.dismiss());
    }
  }

  /**
   * viewId is looked up in the current activity's view tree; if no view is found the call returns
   * without showing anything or invoking the callback.
   */
  @ReactMethod
  public void Show(int viewId, final ReadableMap data, final Callback callback) {
    final Activity currentActivity = getCurrentActivity();
    // Without an activity there is no view to anchor the menu on.
    View view = currentActivity == null ? null : currentActivity.findViewById(viewId);

    if (view == null) {
      return;
    }

    MaterialPopupMenuBuilder popup = new MaterialPopupMenuBuilder();
    // Each element of menus is a section map; its label and its nested menus array of rows may
    // each be absent or null and are then skipped.
    final ReadableArray menus = data.getArray("menus");

    // Any theme other than dark, compared ignoring case, keeps the builder's default style.
    if (data.getString("theme").equalsIgnoreCase("dark")) {
      popup.setStyle(R.style.Widget_MPM_Menu_Dark);
    }

    for (int i = 0; i < menus.size(); i++) {
      // An effectively final copy of i, so the section lambda can capture the current index.
      int counterItem = i;

      popup.section(group -> {
        //noinspection ConstantConditions
        ReadableMap menuOpt = menus.getMap(counterItem);

        //noinspection ConstantConditions
        if (menuOpt.hasKey("label") && !menuOpt.isNull("label")) {
          //noinspection ConstantConditions
          group.setTitle(menuOpt.getString("label"));
        }

        //noinspection ConstantConditions
        if (menuOpt.hasKey("menus") && !menuOpt.isNull("menus")) {
          ReadableArray subMenus = menuOpt.getArray("menus");

          for (int j = 0; j < subMenus.size(); j++) {
            //noinspection ConstantConditions
            ReadableMap menu = subMenus.getMap(j);

            // Inside this loop menu names the row's ReadableMap, shadowing the popup field; the
            // click callback below captures this map.
            Function1<MaterialPopupMenuBuilder.CustomItemHolder, Unit> item = customItem -> {
              //noinspection ConstantConditions
              customItem.setLayoutResId(R.layout.list_item_suggest_user);
              //noinspection ConstantConditions
              customItem.setViewBoundCallback(formatSuggestData(menu));
              //noinspection ConstantConditions
              customItem.setCallback(() -> {
                // On a tap the row's return_data is copied into a new writable map and passed to
                // the JS callback, so JS gets back the data it supplied for that row.
                WritableMap returnData = new WritableNativeMap();
                returnData.merge(menu.getMap("return_data"));
                callback.invoke(returnData);

                return null;
              });

              return Unit.INSTANCE;
            };

            group.customItem(item);
          }
        }

        return Unit.INSTANCE;
      });
    }

    // Building and showing run on the UI thread, and the menu field is assigned only here, after
    // which Dismiss can reach it.
    currentActivity.runOnUiThread(() -> {
      menu = popup.build();
      menu.show(currentActivity, view);
    });
  }
}
