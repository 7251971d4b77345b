package com.zaldelia.svg.factory.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dot.to.dot.connect.puzzle.game.R;
import com.zaldelia.svg.factory.convert.SvgConverter;
import com.zaldelia.svg.factory.palette.PaletteConfig;
import com.zaldelia.svg.factory.shape.Shape;
import com.zaldelia.utils.FileUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PolyMaterialActivityTest {

  private final PolyMaterialActivity activity = Robolectric.buildActivity(PolyMaterialActivity.class).setup().get();

  @Test
  public void dotJsonConvertsTheFolderIntoLoadablePuzzles() throws Exception {
    // As on a device, the public folders lie under the external storage root (the activity strips that root off).
    ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
    File dir = Environment.getExternalStoragePublicDirectory("svg-in");
    dir.mkdirs();
    Files.write(new File(dir, "house.svg").toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 1000 1000\">"
        + "<polyline stroke=\"#FF8A00\" fill=\"none\" points=\"200,800 200,450 500,200 800,450 800,800\"/>"
        + "<polygon stroke=\"#00B4FF\" fill=\"none\" points=\"420,800 420,600 580,600 580,800\"/>"
        + "<line stroke=\"#000000\" x1=\"200\" y1=\"800\" x2=\"800\" y2=\"800\"/></svg>").getBytes("UTF-8"));
    ((EditText) activity.findViewById(R.id.ed)).setText("svg-in");
    // dot_json writes the puzzle format of the bundled levels (shapes plus "dot_text"); svg_json keeps only shapes with
    // rendered room for a label, which needs native graphics.
    activity.findViewById(R.id.tv_dot_json).performClick();

    // The conversion runs on background threads; the progress view hides once all of them are done.
    View progress = activity.findViewById(R.id.view);
    for (long end = System.currentTimeMillis() + 20_000; progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(View.GONE, progress.getVisibility());

    // Read as the level loader reads it: the orange and blue paths are dot paths, 5 + 4 dots.
    String out = new File(dir, "svg-json/house.svg").getPath();
    Map<Integer, Shape> shapes = SvgConverter.parseSvgJson(out);
    int dots = 0;
    for (Shape shape : shapes.values()) {
      int color = shape.getFill().getColor();
      if (color != PaletteConfig.INSTANCE.getREDCOLOR() && color != PaletteConfig.INSTANCE.getBLACKCOLOR()) {
        dots += shape.getPoints().length / 2;
      }
    }
    assertEquals(9, dots);
    assertTrue(SvgConverter.parseFloatArray(new JSONObject(FileUtils.readFileAsString(out)).getString("dot_text")).length >= 2 * dots);
  }

  @Test
  public void anEmptyPathOrAFlagThatIsNoNumberOnlyToasts() {
    activity.findViewById(R.id.tv_svg_json).performClick();
    assertEquals("请输入文件夹路径", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.findViewById(R.id.view).getVisibility() == View.VISIBLE);

    ShadowToast.reset();
    ((EditText) activity.findViewById(R.id.ed)).setText("svg-in");
    ((EditText) activity.findViewById(R.id.et_flag)).setText("max");
    activity.findViewById(R.id.tv_svg_paint).performClick();
    assertEquals("请输入文件夹路径", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.findViewById(R.id.view).getVisibility() == View.VISIBLE);
  }
}
