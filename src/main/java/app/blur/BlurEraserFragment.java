/*
 * Hosts a brush-based blur or erase editor over a bitmap that must be passed to setSourceBitmap
 * before the view is created. onCreateView binds the views, creates the listeners and both tab
 * fragments, then scales the source to the display width and builds a BlurView in the shared
 * container, where brush previews are also stacked. Tab 0 shows CutEditor, whose size, hardness,
 * erase/restore, zoom and undo events drive the BlurView. Tab 1 shows CutBlurFragment, whose
 * slider sets the blur amount. Brush size and hardness are kept in the "setting" preferences, and
 * saving hands a bitmap to EditorCallback.
 */
package app.blur;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.TabStyler;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;
import insta.photo.editor.R;

/** Used while blur background */
public class BlurEraserFragment extends Fragment {

  //region VARIABLES
  private View rootView;

  private Context context;
  private ImageButton backButton;
  private ImageButton saveButton;

  private FragmentActivity activity;
  private EditorCallback callback;
  private RelativeLayout container;

  /**
   * Created in setupTabs. createBlurView wires undo between this editor and the BlurView, so
   * bindViews has to run before scaleBitmaps.
   */
  private CutEditor editor;
  private CutEditor.CutEditorListener editorListener;
  private CutBlurFragment blurFragment;
  CutBlurFragment.BlurListener blurListener;

  private ImageView previewImage;
  /**
   * Read only by the save handler, and only in eraser_sticker mode.
   */
  StickerView stickerView;
  TabLayout tabLayout;
  String mode;

  FrameLayout contentFrame;
  /**
   * Both flags are set when the blur tab is selected. Each one makes the editor listener ignore
   * exactly one later size or hardness callback and then clears itself, so that value never
   * reaches the BlurView, the preferences or the brush preview.
   */
  boolean skipNextSizeChange = false;
  boolean skipNextHardnessChange = false;

  private BlurView blurView;
  private Bitmap sourceBitmap;
  private Bitmap overlayBitmap;
  private LinearLayout toggleButton;

  /**
   * Indexed by tab position. The two tabs use indices 0 and 1.
   */
  int[] iconsActive = TabStyler.activeIcons;
  int[] iconsInactive = TabStyler.inactiveIcons;
  //endregion

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   * @param mode
   * @return A new instance of fragment BlurEraserFragment.
   */
  public static BlurEraserFragment newInstance(String mode) {
    // The mode is stored in the arguments under "mode" and read back in onCreate() with "null" as the
    // default. Using newInstance is what makes sure mode is set before the save handler and
    // createBlurView compare it.
    BlurEraserFragment fragment = new BlurEraserFragment();
    Bundle args = new Bundle();
    args.putString("mode", mode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView =
        inflater.inflate(R.layout.fragment_blur_eraser,
            container, false);

    // Must be set before bindViews, because setupTabs already calls loadPreference, which reads
    // this context.
    context =container.getContext();

    // The order matters: bindViews creates the editor that createBlurView, reached through
    // scaleBitmaps, registers as its undo listener. Running scaleBitmaps first would dereference a
    // null editor.
    bindViews();
    setupClickListeners();
    // Needs setSourceBitmap to have been called already, because sourceBitmap is read without a
    // null check.
    scaleBitmaps();

    return rootView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Filled here or in onCreate, whichever runs first with an activity available.
    if (activity == null) {
      activity = (FragmentActivity) getActivity();
    }
  }

  /**
   * Call this before the view is created. scaleBitmaps later replaces this reference with a copy
   * at display width.
   */
  public void setSourceBitmap(Bitmap bitmap) {
    this.sourceBitmap = bitmap;
  }

  public void setCallback(EditorCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      // Falls back to the literal string "null" when the key is missing, so mode then matches
      // neither "blur" nor "eraser_sticker".
      mode = getArguments().getString("mode", "null");
    }
    if (activity == null) {
      activity = (FragmentActivity) getActivity();
    }
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    callback = null;
    rootView = null;
    // Releases the BlurView built by createBlurView. The next onCreateView builds a fresh one.
    blurView.release();
  }

  public void showFragment(Fragment fragment) {
    FragmentTransaction transaction = ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction();
    // Replacing the R.id.content frame means only one of the editor and blur fragments is shown at
    // a time. Both instances are kept in fields and reused across tab switches.
    transaction.replace(R.id.content, fragment, "fragmentBlur");
    transaction.commit();
  }

  public void cancel() {
    callback.onCancel();
  }

  /**
   * Builds the soft brush preview. The bitmap is twice the stored size preference, a filled circle
   * is drawn slightly inside it, and its rim is stroked with createStrokePaint to feather the
   * edge. The slider progress is halved, raised to 4 when the result is below 1, and offset by 50.
   * That gives a hardness of 54 for progress 0 or 1 and 100 for progress 100.
   */
  public Bitmap createSoftBrush(int progress){

    int hardness = progress / 2;
    if (hardness < 1) hardness = 4;
    hardness += 50;

    // This is the fraction the circle is inset from the edge. Hardness 80 gives 0.02, so with a
    // size preference of 50 the 100-pixel bitmap gets a circle of radius 49.
    float percent = (100-hardness)*0.001f;

    int size = loadPreference(0) * 2;
    // size is always even, so the integer division here is exact.
    float radius = size/2;


    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setStrokeWidth(1);
    paint.setStyle(Paint.Style.FILL);

    canvas.drawCircle(radius, radius, radius-percent*radius, paint);

    Bitmap dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    Canvas destCanvas = new Canvas(dest);
    Path rimPath = new Path();
    rimPath.addCircle(radius, radius, radius - percent * radius, Path.Direction.CW);
    destCanvas.drawBitmap(bitmap, 0, 0, null);
    // The stroke paint has zero alpha and DST_IN mode, so it clears the circle's pixels under the
    // stroke. Its blur mask fades that clearing gradually, which softens the rim.
    destCanvas.drawPath(rimPath, createStrokePaint(hardness));

    // Stores hardness back on a 0 to 100 scale. Progress 60 gives hardness 80 and saves 60.
    // Progress 0 or 1 saves 8, and an odd progress is saved rounded down.
    savePreference(1, (hardness - 50)*2);

    return dest;
  }

  /**
   * Draws the hard brush preview as a filled circle whose diameter equals progress, centred in a
   * bitmap 10 pixels larger, which leaves a 5-pixel margin all round. Progress below 5 is raised
   * to 5, giving a 15-pixel bitmap. The raised value is the one saved as the size preference.
   */
  public Bitmap createBrush(int progress) {

    if (progress < 5) progress = 5;
    int size = progress + 10;

    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setStrokeWidth(5);
    paint.setStyle(Paint.Style.FILL);

    canvas.drawCircle(bitmap.getWidth()/2f, bitmap.getHeight()/2f, progress/2f, paint);

    savePreference(0, progress);

    return bitmap;
  }

  /**
   * Receives the result bitmap from the save button, and the cancel signal from the back button or
   * from cancel().
   */
  public interface EditorCallback {

    void onSaved(Bitmap bitmap);

    void onCancel();
  }


  //region PRIVATE METHODS
  private void setupTabs(TabLayout tabs) {

    // The editor starts from the saved size and hardness, which are 50 each when never written.
    // The listeners are read from fields here, so createListeners must already have run.
    editor = CutEditor.newInstance(loadPreference(0), loadPreference(1));
    editor.setEditorListener(editorListener);
    blurFragment = new CutBlurFragment();
    blurFragment.setMaxBlur(100);
    blurFragment.setListener(blurListener);

    tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override public void onTabReselected(TabLayout.Tab tab) {

      }

      @Override public void onTabUnselected(TabLayout.Tab tab) {
        tab.setIcon(iconsInactive[tab.getPosition()]);
      }

      // Selecting tab 0 also returns the BlurView to erase mode. Selecting the blur tab arms both
      // skip flags. Any brush preview on screen is removed in either case.
      @Override public void onTabSelected(TabLayout.Tab tab) {
        tab.setIcon(iconsActive[tab.getPosition()]);
        if (tab.getPosition() == 0) {
          blurView.setRestore(false);
          showFragment(editor);
        } else {
          showFragment(blurFragment);
          skipNextSizeChange = true;
          skipNextHardnessChange = true;
        }
        removePreviewImage();
      }
    });

    // The editor is shown directly without a selection event, so the first icons are set by hand
    // below.
    showFragment(editor);
    TabStyler.styleTabs(iconsInactive, iconsActive, tabLayout);
    tabLayout.getTabAt(0).setIcon(iconsActive[0]);
    tabLayout.getTabAt(1).setIcon(iconsInactive[1]);
  }

  /**
   * Builds the paint that feathers the soft brush rim. Its width is the stored size. For hardness
   * 1 to 99 it carries a normal blur mask of radius size × (100 − hardness) × 1.8 / 200, so size
   * 50 with hardness 80 gives 9. Hardness 100 gets no mask and leaves a hard edge.
   */
  private Paint createStrokePaint(int hardness) {
    int size = loadPreference(0);
    Paint paint = new Paint();
    paint.setAlpha(0);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(size);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    if(hardness > 0 && hardness < 100){
      if (hardness > 0) {
        float scaleFactor = 1.8f;
        paint.setMaskFilter(new BlurMaskFilter(size * (100-hardness)*scaleFactor/200, BlurMaskFilter.Blur.NORMAL));
      } else {
        paint.setMaskFilter(new BlurMaskFilter(size * 1.8f / 2, BlurMaskFilter.Blur.NORMAL));
      }
    } else {
      paint.setMaskFilter(null);
    }
    return paint;
  }

  /**
   * Scales the source, and the overlay when one is present, to the display width while keeping the
   * aspect ratio. For example, a 1000×500 source on a 1080-pixel-wide display becomes 1080×540.
   * The BlurView is built only after this step, so it works on the scaled copy.
   */
  private void scaleBitmaps(){
    int width = sourceBitmap.getWidth();
    int height = sourceBitmap.getHeight();
    double ratio = (double) width / (double) height;
    int widthDisplay = getActivity().getWindowManager().getDefaultDisplay().getWidth();
    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, widthDisplay,(int)(widthDisplay/ratio), false);

    if(overlayBitmap != null){
      width = overlayBitmap.getWidth();
      height = overlayBitmap.getHeight();
      ratio = (double) width / (double) height;
      widthDisplay = getActivity().getWindowManager().getDefaultDisplay().getWidth();
      overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, widthDisplay, (int) (widthDisplay / ratio), false);
    }
    createBlurView();
  }

  /**
   * Must run before setupTabs hands these objects to the two tab fragments. The editor's size and
   * hardness callbacks update the BlurView, save the value and show a preview, unless the matching
   * skip flag is set.
   */
  private void createListeners() {
    editorListener = new CutEditor.CutEditorListener() {

      @Override public void onPreviewDismissed() {
        removeFromContainer(previewImage);
      }

      @Override public void onRestoreSelected() {
        blurView.setRestore(true);
      }

      @Override public void onPreviewClosed() {
        removeFromContainer(previewImage);
      }

      @Override public void onEraseSelected() {
        blurView.setRestore(false);
      }

      @Override public void onZoomChanged(boolean isZoomEnabled) {
        blurView.setStateZoom(isZoomEnabled);
      }

      @Override public void onHardnessChanged(int hardness) {
        if (!skipNextHardnessChange) {
          blurView.setBlurRadius(hardness);
          savePreference(1, hardness);
          showBrushPreview(1, hardness);
        } else {
          skipNextHardnessChange = false;
        }
      }

      @Override public void onSizeChanged(int size) {
        if (!skipNextSizeChange) {
          blurView.setStrokeWidth(size);
          savePreference(0, size);
          showBrushPreview(0,size);
        } else {
          skipNextSizeChange = false;
        }
      }

      @Override public void onCutEvent(com.bramerel.collage.musically.grid.cut.CutEvent event) {
      }
    };

    blurListener = new CutBlurFragment.BlurListener() {

      // Each slider change goes straight to the BlurView. The amount is not saved to preferences.
      @Override public void onBlurChanged(int amount) {
        blurView.setBlurBitmap(amount);
      }
    };
  }

  /**
   * Removes the preview only when it is currently a child of the container.
   */
  private void removePreviewImage(){
    for(int i = 0 ; i < container.getChildCount(); i++){
      View v = container.getChildAt(i);
      if(v == previewImage){
        removeFromContainer(previewImage);
      }
    }
  }

  /**
   * The preview is removed before being added again, because addView throws for a view that
   * already has a parent. Adding it last draws it above the BlurView. Type 0 selects the hard
   * brush, and any other type selects the soft one.
   */
  private void showBrushPreview(int type, int progress){
    removeFromContainer(previewImage);
    previewImage.setImageBitmap(type == 0 ? createBrush(progress) : createSoftBrush(progress));
    addToContainer(previewImage);


  }
  /**
   * Both brush settings share the private "setting" file. Type 0 maps to the size key and any
   * other type maps to the hardness key.
   */
  private void savePreference(int type, int progress){
    context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt(type == 0 ? "size" : "hardness", progress).apply();
  }

  /**
   * Returns 50 when the key has never been written.
   */
  private int loadPreference(int type){
    return context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt(type == 0 ? "size" : "hardness", 50);
  }

  /**
   * Save, back and toggle button click listeners
   */
  private void setupClickListeners() {

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        Bitmap mainBitmap;
        //region STICKER MODE
        if (mode.equals("eraser_sticker")) {
          // The mask is in BlurView coordinates, and the sticker matrix maps sticker pixels into
          // the view. Drawing the mask through the inverse matrix therefore lines it up with the
          // sticker bitmap's own pixels, at that bitmap's size.
          Bitmap maskBitmap = blurView.getMaskBitmap();
          Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();

          Matrix inverse = new Matrix();
          stickerView.getData().getMatrix().invert(inverse);

          Bitmap workingBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(),
              stickerBitmap.getConfig());

          Canvas bufferCanvas = new Canvas(workingBitmap);
          bufferCanvas.setMatrix(inverse);
          bufferCanvas.drawBitmap(maskBitmap, 0, 0, null);

          Bitmap finalMask = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(),
              workingBitmap.getConfig());
          Canvas canvasMask = new Canvas(finalMask);
          canvasMask.drawBitmap(workingBitmap, 0, 0, null);
          // SRC_IN keeps the sticker only where the copied mask has alpha, scaled by that alpha,
          // so erased areas become transparent.
          Paint srcInPaint = new Paint();
          srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
          srcInPaint.setAntiAlias(true);
          canvasMask.drawBitmap(stickerView.getSavedStickerBitmap(), 0, 0, srcInPaint);

          // The intermediate bitmap is no longer needed once it has been copied into finalMask.
          workingBitmap.recycle();
          mainBitmap = finalMask;
        } else {
          // Every mode other than eraser_sticker saves the BlurView's original bitmap.
          mainBitmap = blurView.getOriginalBitmap();
        }
        //endregion
        callback.onSaved(mainBitmap);
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        callback.onCancel();
      }
    });

    // Flips the BlurView between modes 1 and 2 and announces the change through a local broadcast.
    // Its isToggle extra is true when mode 2 is entered. The broadcast is skipped when no activity
    // was captured.
    toggleButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent("toggle-broadcastintent");
        if (blurView.getMode() == 1) {
          blurView.setMode(2);
          intent.putExtra("isToggle", true);
        } else {
          blurView.setMode(1);
          intent.putExtra("isToggle", false);
        }
        if (activity != null) {
          LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
      }
    });
  }

  private void createBlurView(){
    // Only mode "blur" uses the constructor with the boolean flag. Every other mode, including
    // eraser_sticker, uses the constructor that takes the overlay bitmap.
    blurView = mode.equals("blur") ? new BlurView(getContext(), sourceBitmap, true) : new BlurView(getContext(),sourceBitmap, overlayBitmap);

    // Undo is wired in both directions: the BlurView reports its undo state to the editor, and the
    // editor's undo button calls back into the BlurView. Stroke width and blur radius start from
    // the saved preferences.
    blurView.setOnUndoStateListener(editor);
    blurView.setStrokeWidth(loadPreference(0));
    blurView.setBlurRadius(loadPreference(1));

    editor.setOnUndoClick(blurView.getOnUndoClick());
    addToContainer(blurView);
  }

  /**
   * Binds the views, sets up the tabs and fits the blur view once the layout is measured
   */
  private void bindViews() {
    TextView headerView = (TextView) rootView.findViewById(R.id.textView_header);

    contentFrame = (FrameLayout) rootView.findViewById(R.id.content);
    backButton = (ImageButton) rootView.findViewById(R.id.btnBack);
    saveButton = (ImageButton) rootView.findViewById(R.id.btnSave);
    container = (RelativeLayout) rootView.findViewById(R.id.linear);
    previewImage = (ImageView) rootView.findViewById(R.id.copedImage);

    tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_cut);
    toggleButton = (LinearLayout) rootView.findViewById(R.id.btn_toggle);
    createListeners();
    setupTabs(tabLayout);

    // Runs once, after the first layout, because it needs measured view heights. It unregisters
    // itself using the call that matches the API level.
    contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        int maxWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // This is the screen height left for the image after the content frame, the tabs and the
        // header.
        int maxHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() - contentFrame.getHeight() - tabLayout.getHeight() - headerView.getHeight();
        int height = sourceBitmap.getHeight();

        // A source taller than the free space is scaled to fit and centred horizontally. For
        // example, with maxHeight 1200, maxWidth 1080 and a 1080×1620 source, the ratio is about
        // 0.74, the drawn width is 800 and the padding is 140. Otherwise the source is only
        // centred vertically.
        if (height > maxHeight) {
          float resizeRatio = maxHeight/(float)height;
          blurView.setScale(resizeRatio);
          float widthPadding = (maxWidth-sourceBitmap.getWidth()*resizeRatio)/2;
          blurView.setHorizontalPadding(widthPadding);
        } else {
          blurView.setVerticalPadding(computeVerticalPadding());
        }
      }
    });
  }
  //endregion

  private void addToContainer(View view){
    container.addView(view);
  }

  private void removeFromContainer(View view){
    container.removeView(view);
  }

  /**
   * Centres the source vertically in the screen height left after the tabs, the content frame and
   * the pip_header_cut view. For example, 1920 minus 150, 300 and 120 leaves 1350, and a source
   * 540 pixels tall gives (1350 − 540) / 2 = 405. The halving uses integer division.
   */
  private float computeVerticalPadding(){
    DisplayMetrics displayMetrics = new DisplayMetrics();
    int usableHeight;
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    usableHeight = displayMetrics.heightPixels - tabLayout.getHeight() - contentFrame.getHeight() - rootView.findViewById(R.id.pip_header_cut).getHeight();
    return (usableHeight - sourceBitmap.getHeight()) / 2;
  }
}
