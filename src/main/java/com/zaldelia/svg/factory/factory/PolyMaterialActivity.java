/*
 * Batch-processes the SVG files in a folder the user types in, with one button per job: JSON
 * conversion, dot overlap checks, counting or pruning shapes, PNG previews and resource repacking.
 * Each click checks the text fields, resolves the folder with StorageUtils, shows the progress
 * view and starts a scan on a new thread. Heavier per-file jobs start one more thread per file;
 * these are counted in runningTasks, and at most four run at once. Each scan, and each per-file
 * task, ends by posting refreshMediaIfDone to the UI thread, which clears the progress view only
 * when no task is still running.
 */
package com.zaldelia.svg.factory.factory;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dot.to.dot.connect.puzzle.game.R;
import com.zaldelia.svg.factory.convert.ColorUtils;
import com.zaldelia.svg.factory.convert.FillPainter;
import com.zaldelia.svg.factory.convert.ResFixer;
import com.zaldelia.svg.factory.convert.SvgConverter;
import com.zaldelia.svg.factory.factory.parser.SvgShapeParser;
import com.zaldelia.svg.factory.shape.Shape;
import com.zaldelia.svg.factory.palette.PaletteConfig;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.DebugLog;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.FileUtils2;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.PermissionUtils;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.io.FilesKt;

import org.json.JSONObject;

/**
 * One onClick dispatches every button by view id. Results go to sibling folders beside each input
 * file, such as svg-json, great-svg, bad-svg, svg-count and sat_image_W-H. Several jobs check
 * those same folders to skip files that already have a result.
 */
public class PolyMaterialActivity extends AppCompatActivity implements View.OnClickListener {

  /**
   * Serves two jobs: a file-name prefix for the PNG preview job, and the largest shape count a
   * file may keep for the delete job.
   */
  private EditText flagInput;
  private Context context;
  /**
   * Visible while a job runs; onKeyDown and refreshMediaIfDone both depend on its visibility.
   */
  private View progressView;
  private EditText pathInput;
  private EditText widthInput;
  private EditText heightInput;
  /**
   * Number of per-file worker threads still running. The scan thread increments it before each
   * worker starts, and the worker decrements it when it ends, so zero means no worker is left.
   */
  private final AtomicInteger runningTasks = new AtomicInteger();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    setContentView(R.layout.activity_lowpoly_material);
    // Must run before any dot check, since checkDotSvg sizes its view and bitmap from the screen
    // dimensions.
    ScreenUtils.init(this);
    bindViews();
    onInit();
    bindClickListeners();
    // The jobs read and write shared storage, so read and write permission is requested up front
    // with request code 1000; nothing here waits for the answer.
    PermissionUtils.requestPermissions(context, 1000, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

private void bindViews() {
    progressView = findViewById(R.id.view);
    pathInput = findViewById(R.id.ed);
    widthInput = findViewById(R.id.et_width);
    heightInput = findViewById(R.id.et_height);
    flagInput = findViewById(R.id.et_flag);
  }

private void onInit() {

  }

  /**
   * Counters for the delete job, reset at its start and updated only on that job's single scan
   * thread.
   */
  private int totalCount = 0;
  private int deletedCount = 0;

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes every key, including back, while a job is running, so the screen
    // cannot be left mid-job.
    if (progressView.getVisibility() == View.VISIBLE) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void bindClickListeners() {
    findViewById(R.id.tv_svg_paint).setOnClickListener(this);
    findViewById(R.id.tv_stu).setOnClickListener(this);
    findViewById(R.id.tv_svg_json).setOnClickListener(this);
    findViewById(R.id.tv_svg_lopoly).setOnClickListener(this);
    findViewById(R.id.tv_svg_overlap).setOnClickListener(this);
    findViewById(R.id.tv_svg_stream).setOnClickListener(this);
    findViewById(R.id.tv_svg_inpoly).setOnClickListener(this);
    findViewById(R.id.tv_dot_json).setOnClickListener(this);
    findViewById(R.id.tv_dot_check).setOnClickListener(this);
    findViewById(R.id.tv_fix_no_paint).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Preview image job: needs the folder plus width and height; the flag field is optional and
    // becomes a file-name prefix.
    if (id == R.id.tv_stu) {
      String path = pathInput.getText().toString();
      if (TextUtils.isEmpty(path)) {
        return;
      }
      String widthText = widthInput.getText().toString();
      String heightText = heightInput.getText().toString();
      if (TextUtils.isEmpty(widthText) || TextUtils.isEmpty(heightText)) {
        Toast.makeText(context, "请输入正确的宽高", Toast.LENGTH_LONG).show();
        return;
      }
      // Integer.valueOf throws on text such as "12px", which lands in the catch below and shows
      // the same width and height warning.
      try {
        int width = Integer.valueOf(widthText.trim());
        int height = Integer.valueOf(heightText.trim());
        path = resolveDir(path);
        setProgressVisible(true);
        startSatImage(path,flagInput.getText().toString(), width, height);
      } catch (Exception e) {
        Toast.makeText(context, "请输入正确的宽高", Toast.LENGTH_LONG).show();
      }
    } else if (id == R.id.tv_svg_json) {
      String path = pathInput.getText().toString();
      if (TextUtils.isEmpty(path)) {
        Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
        return;
      }
      path = resolveDir(path);
      setProgressVisible(true);
      startSvgJson(2, path); // 转换svg文件,生成json文件
    } else if (id == R.id.tv_dot_json) {
      String path = pathInput.getText().toString();
      if (TextUtils.isEmpty(path)) {
        Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
        return;
      }
      path = resolveDir(path);
      setProgressVisible(true);
      startDotJson(2, path); // 转换点svg文件,生成json文件
    } else if (id == R.id.tv_dot_check) {
      String path = pathInput.getText().toString();
      if (TextUtils.isEmpty(path)) {
        Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
        return;
      }
      path = resolveDir(path);
      setProgressVisible(true);
      startDotCheck(2, path); // 判断是否有重合点svg文件,并统计
    } else if (id == R.id.tv_svg_inpoly) {
      String path = pathInput.getText().toString();
      if (TextUtils.isEmpty(path)) {
        Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
        return;
      }
      path = resolveDir(path);
      setProgressVisible(true);
      startGreatSvgScan(2, path);
    } else if (id == R.id.tv_svg_lopoly) {
      String path = pathInput.getText().toString();
      if (TextUtils.isEmpty(path)) {
        Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
        return;
      }
      path = resolveDir(path);
      setProgressVisible(true);
      startGreatSvgScan(1, path);
    } else if (id == R.id.tv_svg_paint) {
      String path = pathInput.getText().toString();
      String flag = flagInput.getText().toString();

      if (TextUtils.isEmpty(path)||TextUtils.isEmpty(flag)) {
        Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
        return;
      }
      int maxNum;
      try {
        maxNum = Integer.valueOf(flag);
      } catch (NumberFormatException e) {
        Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
        return;
      }
      path = resolveDir(path);
      setProgressVisible(true);
      startPaintScan(maxNum, path);
    } else if (id == R.id.tv_svg_stream) {
      String path = pathInput.getText().toString();
      if (TextUtils.isEmpty(path)) {
        Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
        return;
      }
      path = resolveDir(path);
      setProgressVisible(true);
      startStreamScan(path);
    } else if (id == R.id.tv_svg_overlap) {
      String path = pathInput.getText().toString();
      if (TextUtils.isEmpty(path)) {
        Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
        return;
      }
      path = resolveDir(path);
      setProgressVisible(true);
      startOverlapScan(path);
    } else if (id == R.id.tv_fix_no_paint) {
      String path = pathInput.getText().toString();
      if (TextUtils.isEmpty(path)) {
        Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
        return;
      }
      path = resolveDir(path);
      setProgressVisible(true);
      startFixScan(path);
    }
  }

  private void setProgressVisible(boolean visible) {
    progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Each start method only moves its scan onto a new background thread, so file work stays off the
   * UI thread; parameters are passed through unchanged.
   */
  private void startDotCheck(int version, String path) {
    new Thread(() -> scanCheckDot(path, version)).start();
  }

  private void startDotJson(int version, String path) {
    new Thread(() -> scanDotJson(path, version)).start();
  }

  private void startSatImage(String dir, String suffix,int width, int height) {
    new Thread(() -> scanSatImage(dir, width, height, suffix)).start();
  }

  private void startSvgJson(int version, String path) {
    new Thread(() -> scanSvgJson(path, version)).start();
  }

  private void startGreatSvgScan(int version, String path) {
    new Thread(() -> scanGreatSvg(path, version)).start();
  }

  private void startPaintScan(int version, String path) {
    new Thread(() -> scanDeleteMoreThan(path, version)).start();
  }

  private void startStreamScan(String path) {
    new Thread(() -> scanCountNames(path)).start();
  }

  private void startOverlapScan(String path) {
    new Thread(() -> scanOverlapSvg(path)).start();
  }

  private void startFixScan(String path) {
    // Reset on the UI thread before the worker starts, so the logged count restarts from 1 for
    // each run.
    paintCount = 0;
    String fix = path + File.separator + "fix";
    String unzip = path + File.separator + "un_zip";
    // Both output folders are emptied and recreated before the scan, and the scan passes their
    // names as exclusions.
    FileUtils.recreateDir(fix);
    FileUtils.recreateDir(unzip);
    new Thread(() -> scanFixUnzip(path, unzip, fix)).start();
  }

  private void scanGreatSvg(String dirPath, int version) {
    // The output folder names are passed as exclusions. The notifyScanFinished call here clears
    // progress only if no worker is left; otherwise the last worker's own call does it.
    FileUtils.forEachFileExcluding(dirPath, file -> queueGreatSvg(version, dirPath, file), "svg-json", "bad-svg", "great-svg");
    notifyScanFinished(dirPath);
  }

  private void scanOverlapSvg(String dirPath) {
    FileUtils.forEachFileExcluding(dirPath, file -> queueJsonSvg(dirPath, file), "svg-json", "great-svg", "bad-svg", " overlap-svg");
    notifyScanFinished(dirPath);
  }

  private void scanDotJson(String dirPath, int version) {
    FileUtils.forEachFileExcluding(dirPath, file -> queueDotJson(version, dirPath, file), "svg-json", "great-svg", "bad-svg", " overlap-svg");
    notifyScanFinished(dirPath);
  }

  private void scanCheckDot(String dirPath, int version) {
    FileUtils.forEachFileExcluding(dirPath, file -> queueCheckDotSvg(version, dirPath, file), "svg-json", "great-svg", "bad-svg", " overlap-svg");
    notifyScanFinished(dirPath);
  }

  private void scanSvgJson(String dirPath, int version) {
    FileUtils.forEachFileExcluding(dirPath, file -> queueRotaJson(version, dirPath, file), "svg-json", "great-svg", "bad-svg", " overlap-svg");
    notifyScanFinished(dirPath);
  }


  private void scanSatImage(String fileDirPath, int width, int height, String flag) {
    // Reads JSON content and builds one PNG preview per file. No workers are started, so
    // runningTasks stays zero and the job ends as soon as the loop returns.
    FileUtils.forEachFileMatching(fileDirPath, file -> createStuImage(width, height, flag, file), "svg-json");
    notifyScanFinished(fileDirPath);
  }


  private void scanDeleteMoreThan(String fileDirPath, int size) {
    totalCount = 0;
    deletedCount = 0;
    FileUtils.forEachFile(fileDirPath, file -> deleteMoreThan(size, file));
    // Logs files parsed, files deleted and files kept; for example, 120 parsed with 15 deleted
    // logs 120, 15, 105.
    DebugLog.log("count", totalCount, deletedCount, totalCount - deletedCount);
    notifyScanFinished(fileDirPath);
  }

  private void scanCountNames(String fileDirPath) {
    // svg-count is also passed as an exclusion, next to the other output folders.
    FileUtils.forEachFileExcluding(fileDirPath, file -> setPathCountToFileName(fileDirPath, file), "svg-json", "great-svg", "bad-svg", " overlap-svg", "svg-count");
    notifyScanFinished(fileDirPath);
  }

  private void scanFixUnzip(String fileDirPath, String unzip, String fix) {
    FileUtils.forEachFileExcluding(fileDirPath, file -> fixSvgFile(unzip, fix, file), "fix", "un_zip");
    // Only the scratch un_zip tree is removed at the end; fix keeps the results.
    FilesKt.deleteRecursively(new File(unzip));
    notifyScanFinished(fileDirPath);
  }

  /**
   * Number of files the fix job has handled, including ones that threw; read only for logging.
   */
  int paintCount = 0;

  /**
   * Extracts one packed file into its own scratch folder un_zip/<name>, repacks the fixed result
   * into fix/<name>, then deletes the scratch folder. An exception is logged and that file is
   * skipped; its scratch folder stays until scanFixUnzip deletes all of un_zip.
   */
  private void fixSvgFile(String unzip, String fix, File file) {
    String name = file.getName();
    String sep = File.separator;
    String unzipPath = unzip + sep + name;
    FileUtils.recreateDir(unzipPath);
    try {
      ResFixer.extractResources(name, file.getPath(), unzipPath);
      ResFixer.fixAndPack(name, unzipPath, fix + sep + name);
      FilesKt.deleteRecursively(new File(unzipPath));
    } catch (Exception e) {
      DebugLog.log("Exception", name,e.getMessage());
    }
    // Incremented whether or not the file succeeded.
    DebugLog.log("paintCount", ++paintCount);


  }

  /**
   * Parses the SVG into shapes against a 500 by 500 space and copies it to
   * svg-count/Poly_<count>_<n>.svg, using the first n that is free. For a 12-shape file, the first
   * try has an empty n and gives Poly_12_.svg, then Poly_12_1.svg, Poly_12_2.svg and so on. The
   * original file is kept.
   */
  private void setPathCountToFileName(String filePath, File file) {
    if (file.getName().startsWith(".") || !file.getName().endsWith(".svg")) {
      return;
    }
    try {
      String countFilePath = filePath + File.separator + "svg-count";
      List<Shape> shapeList;
      try (InputStream inputStream = new FileInputStream(new File(file.getPath()))) {
        shapeList = SvgShapeParser.INSTANCE.parse(inputStream, 500f, 500f);
      }
      // Tries up to 1000 names; if all of them exist, the file is not copied and nothing is
      // logged.
      for (int i = 0; i < 1000; i++) {
        String interval = (i == 0 ? "" : String.valueOf(i));
        String newPath = countFilePath + File.separator + "Poly_" + shapeList.size() + "_" + interval + ".svg";
        File newFile = new File(newPath);
        if (!newFile.exists()) {
          FileUtils.copyFile(context, file.getPath(), newPath, true, false);
          break;
        }
      }
    } catch (Exception e) {
      DebugLog.log("setPathCountToFileName", file.getName(),e.getMessage());
    }
  }

  /**
   * Counts each parsed SVG and deletes it when its shape count exceeds maxNum; a file with no
   * shapes is only logged. If opening or parsing throws, the catch below deletes the file too, and
   * that file is not counted in totalCount.
   */
  private void deleteMoreThan(int maxNum, File file) {
    if (file.getName().startsWith(".") || !file.getName().endsWith(".svg")) {
      return;
    }
    try {
      List<Shape> shapeList;
      try (InputStream inputStream = new FileInputStream(new File(file.getPath()))) {
        shapeList = SvgShapeParser.INSTANCE.parse(inputStream, 500f, 500f);
      }
      totalCount++;
      if (shapeList.size() > maxNum) {
        deletedCount++;
        // The result of delete() is logged, so false marks a file that could not be removed.
        DebugLog.log("result", new File(file.getPath()).delete(), shapeList.size(), file.getName());
      } else if (shapeList.size() == 0) {
        DebugLog.log("result == 0 ", file.getName());
      }
    } catch (Exception e) {
      DebugLog.log("deleteMoreThan", new File(file.getPath()).delete(), file.getName(),e.getMessage());
    }
  }

  /**
   * Reads the file content as JSON with boxSize, version and svg keys, fits boxSize into a width
   * by height view, rebuilds the shapes and renders them to PNG. Output goes to
   * sat_image_<width>-<height> beside the input folder. With suffix "a", input cat.svg and a size
   * of 300 by 400, the image is sat_image_300-400/a_cat.png. Any failure is logged and the file is
   * skipped.
   */
  private void createStuImage(int width, int height, String suffix, File file) {
    if (file.getName().startsWith(".") || !file.getName().endsWith(".svg")) {
      return;
    }
    try {
      String parent = stripStoragePrefix(file.getParent());
      String dir = StorageUtils.getPublicStorageDir(parent + File.separator + "sat_image" + '_' + width + '-' + height);
      String fileContent = FileUtils.readFileAsString(file.getPath());
      JSONObject jsonObject = new JSONObject(fileContent);
      // The target width and height are passed as the default for boxSize.
      float[] boxArray = SvgConverter.parsePointOrDefault(jsonObject.getString("boxSize"), width, height);
      Matrix matrix = new Matrix();
      // The same matrix builds the shapes and later paints their fills, so paths and fills share
      // one coordinate space.
      MatrixUtils.fitMatrixToView(matrix, boxArray, width, height);
      Map<Integer, Shape> shapeMap = SvgConverter.parseShapesByVersion(jsonObject.getInt("version"), jsonObject.getString("svg"), matrix);
      String imagePath = dir + File.separator + (TextUtils.isEmpty(suffix) ? "" : (suffix + '_')) + file.getName().replace(".svg", ".png");
      renderPathsToPng(new ArrayList<>(shapeMap.values()), matrix, width, height, imagePath);
    } catch (Exception e) {
      DebugLog.log("modeCreateStuImage", e.getMessage());
    }
  }

  /**
   * Draws onto an ARGB bitmap of the given size. Selected shapes get a fill through a
   * zero-saturation colour filter, then every shape gets a 3 px black stroke, and the bitmap is
   * saved as a full-quality PNG at path. The bitmap is recycled and the caller's list is cleared
   * afterwards, so neither can be reused.
   */
  private void renderPathsToPng(List<Shape> shapeList, Matrix matrix, int width, int height, String path) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setFilterBitmap(true);
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(3f);
    ColorMatrix colorMatrix = new ColorMatrix();
    // Saturation 0 turns whatever colour FillPainter sets into a shade of grey.
    colorMatrix.setSaturation(0f);
    int index = 0;
    // Only every n-th shape gets a grey fill; all shapes get a black outline
    int inte;
    // The step reduces to 1/0.4, 1/0.3 or 1/0.2, truncated: 30 shapes give 2, 60 give 3 and 150
    // give 5. An empty list never reaches the modulo, since the loop body does not run.
    if (shapeList.size() < 50) {
      inte = (int) (shapeList.size() / (shapeList.size() * 0.4f));
    } else if (shapeList.size() < 100) {
      inte = (int) (shapeList.size() / (shapeList.size() * 0.3f));
    } else {
      inte = (int) (shapeList.size() / (shapeList.size() * 0.2f));
    }
    for (Shape shape : shapeList) {
      if (index % inte == 0) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        FillPainter.applyFill(matrix, paint, shape.getFill(), 91);
        canvas.drawPath(shape.getPath(), paint);
      }
      index++;
      // Filter and shader are cleared before the outline, so the black stroke is neither
      // grey-filtered nor shaded like the fill.
      paint.setColorFilter(null);
      paint.setShader(null);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.BLACK);
      canvas.drawPath(shape.getPath(), paint);
    }
    FileUtils2.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, path);
    bitmap.recycle();
    shapeList.clear();
  }

  /**
   * Turns the typed folder into a public storage path; every job works on the returned path.
   */
  private String resolveDir(String path) {
    return StorageUtils.getPublicStorageDir(path);
  }

  /**
   * Drops the external storage root and one leading separator, so the rest can be passed to
   * getPublicStorageDir again. If the root is /storage/emulated/0, then
   * /storage/emulated/0/art/set1 becomes art/set1.
   */
  private String stripStoragePrefix(String path) {
    String storagePath = Environment.getExternalStorageDirectory().getPath();
    String value = path.replace(storagePath, "");
    String separator = File.separator;
    if (value.startsWith(separator)) {
      value = value.replaceFirst(separator, "");
    }
    return value;
  }

  /**
   * Puts a blank line after every entry; an empty list yields an empty string.
   */
  private String joinLogs(List<String> logs) {
    StringBuilder builder = new StringBuilder();
    for (String log : logs) {
      builder.append(log).append("\n\n");
    }
    return builder.toString();
  }

  // Blocks until fewer than 4 conversion tasks are running
  private boolean waitForFreeSlot() {
    // Polls every 100 ms on the scan thread, so the folder walk pauses while four workers are
    // busy. After waiting it returns false, so callers go on to start the task.
    while (runningTasks.get() >= 4) {
      SystemClock.sleep(100);
    }
    return false;
  }

  /**
   * Posts to the UI thread because refreshMediaIfDone changes the progress view. It is called once
   * at the end of each scan and once by each finished worker.
   */
  private void notifyScanFinished(String path) {
    runOnUiThread(() -> refreshMediaIfDone(path));
  }

  private void refreshMediaIfDone(String path) {
    // A running worker will make its own call when it finishes, so this call returns and the
    // progress view stays up.
    if (runningTasks.get() != 0) {
      return;
    }
    // Asks the media scanner to index the root folder so new files show up to other apps.
    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    setProgressVisible(false);
  }

  /**
   * Skips hidden and non-SVG files, waits for a free slot, and skips any file that already has a
   * result in great-svg or bad-svg, so a rerun handles only the rest. The counter is raised before
   * the thread starts, so refreshMediaIfDone cannot see zero while this worker is still pending.
   */
  private void queueGreatSvg(int version, String rootPath, File file) {
    if (file.getName().startsWith(".") || !file.getName().endsWith(".svg")) {
      return;
    }
    if (waitForFreeSlot()) {
      return;
    }
    String parent = stripStoragePrefix(file.getParent());
    String greatDir = StorageUtils.getPublicStorageDir(parent + File.separator + "great-svg");
    String greatFilePath = greatDir + File.separator + file.getName();
    String badPath = stripStoragePrefix(file.getParent());
    String badDir = StorageUtils.getPublicStorageDir(badPath + File.separator + "bad-svg");
    String badFilePath = badDir + File.separator + file.getName();
    if (new File(greatFilePath).exists() || new File(badFilePath).exists()) {
      return;
    }
    runningTasks.incrementAndGet();
    new Thread(() -> runGreatSvg(version, rootPath, file)).start();
  }

  /**
   * The counter drops only after the conversion returns; the report that follows lets the last
   * worker clear the progress view.
   */
  private void runGreatSvg(int version, String rootPath, File file) {
    createGreatSvg(version, rootPath, file);
    runningTasks.decrementAndGet();
    notifyScanFinished(rootPath);
  }

  /**
   * Writes the JSON for one SVG with writeAndroidSvg into svg-json, or on failure writes the
   * collected log to a .log file there; either file makes later runs skip this input. The name
   * swap replaces every "svg", so svg_cat.svg gives log_cat.log.
   */
  private void createRotaJsonSvg(int version, String rootPath, File file) {
    try {
      String parent = stripStoragePrefix(file.getParent());
      String dir = StorageUtils.getPublicStorageDir(parent + File.separator + "svg-json");
      String name = dir + File.separator + file.getName();
      String logPath = dir + File.separator + file.getName().replace("svg", "log");
      // Checked again here because the worker runs after the queue check.
      if (new File(name).exists() || new File(logPath).exists()) {
        return;
      }
      List<String> logs = new ArrayList<>();
      boolean result = SvgConverter.writeAndroidSvg(version, file.getPath(), name, logs);
      if (!result) {
        boolean writeLog = FileUtils.writeTextFile(true, logPath, joinLogs(logs));
        DebugLog.log("错误日志输出结果:", writeLog, file.getName());
      } else {
        DebugLog.log("result", version, file.getName());
      }
    } catch (Exception e) {
      DebugLog.log("createRotaJsonSvg", version, file.getName(),e.getMessage());
    }
  }

  /**
   * Same flow as createRotaJsonSvg, but converts with writeSvgByVersion.
   */
  private void createSvgJsonByCase(int version, String rootPath, File file) {
    try {
      String parent = stripStoragePrefix(file.getParent());
      String dir = StorageUtils.getPublicStorageDir(parent + File.separator + "svg-json");
      String name = dir + File.separator + file.getName();
      String logPath = dir + File.separator + file.getName().replace("svg", "log");
      if (new File(name).exists() || new File(logPath).exists()) {
        return;
      }
      List<String> logs = new ArrayList<>();
      boolean result = SvgConverter.writeSvgByVersion(version, file.getPath(), name, logs);
      if (!result) {
        boolean writeLog = FileUtils.writeTextFile(true, logPath, joinLogs(logs));
        DebugLog.log("错误日志输出结果:", writeLog, file.getName());
      } else {
        DebugLog.log("result", version, file.getName());
      }
    } catch (Exception e) {
      DebugLog.log("createJsonSvg", version, file.getName(),e.getMessage());
    }
  }

  /**
   * Same flow again, using writeAndroidDotSvg with its last argument false; checkDotSvg calls the
   * same converter with true.
   */
  private void createJsonSvg(int version, String rootPath, File file) {
    try {
      String parent = stripStoragePrefix(file.getParent());
      String dir = StorageUtils.getPublicStorageDir(parent + File.separator + "svg-json");
      String name = dir + File.separator + file.getName();
      String logPath = dir + File.separator + file.getName().replace("svg", "log");
      if (new File(name).exists() || new File(logPath).exists()) {
        return;
      }
      List<String> logs = new ArrayList<>();
      boolean result = SvgConverter.writeAndroidDotSvg(version, file.getPath(), name, logs, false);
      if (!result) {
        boolean writeLog = FileUtils.writeTextFile(true, logPath, joinLogs(logs));
        DebugLog.log("错误日志输出结果:", writeLog, file.getName());
      } else {
        DebugLog.log("result", version, file.getName());
      }
    } catch (Exception e) {
      DebugLog.log("createJsonSvg", version, file.getName(),e.getMessage());
    }
  }

  /**
   * Same gate as queueGreatSvg, except the skip test is the JSON or .log file in svg-json.
   */
  private void queueDotJson(int version, String rootPath, File file) {
    if (file.getName().startsWith(".") || !file.getName().endsWith(".svg")) {
      return;
    }
    if (waitForFreeSlot()) {
      return;
    }
    String parent = stripStoragePrefix(file.getParent());
    String dir = StorageUtils.getPublicStorageDir(parent + File.separator + "svg-json");
    String name = dir + File.separator + file.getName();
    String logPath = dir + File.separator + file.getName().replace("svg", "log");
    if (new File(name).exists() || new File(logPath).exists()) {
      return;
    }
    runningTasks.incrementAndGet();
    new Thread(() -> runDotJson(version, rootPath, file)).start();
  }

  /**
   * Runs the dot conversion, then releases the slot and reports.
   */
  private void runDotJson(int version, String rootPath, File file) {
    createJsonSvg(version, rootPath, file);
    runningTasks.decrementAndGet();
    notifyScanFinished(rootPath);
  }

  private void queueRotaJson(int version, String rootPath, File file) {
    if (file.getName().startsWith(".") || !file.getName().endsWith(".svg")) {
      return;
    }
    if (waitForFreeSlot()) {
      return;
    }
    String parent = stripStoragePrefix(file.getParent());
    String dir = StorageUtils.getPublicStorageDir(parent + File.separator + "svg-json");
    String name = dir + File.separator + file.getName();
    String logPath = dir + File.separator + file.getName().replace("svg", "log");
    if (new File(name).exists() || new File(logPath).exists()) {
      return;
    }
    runningTasks.incrementAndGet();
    new Thread(() -> runRotaJson(version, rootPath, file)).start();
  }

  /**
   * Runs the versioned conversion, then releases the slot and reports.
   */
  private void runRotaJson(int version, String rootPath, File file) {
    createSvgJsonByCase(version, rootPath, file);
    runningTasks.decrementAndGet();
    notifyScanFinished(rootPath);
  }

  /**
   * The skip test also looks for the .png in bad-svg, because checkDotSvg deletes its JSON. Only
   * files that had overlaps leave a mark, so files without overlaps are checked again on every
   * run.
   */
  private void queueCheckDotSvg(int version, String rootPath, File file) {
    if (file.getName().startsWith(".") || !file.getName().endsWith(".svg")) {
      return;
    }
    if (waitForFreeSlot()) {
      return;
    }
    String parent = stripStoragePrefix(file.getParent());
    String dir = StorageUtils.getPublicStorageDir(parent + File.separator + "svg-json");
    String name = dir + File.separator + file.getName();
    String badPath = stripStoragePrefix(file.getParent());
    String badDir = StorageUtils.getPublicStorageDir(badPath + File.separator + "bad-svg");
    String badFilePath = badDir + File.separator + file.getName().replace(".svg", ".png");
    if (new File(name).exists() || new File(badFilePath).exists()) {
      return;
    }
    runningTasks.incrementAndGet();
    new Thread(() -> runCheckDotSvg(version, rootPath, file)).start();
  }

  /**
   * Runs the overlap check, then releases the slot and reports.
   */
  private void runCheckDotSvg(int version, String rootPath, File file) {
    checkDotSvg(version, rootPath, file);
    runningTasks.decrementAndGet();
    notifyScanFinished(rootPath);
  }

  private void queueJsonSvg(String rootPath, File file) {
    if (file.getName().startsWith(".") || !file.getName().endsWith(".svg")) {
      return;
    }
    if (waitForFreeSlot()) {
      return;
    }
    String parent = stripStoragePrefix(file.getParent());
    String dir = StorageUtils.getPublicStorageDir(parent + File.separator + "svg-json");
    String name = dir + File.separator + file.getName();
    String logPath = dir + File.separator + file.getName().replace("svg", "log");
    if (new File(name).exists() || new File(logPath).exists()) {
      return;
    }
    runningTasks.incrementAndGet();
    new Thread(() -> runJsonSvg(rootPath, file)).start();
  }

  /**
   * Always converts with version 2, whatever version the scan was given.
   */
  private void runJsonSvg(String rootPath, File file) {
    createRotaJsonSvg(2, rootPath, file);
    runningTasks.decrementAndGet();
    notifyScanFinished(rootPath);
  }

  /**
   * Converts one SVG with writeIosSvgFile into great-svg. On failure, the written output is copied
   * to bad-svg and removed from great-svg, so a failed file is recorded under bad-svg instead.
   */
  private void createGreatSvg(int version, String fileDirPath, File file) {
    String parent = stripStoragePrefix(file.getParent());
    String dir = StorageUtils.getPublicStorageDir(parent + File.separator + "great-svg");
    String name = dir + File.separator + file.getName();
    String badPath = stripStoragePrefix(file.getParent());
    String badDir = StorageUtils.getPublicStorageDir(badPath + File.separator + "bad-svg");
    String badFilePath = badDir + File.separator + file.getName();
    if (new File(name).exists() || new File(badFilePath).exists()) {
      return;
    }
    boolean result = SvgConverter.writeIosSvgFile(version, file.getPath(), name);
    if (!result) {
      FileUtils.copyFile(context, name, badFilePath, true, false);
      new File(name).delete();
    }
    DebugLog.log("createIosSvgToFile result", result, name);
  }

  /**
   * Converts one SVG to JSON with writeAndroidDotSvg(..., true), reads the shapes and boxSize
   * back, then deletes the JSON. It collects points from shapes with more than one point, skipping
   * those tagged xc and those filled with the palette red or black. It maps the points into a
   * square sized to the shorter screen side and flags every pair closer than diff. If any pair is
   * flagged, a PNG with flagged points in red and the rest in blue is saved to bad-svg; otherwise
   * nothing is written.
   */
  private void checkDotSvg(int version, String fileDirPath, File file) {
    try {
      String parent = stripStoragePrefix(file.getParent());
      String dir = StorageUtils.getPublicStorageDir(parent + File.separator + "svg-json");
      String name = dir + File.separator + file.getName();
      String badPath = stripStoragePrefix(file.getParent());
      String badDir = StorageUtils.getPublicStorageDir(badPath + File.separator + "bad-svg");
      String badFilePath = badDir + File.separator + file.getName().replace(".svg", ".png");
      if (new File(name).exists() || new File(badFilePath).exists()) {
        return;
      }
      List<String> logs = new ArrayList<>();
      SvgConverter.writeAndroidDotSvg(version, file.getPath(), name, logs, true);
      Map<Integer, Shape> shapeMap = SvgConverter.parseSvgJson(name);
      JSONObject object = new JSONObject(FileUtils.readFileAsString(name));
      // 2048 by 2048 is passed as the default box.
      float[] boxSize = SvgConverter.parsePointOrDefault(object.getString("boxSize"), 2048, 2048);
      new File(name).delete();
      List<Float> floatList = new ArrayList<>();
      for (Shape shape : shapeMap.values()) {
        // A points array of two or fewer floats holds at most one point, so it is skipped.
        if (shape.getPoints().length <= 2 || "xc".equals(shape.getTag())) {
          continue;
        }
        if (shape.getFill().getColor() == PaletteConfig.INSTANCE.getREDCOLOR() || shape.getFill().getColor() == PaletteConfig.INSTANCE.getBLACKCOLOR()) {
          continue;
        }
        float[] pointArray = shape.getPoints().clone();
        for (float value : pointArray) {
          floatList.add(value);
        }
      }
      // The shorter screen side is used for both axes, giving a square view.
      float pathWidth = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
      // strokeWidth and brushType both come from the point count; floatList holds x,y pairs, so
      // size/2 is the number of points.
      float strokeWidth = PaletteConfig.INSTANCE.getStrokeWidth(floatList.size() / 2);
      Matrix matrix = new Matrix();
      MatrixUtils.fitMatrixToView(matrix, boxSize, pathWidth, pathWidth);
      float value = MatrixUtils.getMatrixValue(matrix, 0);
      float brushType = PaletteConfig.INSTANCE.getBrushType(floatList.size() / 2);
      // 24 shrinks by a quarter for each brush type step: type 0 gives 24, type 1 gives 18, type 2
      // gives 13.5.
      float factor = (float) (24 * (Math.pow(0.75f, brushType)));
      float[] pointArray = new float[floatList.size()];
      for (int i = 0; i < floatList.size(); i++) {
        pointArray[i] = floatList.get(i);
      }
      float x = (pathWidth / 2f);
      float y = (pathWidth / 2f);
      // Zooms the fitted view by strokeWidth around its centre before mapping, so the points are
      // compared at that zoom.
      matrix.postScale(strokeWidth, strokeWidth, x, y);
      matrix.mapPoints(pointArray);
      List<PointF> pointFList = new ArrayList<>();
      // Pairs consecutive floats into points.
      for (int i = 0; i < pointArray.length; i = i + 2) {
        pointFList.add(new PointF(pointArray[i], pointArray[i + 1]));
      }
      // Points closer than this distance count as overlapping
      float diff = factor * value * strokeWidth * 0.1f;
      // With factor 13.5, a matrix value of 0.5 and strokeWidth 2, diff is 13.5 × 0.5 × 2 × 0.1 =
      // 1.35. Every pair is compared once, so cost grows with the square of the point count.
      // contains matches by coordinates, since PointF equality compares x and y, so each position
      // is listed once.
      List<PointF> dotList = new ArrayList<>();
      for (int i = 0; i < pointFList.size(); i++) {
        for (int j = i + 1; j < pointFList.size(); j++) {
          if (ColorUtils.INSTANCE.distance(pointFList.get(i), pointFList.get(j)) < diff) {
            if (!dotList.contains(pointFList.get(i))) {
              dotList.add(pointFList.get(i));
            }
            if (!dotList.contains(pointFList.get(j))) {
              dotList.add(pointFList.get(j));
            }
          }
        }
      }
      if (dotList.size() > 0) {
        Bitmap bitmap = Bitmap.createBitmap((int) pathWidth, (int) pathWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(50);
        // setScale replaces the matrix; scaling by 1/strokeWidth about the same centre undoes the
        // earlier zoom when the points are drawn.
        float ca = 1f / strokeWidth;
        matrix.setScale(ca, ca, x, y);
        canvas.concat(matrix);
        for (PointF pointF : pointFList) {
          // Matching is by coordinates, so every copy of a flagged point is drawn red.
          if (dotList.contains(pointF)) {
            paint.setColor(Color.RED);
          } else {
            paint.setColor(Color.BLUE);
          }
          canvas.drawPoint(pointF.x, pointF.y, paint);
        }
        FileUtils2.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, badFilePath);
        BitmapUtils.recycleBitmaps(bitmap);
        // Logs the number of flagged points, the file name and the total point count.
        DebugLog.log("错误日志输出结果:", dotList.size(), file.getName(), floatList.size() / 2);
      }
    } catch (Exception e) {
      DebugLog.log("checkDotSvg", version, file.getName(),e.getMessage());
    }
  }


}
