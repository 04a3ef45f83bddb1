/* Stand-in for material-popup-menu, a popup-menu library that can't be had here: shows the sections (title, custom rows inflated from their layout and bound by their callback) in a popup anchored on the view; a click on a row calls its callback and closes the popup. */
package com.github.zawadz88.materialpopupmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class MaterialPopupMenu {
  private final int style;
  private final List<MaterialPopupMenuBuilder.SectionHolder> sections;
  private PopupWindow popupWindow;

  MaterialPopupMenu(int style, List<MaterialPopupMenuBuilder.SectionHolder> sections) {
    this.style = style;
    this.sections = sections;
  }

  public void show(Context context, View anchor) {
    Context themed = style == 0 ? context : new ContextThemeWrapper(context, style);
    LinearLayout content = new LinearLayout(themed);
    content.setOrientation(LinearLayout.VERTICAL);
    for (MaterialPopupMenuBuilder.SectionHolder section : sections) {
      if (section.title != null) {
        TextView title = new TextView(themed);
        title.setText(section.title);
        content.addView(title);
      }
      for (MaterialPopupMenuBuilder.CustomItemHolder item : section.items) {
        View row = LayoutInflater.from(themed).inflate(item.layoutResId, content, false);
        item.viewBoundCallback.invoke(row);
        row.setOnClickListener(v -> {
          item.callback.invoke();
          dismiss();
        });
        content.addView(row);
      }
    }
    TypedArray background = themed.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
    popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(background.getColor(0, Color.WHITE)));
    background.recycle();
    popupWindow.showAsDropDown(anchor);
  }

  public void dismiss() {
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
  }
}
