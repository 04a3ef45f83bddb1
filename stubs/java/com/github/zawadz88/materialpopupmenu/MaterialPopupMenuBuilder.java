/* Stand-in for material-popup-menu, a popup-menu library that can't be had here: collects the sections and custom rows that MaterialPopupMenu shows. */
package com.github.zawadz88.materialpopupmenu;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class MaterialPopupMenuBuilder {
  private int style;
  private final List<SectionHolder> sections = new ArrayList<>();

  public void setStyle(int style) {
    this.style = style;
  }

  public void section(Function1<? super SectionHolder, Unit> init) {
    SectionHolder section = new SectionHolder();
    init.invoke(section);
    sections.add(section);
  }

  /**
   * build accepts a menu with no sections, or a section with no items, unlike the library, which
   * refuses both with an exception.
   */
  public MaterialPopupMenu build() {
    return new MaterialPopupMenu(style, sections);
  }

  public static class SectionHolder {
    String title;
    final List<CustomItemHolder> items = new ArrayList<>();

    public void setTitle(String title) {
      this.title = title;
    }

    public void customItem(Function1<? super CustomItemHolder, Unit> init) {
      CustomItemHolder item = new CustomItemHolder();
      init.invoke(item);
      items.add(item);
    }
  }

  public static class CustomItemHolder {
    int layoutResId;
    Function1<? super View, Unit> viewBoundCallback;
    Function0<Unit> callback;

    public void setLayoutResId(int layoutResId) {
      this.layoutResId = layoutResId;
    }

    public void setViewBoundCallback(Function1<? super View, Unit> viewBoundCallback) {
      this.viewBoundCallback = viewBoundCallback;
    }

    public void setCallback(Function0<Unit> callback) {
      this.callback = callback;
    }
  }
}
