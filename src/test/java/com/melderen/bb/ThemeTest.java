/*
 * Checks the package the way launcher theme engines see it. Each of three theme intents must
 * resolve to exactly one activity, the main one. Every resource in R must load under its own id,
 * and every drawable name given in arrays, strings and xml files must exist. The pressed menu
 * background must differ from its idle state, and each paired text and background colour must keep
 * a minimum contrast.
 */
package com.melderen.bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2 to 5: a launcher's part, done with Android's own calls on this package. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources res = context.getResources();

  @Test
  public void launchersFindTheThemeByTheirIntents() {
    Intent[] intents = {
      new Intent("org.adw.launcher.THEMES").addCategory(Intent.CATEGORY_DEFAULT),
      new Intent("com.gau.go.launcherex.theme").addCategory(Intent.CATEGORY_DEFAULT),
      new Intent(Intent.ACTION_MAIN).addCategory("com.anddoes.launcher.THEME"),
    };
    for (Intent intent : intents) {
      List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
      assertEquals(intent.toString(), 1, found.size());
      assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
    }
  }

  @Test
  public void everyResourceOfRLoadsUnderItsId() throws Exception {
    // Each nested class of R is one resource type, and its simple name serves as the type for
    // getIdentifier; fields are static, so getInt takes a null receiver. Any type the switch does
    // not handle fails, and every bool must be true.
    for (Class<?> type : R.class.getClasses()) {
      String typeName = type.getSimpleName();
      for (Field field : type.getFields()) {
        int id = field.getInt(null);
        String name = typeName + "/" + field.getName();
        assertEquals(name, id, res.getIdentifier(field.getName(), typeName, context.getPackageName()));
        switch (typeName) {
          case "drawable": res.getDrawable(id, null); break;
          case "xml": readAll(res.getXml(id)); break;
          case "array": assertTrue(name, res.getStringArray(id).length > 0); break;
          case "bool": assertTrue(name, res.getBoolean(id)); break;
          case "color": res.getColor(id, null); break;
          case "string": assertFalse(name, res.getString(id).isEmpty()); break;
          default: fail("unexpected type " + name);
        }
      }
    }
  }

  @Test
  public void everyNameHandedToALauncherIsADrawable() throws Exception {
    // Entries in these four arrays also need a drawable with the _thumb suffix; an entry wall1,
    // for example, needs both wall1 and wall1_thumb. icon_pack entries need only the name, and the
    // default wallpaper needs only its thumb.
    int[] withThumbs = {R.array.wallpaperlist, R.array.wallpapers, R.array.dock_backgroundlist,
        R.array.backgroundlist};
    for (int list : withThumbs) {
      for (String name : res.getStringArray(list)) {
        assertDrawable(name);
        assertDrawable(name + "_thumb");
      }
    }
    for (String name : res.getStringArray(R.array.icon_pack)) {
      assertDrawable(name);
    }
    assertDrawable(res.getString(R.string.default_wallpaper) + "_thumb");
    assertDrawable(res.getString(R.string.theme_preview1));
    assertDrawable(res.getString(R.string.theme_preview2));

    int[] xmls = {R.xml.appfilter, R.xml.drawable, R.xml.themecfg, R.xml.desk, R.xml.app_func_theme};
    for (int xml : xmls) {
      readAll(res.getXml(xml));
    }
    // appfilter is parsed a second time because the loop above discards the tag sets; it must
    // contain all of iconback, iconmask, iconupon and scale.
    assertTrue(readAll(res.getXml(R.xml.appfilter))
        .containsAll(List.of("iconback", "iconmask", "iconupon", "scale")));
  }

  @Test
  public void menuItemBackgroundShowsAnotherImageWhenPressed() {
    // The top-left pixel of the current bitmap is sampled in the pressed state and again in the
    // empty state, and the two must differ.
    StateListDrawable selector = (StateListDrawable) res.getDrawable(R.xml.menu_item_background, null);
    selector.setState(new int[] {android.R.attr.state_pressed});
    int pressed = ((BitmapDrawable) selector.getCurrent()).getBitmap().getPixel(0, 0);
    selector.setState(new int[0]);
    assertNotEquals(pressed, ((BitmapDrawable) selector.getCurrent()).getBitmap().getPixel(0, 0));
  }

  @Test
  public void textColoursAreReadableOnTheirBackgrounds() {
    int[][] textOnBackground = {
      {R.color.drawer_text_color, R.color.drawer_background_color},
      {R.color.drawer_icon_text_color, R.color.drawer_background_color},
      {R.color.drawer_tab_text_color, R.color.config_drawer_color},
      {R.color.bubble_text_color, R.color.bubble_background_color},
      {R.color.homescreen_icon_text_color, R.color.shadow_large_color},
      {R.color.folder_title_color, R.color.shadow_small_color},
    };
    for (int[] pair : textOnBackground) {
      float text = Color.luminance(res.getColor(pair[0], null));
      float back = Color.luminance(res.getColor(pair[1], null));
      // Luminance plus 0.05 on each side, lighter over darker. White text (1.0) on black (0.0)
      // gives 1.05/0.05 = 21, while 1.0 on 0.2 gives 1.05/0.25 = 4.2 and fails the 4.5 floor.
      float contrast = (Math.max(text, back) + 0.05f) / (Math.min(text, back) + 0.05f);
      assertTrue(res.getResourceEntryName(pair[0]) + " contrast " + contrast, contrast >= 4.5f);
    }
  }

  /** Reads a whole xml file; each attribute that is not a number names a drawable. */
  private Set<String> readAll(XmlResourceParser parser) throws Exception {
    Set<String> tags = new HashSet<>();
    // Only start tags count. Their names are collected, and each attribute without a namespace is
    // checked as a drawable name. Values made only of digits and dots, such as 0.8 or 48, are
    // skipped, so android: attributes and numbers are never looked up.
    for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
      if (event != XmlResourceParser.START_TAG) {
        continue;
      }
      tags.add(parser.getName());
      for (int i = 0; i < parser.getAttributeCount(); i++) {
        String value = parser.getAttributeValue(i);
        if (parser.getAttributeNamespace(i).isEmpty() && !value.matches("[0-9.]+")) {
          assertDrawable(value);
        }
      }
    }
    return tags;
  }

  private void assertDrawable(String name) {
    int id = res.getIdentifier(name, "drawable", context.getPackageName());
    // getIdentifier returns 0 for an unknown name, so a missing drawable fails here; getDrawable
    // must then load it without throwing.
    assertNotEquals("no drawable " + name, 0, id);
    res.getDrawable(id, null);
  }
}
