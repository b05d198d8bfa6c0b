/*
 * Fills one Android Menu group from resource-defined items and tracks which item is selected,
 * building that item's Layout, title and icon on demand. create gets the list of items from a
 * theme attribute, or takes it directly for submenus. The constructor replaces the group with one
 * item per entry and selects the first. select records the previous and current item ids.
 * getLayout, getTitle and getIcon cache their results but reuse them only while the previous and
 * current ids match, so callers call equalize once a selection change has been handled.
 */
package com.talbenia.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.talbenia.view.Layout;

import java.lang.reflect.Constructor;

public class MenuLayout {

  private final Context context;
  private final Menu menu;
  private final int groupId;

  public static MenuLayout create(Context context,
                                  Menu menu,
                                  int groupId) {
    TypedArray attrs = context.obtainStyledAttributes(R.styleable.TalbeniaMenu);
    // This is 0 when the theme lacks the attribute, and then the constructor leaves the menu
    // untouched.
    int talbeniaMenuId = attrs.getResourceId(R.styleable.TalbeniaMenu_talbeniaMenu, 0);
    attrs.recycle();
    return new MenuLayout(context, menu, groupId, talbeniaMenuId);
  }

  public static MenuLayout create(Context context,
                                  SubMenu menu,
                                  int groupId,
                                  int talbeniaMenuId) {
    return new MenuLayout(context, menu, groupId, talbeniaMenuId);
  }

  private int previousItemId;
  private int currentItemId;

  private Layout layout;
  private String title;
  private Drawable icon;

  private MenuLayout(Context context,
                     Menu menu,
                     int groupId,
                     int talbeniaMenuId) {
    this.context = context;
    this.menu = menu;
    this.groupId = groupId;
    if (talbeniaMenuId != 0) {
      // Removing the group first keeps a repeated construction on the same menu from adding the
      // items twice.
      menu.removeGroup(groupId);
      TypedArray menuIds = context.getResources().obtainTypedArray(talbeniaMenuId);
      for (int i = 0; i < menuIds.length(); ++i) {
        // Entries that are not resource references read as 0 and are skipped.
        int menuId = menuIds.getResourceId(i, 0);
        if (menuId != 0) {
          // Each entry is a style whose TalbeniaMenu attributes give the item's title, icon and
          // view class. The style id also becomes the menu item id.
          TypedArray menuInfo = context.obtainStyledAttributes(menuId,
                  R.styleable.TalbeniaMenu);
          MenuItem item = menu.add(groupId, menuId, Menu.NONE, menuInfo.getString(R.styleable.TalbeniaMenu_title))
                  .setIcon(menuInfo.getDrawable(R.styleable.TalbeniaMenu_icon));
          menuInfo.recycle();

          // currentItemId starts at 0, so only the first valid entry is selected, and
          // previousItemId stays 0 afterwards.
          if (currentItemId == 0) {
            select(item);
          }
        }
      }
      menuIds.recycle();
      // The group is exclusive, so checking one item unchecks the others.
      menu.setGroupCheckable(groupId, true, true);
    }
  }

  public boolean select(MenuItem item) {
    int itemId = item.getItemId();
    // Items from other groups are refused, and the selection state is left unchanged.
    if (menu.findItem(itemId).getGroupId() != groupId) {
      return false;
    }

    item.setChecked(true);
    previousItemId = currentItemId;
    currentItemId = itemId;
    return true;
  }

  /**
   * Returns true when the selection has not changed since the last equalize, or when the same item
   * was selected again.
   */
  public boolean equals() {
    return previousItemId == currentItemId;
  }

  public void equalize() {
    previousItemId = currentItemId;
  }

  public Layout getLayout() {
    if (layout != null && equals()) {
      return layout;
    }

    TypedArray menuInfo = context.obtainStyledAttributes(currentItemId,
            R.styleable.TalbeniaMenu);
    Layout layout = null;
    try {
      // viewClass names a Layout subclass that has a (Context, int) constructor, and the item id
      // is passed as the int.
      Class viewClass = Class.forName(menuInfo.getString(R.styleable.TalbeniaMenu_viewClass));
      Constructor<?> ctor = viewClass.getDeclaredConstructor(Context.class,
              int.class);
      layout = (Layout) ctor.newInstance(context, currentItemId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    menuInfo.recycle();

    this.layout = layout;
    return layout;
  }

  public String getTitle() {
    if (title != null && equals()) {
      return title;
    }
    TypedArray menuInfo = context.obtainStyledAttributes(currentItemId,
            R.styleable.TalbeniaMenu);
    String title = menuInfo.getString(R.styleable.TalbeniaMenu_title);
    menuInfo.recycle();

    this.title = title;
    return title;
  }

  public Drawable getIcon() {
    if (icon != null && equals()) {
      return icon;
    }
    TypedArray menuInfo = context.obtainStyledAttributes(currentItemId,
            R.styleable.TalbeniaMenu);
    Drawable icon = menuInfo.getDrawable(R.styleable.TalbeniaMenu_icon);
    menuInfo.recycle();

    this.icon = icon;
    return icon;
  }

  public boolean onBackPressed() {
    // Delegates to the current item's layout, building it first if needed.
    return getLayout().onBackPressed();
  }
}
