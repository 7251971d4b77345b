package com.zaldelia.svg.factory.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage;
import com.ixtafen.zaldelia.dot.art.model.gameRes.ResBean;
import com.ixtafen.zaldelia.dot.art.model.gameRes.ResConfigBean;
import com.ixtafen.zaldelia.dot.art.model.gameRes.ThemeBean;
import com.ixtafen.zaldelia.dot.art.util.SvgPathLoader;
import com.zaldelia.svg.factory.fill.LinearGradient2;
import com.zaldelia.svg.factory.palette.PaletteConfig;
import com.zaldelia.svg.factory.shape.Shape;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.ScreenUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SvgConverterTest {
  private static final String GAME_DATA = "src/main/assets/game_data/";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Dots of the type-1 (coloured) shapes, checked against the loader's rules: even point arrays of 2+ points. */
  private static int countDots(String path) throws Exception {
    Map<Integer, Shape> shapes = SvgConverter.parseSvgJson(path);
    int dots = 0;
    for (Shape shape : shapes.values()) {
      float[] points = shape.getPoints();
      assertTrue(path + " " + shape.getTag(), points.length >= 4 && points.length % 2 == 0);
      int color = shape.getFill().getColor();
      if (color != PaletteConfig.INSTANCE.getREDCOLOR() && color != PaletteConfig.INSTANCE.getBLACKCOLOR()) {
        dots += points.length / 2;
      }
    }
    JSONObject root = new JSONObject(FileUtils.readFileAsString(path));
    assertEquals(2, SvgConverter.parseFloatArray(root.getString("boxSize")).length);
    if (root.has("dot_text")) {
      assertTrue(path, SvgConverter.parseFloatArray(root.getString("dot_text")).length >= 2 * dots);
    }
    return dots;
  }

  @Test
  public void bundledLevelsParseIntoDotShapes() throws Exception {
    for (String config : new String[]{"local_res.config", "local_res_2.config"}) {
      String json = new String(Files.readAllBytes(Paths.get(GAME_DATA + config)), "UTF-8");
      ResConfigBean bean = new Gson().fromJson(json, ResConfigBean.class);
      Set<String> themes = new HashSet<>();
      for (ThemeBean theme : bean.theme) themes.add(theme.getName());
      assertTrue(themes.size() >= 2);
      for (ResBean res : bean.extras) {
        assertTrue(res.getCode(), themes.contains(res.getTheme()));
        int dots = countDots(GAME_DATA + "res/" + res.getName());
        assertEquals(res.getCode(), res.getDotCount(), dots);
      }
    }
  }

  @Test
  public void wholeNumbersAreReadAsFloats() {
    assertArrayEquals(new float[]{1000f, 800f}, SvgConverter.parsePointOrDefault("[1000, 800]", 2048f, 2048f), 0f);
    assertArrayEquals(new float[]{170f, 840.5f}, SvgConverter.parseFloatArray("[170, 840.5]"), 0f);
  }

  @Test
  public void authoringSvgConvertsToALoadablePuzzle() throws Exception {
    ScreenUtils.init(RuntimeEnvironment.getApplication());
    File svg = tmp.newFile("house.svg");
    Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 1000 1000\">"
        + "<polyline stroke=\"#FF8A00\" fill=\"none\" points=\"200,800 200,450 500,200 800,450 800,800\"/>"
        + "<polygon stroke=\"#00B4FF\" fill=\"none\" points=\"420,800 420,600 580,600 580,800\"/>"
        + "<line stroke=\"#000000\" x1=\"200\" y1=\"800\" x2=\"800\" y2=\"800\"/></svg>").getBytes("UTF-8"));
    File out = new File(tmp.getRoot(), "house.json");
    assertTrue(SvgConverter.writeAndroidDotSvg(2, svg.getPath(), out.getPath(), new ArrayList<>(), false));
    assertEquals(9, countDots(out.getPath()));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // svg_json keeps a shape only where its drawn fill leaves room for a label
  public void svgJsonConvertsPolygonsAndPathsForTheLevelLoader() throws Exception {
    File svg = tmp.newFile("kite.svg");
    Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 200 200\">"
        + "<polygon fill=\"#FF8A00\" points=\"20,20 100,20 100,100 20,100\"/>"
        + "<path fill=\"#00B4FF\" d=\"M120,120 L180,120 L180,180 Z\"/></svg>").getBytes("UTF-8"));
    File out = new File(tmp.getRoot(), "kite.json");
    assertTrue(SvgConverter.writeSvgByVersion(2, svg.getPath(), out.getPath(), new ArrayList<>()));
    ArtPage page = SvgPathLoader.INSTANCE.loadSvgPath(out.getPath(), 0, null, 0f);
    // Two coloured shapes to play: the square's 4 dots give 3 lines, the triangle path's 3 dots give 2.
    assertArrayEquals(new int[]{0, 0}, page.getPointCounts());
    assertEquals(3 + 2, page.getTotalCount());
  }

  @Test
  public void aConvertedCircleLoadsAsAFilledShape() throws Exception {
    ScreenUtils.init(RuntimeEnvironment.getApplication());
    File svg = tmp.newFile("sun.svg");
    Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 1000 1000\">"
        + "<polyline stroke=\"#FF8A00\" fill=\"none\" points=\"200,800 500,200 800,800\"/>"
        + "<circle fill=\"#000000\" cx=\"500\" cy=\"600\" r=\"100\"/></svg>").getBytes("UTF-8"));
    File out = new File(tmp.getRoot(), "sun.json");
    assertTrue(SvgConverter.writeAndroidDotSvg(2, svg.getPath(), out.getPath(), new ArrayList<>(), false));
    ArtPage page = SvgPathLoader.INSTANCE.loadSvgPath(out.getPath(), 0, null, 0f);
    // The circle is kept as a filled shape; the polyline's 3 dots give the 2 lines to play.
    assertEquals(1, page.getFillingPath().size());
    assertEquals(1, page.getSvgPlayList().size());
    assertEquals(2, page.getTotalCount());
  }

  @Test
  public void theRotaFormKeepsPathsTheFillUnderAStrokeOfNoneAndTheViewBoxSize() throws Exception {
    ScreenUtils.init(RuntimeEnvironment.getApplication());
    File svg = tmp.newFile("leaf.svg");
    Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"10 10 100 100\">"
        + "<path stroke=\"none\" fill=\"#00B4FF\" d=\"M20,20 L80,20 L80,80 Z\"/></svg>").getBytes("UTF-8"));
    File out = new File(tmp.getRoot(), "leaf.json");
    assertTrue(SvgConverter.writeAndroidSvg(2, svg.getPath(), out.getPath(), new ArrayList<>()));
    JSONObject root = new JSONObject(FileUtils.readFileAsString(out.getPath()));
    assertArrayEquals(new float[]{100f, 100f}, SvgConverter.parseFloatArray(root.getString("boxSize")), 0f);
    Map<Integer, Shape> shapes = SvgConverter.parseSvgJson(out.getPath());
    assertEquals(1, shapes.size());
    assertEquals(0xFF00B4FF, shapes.get(0).getFill().getColor());
  }

  @Test
  public void theRotaFormAppliesEachTransformInAListAndDoublesAShortStopColour() throws Exception {
    ScreenUtils.init(RuntimeEnvironment.getApplication());
    File svg = tmp.newFile("tile.svg");
    Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\"><style>.a{fill:url(#g);}</style>"
        + "<linearGradient id=\"g\" x1=\"0\" y1=\"0\" x2=\"10\" y2=\"0\"><stop offset=\"0\" stop-color=\"#f00\"/></linearGradient>"
        + "<rect fill=\"#00B4FF\" width=\"10\" height=\"10\" transform=\"translate(10 0), skewX(45)\"/>"
        + "<rect fill=\"#00B4FF\" width=\"10\" height=\"10\" transform=\"skewY(45)\"/>"
        + "<rect class=\"a\" width=\"10\" height=\"10\"/></svg>").getBytes("UTF-8"));
    File out = new File(tmp.getRoot(), "tile.json");
    assertTrue(SvgConverter.writeAndroidSvg(2, svg.getPath(), out.getPath(), new ArrayList<>()));
    Map<Integer, Shape> shapes = SvgConverter.parseSvgJson(out.getPath());
    assertArrayEquals(new float[]{10, 0, 20, 0, 30, 10, 20, 10}, shapes.get(0).getPoints(), 1e-3f);
    assertArrayEquals(new float[]{0, 0, 10, 10, 10, 20, 0, 10}, shapes.get(1).getPoints(), 1e-3f);
    assertEquals(0xFFFF0000, ((LinearGradient2) shapes.get(2).getFill()).colors[0]);
  }

  @Test
  public void theGreatSvgToolEndsOnAGradientWithoutIdOrASizeWithUnits() throws Exception {
    // The iOS form (version 1) keeps gradients by id and leaves them out of the output.
    File svg = tmp.newFile("sky.svg");
    Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\">"
        + "<linearGradient x1=\"0\" y1=\"0\" x2=\"100\" y2=\"0\"><stop offset=\"0\" stop-color=\"#FF8A00\"/></linearGradient></svg>").getBytes("UTF-8"));
    File out = new File(tmp.getRoot(), "sky-out.svg");
    assertTrue(SvgConverter.writeIosSvgFile(1, svg.getPath(), out.getPath()));
    assertFalse(FileUtils.readFileAsString(out.getPath()).contains("stop"));

    Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\">"
        + "<rect fill=\"#FF8A00\" width=\"10px\" height=\"10px\"/></svg>").getBytes("UTF-8"));
    assertFalse(SvgConverter.writeIosSvgFile(2, svg.getPath(), out.getPath()));
  }
}
