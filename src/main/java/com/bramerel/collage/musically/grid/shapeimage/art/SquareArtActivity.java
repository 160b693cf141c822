/*
 * Edits one photo inside a square or photo-shaped frame over a colour, pattern, blurred or
 * cascaded background, with movable stickers and text on top, and exports the result as a JPEG.
 * onCreate loads the source bitmap from intent extras or assets, builds CollageCanvasView, and
 * wires the fragments, seek bars and pattern lists. Footer and panel clicks arrive through
 * myClickHandler and onEditStickerBtnClick, which switch ViewFlipper pages through showToolPage.
 * The canvas owns imageMatrix, and gestures and transforms push it into the decoration views
 * through applyMatrixToStickers. sourceBitmap is shared by the canvas and the effect, crop and
 * blur fragments, and SaveImageTask exports off the main thread.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bramerel.collage.musically.grid.canvas.DecorateData;
import com.bramerel.collage.musically.grid.canvas.DecorateMatrix;
import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.canvas.TextData;
import com.bramerel.collage.musically.grid.canvas.TextDecorateView;
import com.bramerel.collage.musically.grid.canvas.TextMirrorHelper;
import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.collage.RotationGestureDetector;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.cut.CutActivity;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectProcessor;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerData;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerManager;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;
import com.bramerel.collage.musically.grid.stickerlibrary.eraser.EraserDialogs;
import com.bramerel.collage.musically.grid.stickerlibrary.eraser.EraserView;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;

import insta.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import photo.editor.square.art.lib.adapter.HairColorAdapter;
import photo.editor.square.art.lib.adapter.OverlayPatternAdapter;
import photo.editor.square.art.lib.ads.AdIds;
import photo.editor.square.art.lib.ads.AdManager;
import photo.editor.square.art.lib.ads.InterstitialCallback;
import app.blur.BlurEraserFragment;
import photo.editor.square.art.lib.common.AdFreeChecker;
import photo.editor.square.art.lib.common.BaseAsyncTask;
import app.crop.CropFragment;
import photo.editor.square.art.lib.pattern.PatternManager;
import photo.editor.square.art.lib.picker.CutHelper;
import photo.editor.square.art.lib.picker.ImageLoader;
import photo.editor.square.art.lib.prefs.LaunchCounter;
import photo.editor.square.art.lib.util.ColorTable;
import photo.editor.square.art.lib.util.SavePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen editor activity for one photo. Its fields are mostly view references found in
 * onCreate, so most methods assume onCreate has run past the sourceBitmap check.
 */
@TargetApi(11)
public class SquareArtActivity extends FragmentActivity {
    static {
        // The photofilters Filter and BrightnessSubFilter used in applyFilter run through this
        // native library, so it is loaded once, when the class is first initialised.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Found by tag or created in showEffectFragment. Crop and blur results push the new
     * sourceBitmap into it so its preview matches the canvas.
     */
    EffectFragment effectFragment;

    /**
     * Built by initPatternPanel during onCreate. When its backgroundBitmap is loaded and not
     * recycled, applyEffect uses it instead of the photo as the background source.
     */
    PatternManager patternManager;

    /**
     * Created in onCreate only after sourceBitmap has loaded, because its constructor reads the
     * bitmap's size.
     */
    CollageCanvasView canvasView;
    /**
     * Recreated on demand in onBackPressed and onRestoreInstanceState, so back handling and
     * restore work even if onCreate returned early.
     */
    StickerManager stickerManager;

    /**
     * Looked up by the tag blur_fragment in showBlurFragment; its callback replaces the canvas
     * photo with the edited bitmap.
     */
    private BlurEraserFragment blurFragment;

    /**
     * Action codes passed to SaveImageTask.execute and compared in onPostExecute to pick what
     * happens after the file is written.
     */
    int saveThenExit = 4;
    int saveForInstagram = 5;
    int saveToGallery = 3;

    /**
     * The photo being framed. Crop, blur save and cut or gallery picks replace it, and onDestroy
     * recycles it.
     */
    Bitmap sourceBitmap;

    RecyclerView colorRecycler;

    boolean decorationShown = false;
    /**
     * Footer button index last passed to selectToolButton, -1 when none is highlighted;
     * maybeReturnToTools checks it for 3 or 4.
     */
    int selectedTool = 0;

    /**
     * Three references to this activity typed for the helpers and inner classes that expect an
     * Activity, a FragmentActivity or a Context.
     */
    Activity activity = this;
    FragmentActivity fragmentHost = this;
    Context appContext = this;

    LinearLayout colorContainer;
    RelativeLayout noCropLayout;
    ViewFlipper toolFlipper;
    FrameLayout stickerContainer;
    View decorationView;

    /**
     * Orientation extra read in onCreate and passed to ImageLoader with the gallery path.
     */
    private int imageOrientation;

    /**
     * The sticker in edit mode: set by onEnterEditMode, cleared by onExitEditMode. The sticker
     * edit handlers and the hair colour callback dereference it, so they rely on edit mode being
     * open.
     */
    private StickerView activeSticker;

    TextView blurValueText;
    SeekBar blurSeekBar;
    SeekBar cascadeNumberSeekBar;
    SeekBar cascadeBlurSeekBar;

    TextMirrorHelper mirrorHelper;

    /**
     * Both ids name the same layout container, so text fragments and the sticker panel share one
     * slot that onCreate brings to the front.
     */
    int stickerFragmentId = R.id.sticker_grid_fragment_container;
    int stickerContainerId = R.id.sticker_grid_fragment_container;

    private EraserView eraserView;

    private LinearLayout stickerEditOptions;
    private LinearLayout eraserOptions;
    private SeekBar motionDistanceSeekBar;
    private SeekBar motionAngleSeekBar;
    private LinearLayout transparentOptions;
    private SeekBar opacitySeekBar;
    private RelativeLayout motionBlurOptions;
    private LinearLayout blurOptions;
    private SeekBar stickerBlurSeekBar;
    private RelativeLayout focalZoomOptions;
    private SeekBar focalZoomHorizontalSeekBar;
    private SeekBar focalZoomVerticalSeekBar;
    private LinearLayout hairColorPanel;
    private FrameLayout eraserContainer;
    private FrameLayout stickerEditContainer;
    /**
     * Colour layer built by the latest applyFilter call; each call overwrites the field, and
     * onDestroy recycles whichever one is held last.
     */
    private Bitmap filterBitmap;
    private HairColorAdapter hairColorAdapter;
    private GPUImage gpuImage;
    private AlertDialog dialog;
    private LinearLayout bannerContainer;
    /**
     * True while the cut list shows folders (an add-photo tile plus the first image of each
     * folder), false once one folder's images are listed; onPatternSelected branches on it.
     */
    private boolean firstPatternLoad = true;
    /**
     * Folder names under the cut asset directory, refreshed by firstCutImagePath and
     * loadCutStickers. onPatternSelected indexes it with pos - 1 because position 0 is the
     * add-photo tile.
     */
    private String[] cutFolders;
    private RecyclerView patternRecycler;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    /**
     * Footer index restored to the plain style on the next selectToolButton call; -1 means nothing
     * to restore.
     */
    private int previousTool = -1;
    private ImageView backFrameView;
    Button screenModeButton;
    /**
     * Filled lazily in selectToolButton; its order matches toolIcons and pinkToolIcons so one
     * index picks the button and both of its icons.
     */
    Button[] footerButtons;
    private OverlayPatternAdapter overlayAdapter;
    private CutHelper photoPickHelper;
    private AdManager adManager = new AdManager();
    CropFragment cropFragment;
    private CutHelper cutHelper = new CutHelper(this);
    /**
     * Assigned in the CollageCanvasView constructor and fed every touch event from the canvas's
     * onTouchEvent.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * 92 dp converted to pixels; updateLayout adds it to offsetY so the frame starts below the
     * header.
     */
    float topOffset;
    int flipperBackgroundColor;
    int redColor;
    /**
     * 140 dp converted to pixels and subtracted from the display height, giving the height
     * available to the frame.
     */
    float bottomReserve;

    /**
     * Writes the canvas to a JPEG behind a progress dialog, then acts on the action code it was
     * executed with: finish, share through one app, or open the save screen.
     */
    private class SaveImageTask extends BaseAsyncTask<Object, Object, Object> {
        int actionMode = 0;
        String savedPath = null;
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object... toProcess) {
            // Every caller in this class executes with exactly one Integer action code, which is
            // copied here for onPostExecute.
            if (toProcess!=null) {
                actionMode = (Integer) toProcess[0];
            }
            // Null when the JPEG could not be written; onPostExecute checks this before any
            // action.
            savedPath =  canvasView.exportImage();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The dialog's window may already be gone when the task ends; failures while
            // cancelling are swallowed so result handling still runs.
            try{
                if (progressDialog!=null && progressDialog.isShowing())
                    progressDialog.cancel();
            }catch (Exception e){

            }
            CollageUtils.hideProgress(appContext);
            // With no file there is nothing to share, open or scan, so the task shows an error and
            // returns early.
            if (savedPath == null) {
                Toast.makeText(appContext, R.string.save_image_lib_save_error, Toast.LENGTH_LONG).show();
                return;
            }
            // Save-then-exit: a toast names the save directory and the activity finishes; the
            // media scan at the end of this method still runs afterwards.
            if (actionMode==saveThenExit){
                super.onPostExecute(o);
                Toast toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_lib_image_saved_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                // Halving the toast's default offsets keeps it close to the screen centre; the
                // same pattern is used for every centred toast here.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                finish();
            }
            else if (actionMode==saveForInstagram){
                try
                {
                    // An ACTION_SEND restricted with setPackage to a single app; if that app is
                    // missing, startActivityForResult throws and the catch falls back to the save
                    // screen with the same file.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedPath)));
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter)+" ");
                    intent.setPackage("com.instagram.android");
                    // Request code 470 makes onActivityResult show an interstitial when the share
                    // returns.
                    startActivityForResult(intent, 470);
                }
                catch(Exception e)
                {
                    Toast toast = Toast.makeText(appContext, getString(R.string.no_instagram_app), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    // The file is already written, so the fallback only needs to open SaveActivity
                    // with its path.
                    openSaveActivity(savedPath, false);
                }
            }
            else if (actionMode==saveToGallery){
                // Gallery save: opens SaveActivity after the interstitial with the new file's
                // path.
                openSaveActivity(savedPath,true);
            }
            // Runs for every action code of a written save, including after finish(). Constructing
            // the client opens a scanner connection, and this call starts a static scanFile whose
            // completion listener closes that connection.
            new MediaScanClient(SquareArtActivity.this, new File(savedPath), "image/jpeg").onMediaScannerConnected();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage(getString(R.string.save_image_lib_saving_message));
            progressDialog.show();
        }
    }

    /**
     * Carries one file path and MIME type for a media-store scan; the connection created in the
     * constructor is closed from a scan-completion listener.
     */
    final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScanClient(final Context context, final File toScan, final String scanType) {
            this.dest = toScan.getAbsolutePath();
            this.type = scanType;
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        private MediaScannerConnection connection;
        private String dest;
        private String type;

        @Override
        public void onMediaScannerConnected() {
            // Single-element arrays scan exactly this file with its type; the inner listener
            // disconnects the connection the constructor opened once the scan reports back.
            MediaScannerConnection.scanFile(
                    SquareArtActivity.this,
                    new String[] {this.dest},
                    new String[] {this.type},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String filePath, Uri uri) {
                            connection.disconnect();
                        }
                    }
            );
        }

        /**
         * Interface callback for a scan run through the connection itself; it also closes the
         * connection.
         */
        @Override
        public void onScanCompleted(String filePath, Uri uri) {
            this.connection.disconnect();
        }

    }

    /**
     * Receives the crop screen's result; both paths remove the fragment in a fresh transaction so
     * the crop container is emptied.
     */
    CropFragment.CropListener cropCallback = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(cropFragment);
            transaction.commit();
        }

        @Override
        public void onApply(int left, int top, int right, int bottom) {
            // Coordinates are in source-bitmap pixels because the fragment was given sourceBitmap;
            // cropToRegion clamps right and bottom and ignores empty regions.
            canvasView.cropToRegion(left, top, right, bottom);
            // The fragment still holds the old sourceBitmap, which cropToRegion recycles when it
            // creates a new one, so the reference is dropped.
            cropFragment.setSourceBitmap(null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(cropFragment);
            transaction.commit();
        }
    };

    /**
     * Icons for the highlighted footer button, indexed like footerButtons: 0 layout, 1 background,
     * 2 blur, 3 frame, 4 fx, 5 adjust, 6 cascade, 7 pip.
     */
    private static final int toolIcons[] = new int[]{
            R.drawable.square_tools, R.drawable.background_icon, R.drawable.collage_blur,
            R.drawable.lib_frame, R.drawable.collage_blur, R.drawable.collage_adjustment,
            R.drawable.collage_cascade, R.drawable.ic_background
    };

    /**
     * Matching icons for a button returning to its plain style, same index order as toolIcons.
     */
    private static final int pinkToolIcons[] = new int[]{
            R.drawable.square_tools_pink, R.drawable.background_icon_pink, R.drawable.collage_blur_pink,
            R.drawable.lib_frame_pink, R.drawable.collage_blur_pink, R.drawable.collage_adjustment_pink,
            R.drawable.collage_cascade_pink, R.drawable.ic_background_pink
    };

    /**
     * Unwinds one layer of UI per press: sticker edit sub-panels first, then crop, pattern, text
     * and sticker panels, deselection, the effect page, the blur editor, the colour row, and the
     * tool page, before asking whether to save and exit.
     */
    @Override
    public void onBackPressed() {
        // While the eraser container is shown, any open sticker sub-panel closes back to the main
        // sticker options; the eraser itself closes without saving.
        if (eraserContainer.isShown()){
            if (transparentOptions.isShown()) {
                stickerEditOptions.setVisibility(View.VISIBLE);
                transparentOptions.setVisibility(View.GONE);
            } else if (motionBlurOptions.isShown()) {
                stickerEditOptions.setVisibility(View.VISIBLE);
                motionBlurOptions.setVisibility(View.GONE);
            } else if (focalZoomOptions.isShown()) {
                stickerEditOptions.setVisibility(View.VISIBLE);
                focalZoomOptions.setVisibility(View.GONE);
            } else if (blurOptions.isShown()) {
                stickerEditOptions.setVisibility(View.VISIBLE);
                blurOptions.setVisibility(View.GONE);
            } else if (eraserOptions.isShown()) {
                // false discards the erased bitmap but still restores the sticker's alpha from the
                // eraser view.
                closeEraser(false);
            } else if (stickerEditOptions.isShown()) {
                //deselect
                if (activeSticker!=null)
                    activeSticker.setViewSelected(false);
            } else if (hairColorPanel.isShown()) {
                stickerEditOptions.setVisibility(View.VISIBLE);
                hairColorPanel.setVisibility(View.GONE);
            }
        } else {
            //validate members;
            if (stickerManager==null){
                // Back can arrive before onCreate finished wiring these helpers, so they are
                // created here before use.
                stickerManager = new StickerManager();
            }
            if (mirrorHelper==null){
                mirrorHelper = new TextMirrorHelper();
            }

            // An open crop screen takes priority over every other back action.
            if (cropFragment!=null && cropFragment.isVisible()){
                cropFragment.cancel();
            } else{
                // Each helper returns true when it consumed the press, which ends handling;
                // short-circuit order decides that the pattern panel is tried before the text
                // editor.
                if (PatternManager.handleBack(this) || mirrorHelper.closeEditor(fragmentHost)
                        || mirrorHelper!=null && mirrorHelper.handleBack(fragmentHost)) {
                } else {
                    if (stickerManager!=null && stickerManager.handleBack()) {
                        //deselect all stickers
                    } else {
                        if (stickerContainer!=null && TextMirrorHelper.deselectAll(stickerContainer)){
                            //deselect all texts
                        } else {
                            // Child 3 hosts the effect fragment: maybeReturnToTools may leave the
                            // page for frame or fx mode, then the fragment gets a chance to step
                            // back inside itself, and only if it declines is the main page shown.
                            if (toolFlipper.getDisplayedChild() == 3) {
                                maybeReturnToTools();
                                if (!effectFragment.handleBack())
                                    showMainPage();
                            } else {
                                if (blurFragment!=null && blurFragment.isVisible()){
                                    blurFragment.cancel();
                                } else {
                                    if (colorContainer.getVisibility() == View.VISIBLE) {
                                        hideColorContainer();
                                    } else {
                                        if (decorationShown) {
                                            decorationView.setVisibility(View.INVISIBLE);
                                            decorationShown = false;
                                        } else {
                                            // From any tool page other than the main page 6, back
                                            // returns to page 6; only on page 6 does it open the
                                            // save dialog.
                                            if (toolFlipper!=null && toolFlipper.getDisplayedChild()!=6){
                                                showToolPage(6);
                                            } else {
                                                showCancelDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters throughout: the window flags precede setContentView, sourceBitmap must load
     * before the canvas is built, and initPatternPanel must run before its adapter is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before content is set, which happens a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        flipperBackgroundColor = ContextCompat.getColor(this, R.color.item_view_flipper_background);
        redColor = ContextCompat.getColor(this, R.color.red_main);

        // Display size in pixels; the canvas derives its width, frame height and bottom edge from
        // these two values.
        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth(), displayHeight = display.getHeight();
        float dpScale = getResources().getDisplayMetrics().density;
        // Example: at density 3.0, topOffset is 276 px and bottomReserve 420 px.
        topOffset = dpScale * 92.0f;
        bottomReserve = dpScale * 140.0f;
        setContentView(R.layout.activity_square_art);

        Bundle extras = getIntent().getExtras();
        // fromFrame 0 loads the gallery image with MAX_SIZE and orientation; -3 loads the first
        // cut asset and later adds temp.png as a sticker; any other value decodes the file named
        // by the background extra.
        int fromFrame = extras.getInt("fromFrame", 0);
        // OpenTab 1 opens the blur editor, 2 the cut list with the pip button; any other value may
        // open the sticker panel.
        int openTab = extras.getInt("OpenTab", -1);

        if (fromFrame == 0) {
            imageOrientation = extras.getInt("orientationImage");
            sourceBitmap = ImageLoader.loadBitmap(
                    extras.getString("selectedImagePath"),
                    extras.getInt("MAX_SIZE"), imageOrientation);
        } else {
            if (fromFrame == -3) {
                // Uses the first image of the first cut folder as the photo, so the frame has
                // content before the cut sticker is added.
                sourceBitmap = loadAssetBitmap(firstCutImagePath());
            } else {
                sourceBitmap = BitmapFactory.decodeFile(extras.getString("background"));
            }
        }

        // Everything below needs sourceBitmap, so a failed load shows a toast and finishes before
        // any view is built.
        if (sourceBitmap == null){
            //Can't load an image? prompt error
            Toast toast = Toast.makeText(appContext, R.string.square_lib_load_error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }

        noCropLayout = (RelativeLayout) findViewById(R.id.nocrop_main_layout);
        // Built after the bitmap check because the constructor reads sourceBitmap's width and
        // height.
        canvasView = new CollageCanvasView(this, displayWidth, displayHeight);
        noCropLayout.addView(canvasView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        toolFlipper = (ViewFlipper)findViewById(R.id.square_view_flipper);
        // Child 6 is the main page that back navigation and showMainPage return to.
        toolFlipper.setDisplayedChild(6);

        stickerContainer = (FrameLayout)findViewById(R.id.sticker_view_container);
        // Every view added to this container gets a touch-up hook via HierarchyChangeListener,
        // which casts each child to DecorateView.
        stickerContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());

        RecyclerView recycler = (RecyclerView)findViewById(R.id.recyclerView_pattern);
        linearLayoutManager = new LinearLayoutManager(appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        colorContainer = (LinearLayout)findViewById(R.id.color_container);

        recycler.setLayoutManager(linearLayoutManager);
        // initPatternPanel creates patternManager, whose adapter the next lines attach;
        // colorContainer was assigned just above because PatternManager receives it.
        initPatternPanel();

        recycler.setAdapter(patternManager.adapter);
        recycler.setItemAnimator(new DefaultItemAnimator());

        colorRecycler = (RecyclerView)findViewById(R.id.recyclerView_color);
        linearLayoutManager = new LinearLayoutManager(appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(linearLayoutManager);

        findViewById(R.id.rlt_square_decoration_line).bringToFront();
        final HorizontalScrollView scrollView = (HorizontalScrollView)findViewById(R.id.square_footer);
        scrollView.bringToFront();
        // getMeasuredWidth is only meaningful after layout, so the footer is scrolled to its end
        // 350 ms after creation and back to the start at 1350 ms.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(scrollView.getChildAt(0).getMeasuredWidth(), 0);
            }
        },350);

        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_LEFT);
            }
        }, 1350);

        slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);

        // Attaches or re-finds the effect fragment with the loaded photo and routes its output
        // into canvasView.overlayBitmap.
        showEffectFragment();

        bannerContainer = (LinearLayout)findViewById(R.id.ll_square_sp);

        adManager.loadBanner(this, bannerContainer,1,AdIds.getBannerId(this));
        adManager.loadInterstitial(appContext,AdIds.getInterstitialId(appContext));
        bannerContainer.bringToFront();
        // Same flipper as before; bringing it to the front keeps it above the banner container
        // brought forward just before.
        toolFlipper = (ViewFlipper)findViewById(R.id.square_view_flipper);
        toolFlipper.bringToFront();

        blurValueText = (TextView) findViewById(R.id.square_blur_text_view);
        blurSeekBar = (SeekBar) findViewById(R.id.nocrop_blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        cascadeBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_square_cascade_blur);
        cascadeBlurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        cascadeNumberSeekBar = (SeekBar) findViewById(R.id.seekbar_square_cascade_number);
        cascadeNumberSeekBar.setOnSeekBarChangeListener(seekBarListener);

        stickerContainer.bringToFront();

        findViewById(R.id.square_header).bringToFront();
        findViewById(R.id.rlt_square_decoration_line_header).bringToFront();
        scrollView.bringToFront();
        toolFlipper.bringToFront();

        // Later bringToFront calls end on top, so the decoration container ends above the header,
        // footer and flipper.
        findViewById(stickerFragmentId).bringToFront();

        mirrorHelper = new TextMirrorHelper();

        findViewById(stickerContainerId).bringToFront();

        stickerManager = new StickerManager();
        // After recreation, text and sticker fragments are reattached to the container instead of
        // being created anew.
        if (savedInstanceState!=null){
            if (mirrorHelper!=null)
                mirrorHelper.restoreTextFragments(fragmentHost, stickerContainer, stickerFragmentId);
            if (stickerManager!=null)
                stickerManager.restoreFragment(fragmentHost, stickerContainer);
        }

        // The first background is built from the default blurRadius, which switches background mode
        // from 0 to 1.
        if (canvasView!=null)
            canvasView.applyEffect(canvasView.blurRadius, false);

        // Sticker edit panels; onEnterEditMode and onBackPressed switch among them by visibility,
        // with at most one sub-panel shown beside the main options.
        stickerEditContainer = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        eraserContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        stickerEditOptions = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        eraserOptions = (LinearLayout) findViewById(R.id.ll_sticker_edit_eraser);
        transparentOptions = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        motionBlurOptions = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        blurOptions = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        focalZoomOptions = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        motionDistanceSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        motionDistanceSeekBar.setOnSeekBarChangeListener(seekBarListener);
        motionAngleSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        motionAngleSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomHorizontalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomVerticalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalZoomVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        stickerBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        stickerBlurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        hairColorPanel = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);
        // Creates the shared GPUImage used by applyFilter, so hair colour picks need this to run
        // first.
        setupHairColorList();

        // Tab handling runs after every view is wired, because the chosen page may use the
        // flipper, footer buttons and effect fragment.
        if (openTab == 1) {
            showToolPage(6);
            showBlurFragment();
        } else if (openTab == 2) {
            // backFrameView exists only for this tab; loadCutStickers and loadCutItems toggle it,
            // so they must not run before this assignment.
            backFrameView = (ImageView) findViewById(R.id.back_frame);
            findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            backFrameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going back re-enters folder mode, so the next tap opens a folder or the
                    // add-photo picker again.
                    firstPatternLoad = true;
                    setupPatternList(loadCutStickers(), true);
                }
            });

            setupPatternList(loadCutStickers(), true);
            showToolPage(5);
        } else {
            // Only while the stored count is below 5 does the sticker panel open automatically;
            // saveCount receives the value just read.
            int openCount = LaunchCounter.getCount(this);
            if(openCount < 5) {
                LaunchCounter.saveCount(this, openCount);
                startStickerMode();
            }
        }
        // The cut image written to temp.png is added as a sticker at its own position, since
        // isMove is false.
        if (fromFrame == -3) {
            try (InputStream in = openFileInput("temp.png")) {
                addStickerView(BitmapFactory.decodeStream(in), false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Decodes one asset; returns null when the asset cannot be opened or decoded, and closes the
     * stream whenever it was opened.
     */
    private Bitmap loadAssetBitmap(String path) {
        AssetManager assetManager = appContext.getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = assetManager.open(path);
            bitmap=BitmapFactory.decodeStream(inputStream);
        } catch(IOException e){
        }finally{
            try {
                if(inputStream != null){
                    inputStream.close();
                }
            } catch(IOException e){
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Leaves the effect page for the main page when the footer selection is 3 or 4 and the effect
     * fragment reports mode 0 or 1.
     */
    private void maybeReturnToTools() {
        int state = effectFragment.getCurrentMode();
        if (selectedTool == 4 || selectedTool == 3) {
            if (state == 0 || state == 1) {
                showMainPage();
            }
        }
    }

    /**
     * Rebuilds the background from the current blurRadius and re-fits the frame after sourceBitmap
     * changed; updateLayout resets imageMatrix, so earlier pan, zoom and rotation are lost.
     */
    private void refreshCanvas(int tool, Bitmap out_bitmap, Bitmap selected_bitmap) {
        if (canvasView != null) {
            canvasView.applyEffect(canvasView.blurRadius, false);
            canvasView.updateLayout();
            canvasView.invalidate();
        }
        CollageUtils.hideProgress(appContext);
    }

    /**
     * Points the canvas at the new photo as source, overlay and effect bitmap, and updates its
     * size fields; the effectBitmap set here is replaced when refreshCanvas calls applyEffect.
     */
    private void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        canvasView.overlayBitmap = sourceBitmap;
        canvasView.effectBitmap = sourceBitmap;
        canvasView.imageWidth = sourceBitmap.getWidth();
        canvasView.imageHeight = sourceBitmap.getHeight();
    }

    /**
     * Wraps a bitmap in a StickerView with delete and scale handle bitmaps; isMove centres it in
     * the container first. A null bitmap only shows an error toast.
     */
    private void addStickerView(Bitmap bitmap, boolean isMove) {
        if (bitmap != null) {
            Bitmap removeBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.remove_text);
            Bitmap scaleBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.scale_text);
            StickerView stickerView = new StickerView(this, bitmap, null, removeBitmap, scaleBitmap, -1, null);
            stickerView.setTextAndStickerSelectedListener(StickerManager.getSelectedListener(stickerContainer));
            stickerView.setStickerViewEditModeListener(stickerEditListener);
            if (isMove) {
                CollageUtils.centerSticker(stickerView, stickerContainer);
            }
            stickerContainer.addView(stickerView);
        } else {
            Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Entering edit mode returns to page 6, shows the sticker option row with every sub-panel
     * closed, and syncs the hair colour selection to this sticker.
     */
    private StickerView.StickerViewEditModeListener stickerEditListener = new StickerView.StickerViewEditModeListener(){
        @Override
        public void onEnterEditMode(StickerView stickerView) {
            showToolPage(6);
            hairColorPanel.setVisibility(View.GONE);
            activeSticker = stickerView;
            stickerEditContainer.setVisibility(View.VISIBLE);
            stickerEditOptions.setVisibility(View.VISIBLE);
            eraserOptions.setVisibility(View.GONE);
            transparentOptions.setVisibility(View.GONE);
            motionBlurOptions.setVisibility(View.GONE);
            blurOptions.setVisibility(View.GONE);
            focalZoomOptions.setVisibility(View.GONE);
            syncHairColorSelection();
            stickerEditContainer.bringToFront();
        }

        @Override
        public void onExitEditMode(StickerView stickerView) {
            activeSticker = null;
            stickerEditContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Restyles footer buttons: the previous one goes back to the plain background, pink icon and
     * faded text, the new one gets the red background, plain icon and white text; -1 highlights
     * nothing. Example: after 5, selectToolButton(2) restores the adjust button and highlights
     * blur.
     */
    private void selectToolButton(int toolIndex) {
        selectedTool = toolIndex;

        if (footerButtons == null) {
            footerButtons = new Button[]{
                    (Button) findViewById(R.id.button_square_layout),
                    (Button) findViewById(R.id.button_square_background),
                    (Button) findViewById(R.id.button_square_blur),
                    (Button) findViewById(R.id.button_square_frame),
                    (Button) findViewById(R.id.button_square_fx),
                    (Button) findViewById(R.id.button_square_adj),
                    (Button) findViewById(R.id.button_square_cascade),
                    (Button) findViewById(R.id.button_pip)
            };
        }

        // Skipped on the first call and after a -1 selection, since there is no highlighted button
        // to restore.
        if (previousTool >= 0) {
            Button oldButton = footerButtons[previousTool];
            oldButton.setBackgroundResource(R.drawable.collage_footer_button);
            oldButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, pinkToolIcons[previousTool]),
                    null, null);
            oldButton.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }

        if (toolIndex >= 0) {
            Button newButton = footerButtons[toolIndex];
            newButton.setBackgroundResource(R.color.red_main);
            newButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, toolIcons[toolIndex]),
                    null, null);
            newButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        previousTool = toolIndex;
    }

    /**
     * Switches the ViewFlipper to a page and highlights the matching footer button; the slide
     * direction depends on where the current child sits. Page 3 and page 7 both show child 3, with
     * the adjust panel or the effect fragment's tab 1.
     */
    void showToolPage(int pageToShow) {
        if (toolFlipper!=null){
            // Button 0 is highlighted first; every page except 0 then replaces it with its own
            // selection, so only page 0 keeps it.
            selectToolButton(0);
            int currChild = toolFlipper.getDisplayedChild();
            // The colour row is hidden unless page 1 is the page currently shown.
            if (currChild!=1) hideColorContainer();

            if (pageToShow==0){
                if (currChild != 0) {
                    toolFlipper.setInAnimation(slideInLeft);
                    toolFlipper.setOutAnimation(slideOutRight);
                    toolFlipper.setDisplayedChild(0);
                }
            }
            if (pageToShow == 1) {
                selectToolButton(1);
                if (currChild == 1) return;
                if (currChild == 0) {
                    toolFlipper.setInAnimation(slideInRight);
                    toolFlipper.setOutAnimation(slideOutLeft);
                } else {
                    toolFlipper.setInAnimation(slideInLeft);
                    toolFlipper.setOutAnimation(slideOutRight);
                }
                toolFlipper.setDisplayedChild(1);
            }
            if (pageToShow == 2) {
                selectToolButton(2);
                if (currChild == 2) return;
                toolFlipper.setInAnimation(slideInRight);
                toolFlipper.setOutAnimation(slideOutLeft);
                toolFlipper.setDisplayedChild(2);
            }

            // Page 3 highlights the adjust button (index 5) and opens the adjust panel even when
            // child 3 is already shown.
            if (pageToShow == 3) {
                selectToolButton(5);
                effectFragment.showAdjustPanel();
                if (currChild == 3) return;
                toolFlipper.setInAnimation(slideInRight);
                toolFlipper.setOutAnimation(slideOutLeft);
                toolFlipper.setDisplayedChild(3);
            }

            if (pageToShow == 4) {
                selectToolButton(6);
                if (currChild == 4) return;
                toolFlipper.setInAnimation(slideInRight);
                toolFlipper.setOutAnimation(slideOutLeft);
                toolFlipper.setDisplayedChild(4);
            }

            if (pageToShow == 5) {
                selectToolButton(7);
                if (currChild == 5) return;
                if (currChild == 6) {
                    toolFlipper.setInAnimation(slideInLeft);
                    toolFlipper.setOutAnimation(slideOutRight);
                } else {
                    toolFlipper.setInAnimation(slideInRight);
                    toolFlipper.setOutAnimation(slideOutLeft);
                }
                toolFlipper.setDisplayedChild(5);
            }

            // Page 7 reuses child 3, switching the effect fragment to tab 1 and highlighting the
            // frame button (index 3).
            if (pageToShow == 7) {
                selectToolButton(3);
                effectFragment.selectTab(1);
                if (currChild == 3) return;
                if (currChild == 2) {
                    toolFlipper.setInAnimation(slideInLeft);
                    toolFlipper.setOutAnimation(slideOutRight);
                } else {
                    toolFlipper.setInAnimation(slideInRight);
                    toolFlipper.setOutAnimation(slideOutLeft);
                }
                toolFlipper.setDisplayedChild(3);
            }

            // The main page has no footer button of its own, so the selection is cleared.
            if (pageToShow == 6) {
                selectToolButton(-1);
                if (currChild == 6) return;
                toolFlipper.setInAnimation(slideInRight);
                toolFlipper.setOutAnimation(slideOutLeft);
                toolFlipper.setDisplayedChild(6);
            }
        }
    }

    /**
     * Re-finds the row if needed; INVISIBLE hides it while keeping its layout space.
     */
    private void hideColorContainer() {
        if (colorContainer==null)
            colorContainer = (LinearLayout)findViewById(R.id.color_container);
        colorContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Both paths remove the blur fragment in a fresh transaction; onSaved first installs the
     * edited bitmap as the canvas photo.
     */
    BlurEraserFragment.EditorCallback blurFragmentListener = new BlurEraserFragment.EditorCallback() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(blurFragment);
            transaction.commit();
        }

        @Override
        public void onSaved(Bitmap saved) {
            canvasView.replaceBitmap(saved);
            // The fragment's source reference is cleared once its result has been taken.
            blurFragment.setSourceBitmap(null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(blurFragment);
            transaction.commit();
        }
    };

    /**
     * Reuses a fragment found by tag after recreation, otherwise creates one. Either way it gets
     * the callback again and the effect output when one is live, else the source photo.
     */
    private void showBlurFragment() {
        findViewById(R.id.blur_fragment_container).bringToFront();
        blurFragment = (BlurEraserFragment)getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (blurFragment==null){
            blurFragment = BlurEraserFragment.newInstance("blur");
            blurFragment.setCallback(blurFragmentListener);
            if (canvasView.overlayBitmap!=null && !canvasView.overlayBitmap.isRecycled()){
                blurFragment.setSourceBitmap(canvasView.overlayBitmap);
            } else {
                blurFragment.setSourceBitmap(sourceBitmap);
            }
            blurFragment.m(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.blur_fragment_container, blurFragment, "blur_fragment");
            // commitAllowingStateLoss lets this run from onCreate or a click even after state was
            // saved, at the cost of the add being dropped if that state is restored.
            transaction.commitAllowingStateLoss();
        } else {
            blurFragment.setCallback(blurFragmentListener);
            if (canvasView.overlayBitmap!=null && !canvasView.overlayBitmap.isRecycled()){
                blurFragment.setSourceBitmap(canvasView.overlayBitmap);
            } else {
                blurFragment.setSourceBitmap(sourceBitmap);
            }
        }
    }

    /**
     * Always hands over sourceBitmap rather than the effect output, so crop coordinates come back
     * in source pixels.
     */
    void showCropFragment() {
        findViewById(R.id.crop_fragment_container).bringToFront();
        cropFragment = (CropFragment)getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment==null){
            cropFragment = new CropFragment();
            cropFragment.setListener(cropCallback);
            cropFragment.setSourceBitmap(sourceBitmap);
            cropFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            transaction.commitAllowingStateLoss();
        } else {
            cropFragment.setListener(cropCallback);
            cropFragment.setSourceBitmap(sourceBitmap);
        }
    }


    /**
     * Runs its body once per activity instance; a retained fragment found by tag after recreation
     * gets the new photo and is reset to tab 0.
     */
    void showEffectFragment() {
        if (effectFragment == null) {
            effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                // Retained across configuration changes, which is why findFragmentByTag can return
                // it after recreation.
                effectFragment.setRetainInstance(true);
                effectFragment.setMenuVisibility(false);
                effectFragment.setBitmap(sourceBitmap);
                effectFragment.setArguments(getIntent().getExtras());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.square_effect_fragment_container, effectFragment, "MY_FRAGMENT");
                transaction.commit();
            } else {
                effectFragment.setBitmap(sourceBitmap);
                effectFragment.setMenuVisibility(false);
                effectFragment.selectTab(0);
            }
            // A fresh listener each time, because a retained fragment's old listener would still
            // reference the previous activity's canvas.
            effectFragment.setListener(new BitmapResultListener());
        }
    }

    /**
     * Yes saves then exits, No only closes the dialog, and the neutral button exits without
     * saving.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setMessage(R.string.square_lib_save_message);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SaveImageTask().execute(saveThenExit);
            }
        });
        builder.setNegativeButton(getString(R.string.negative_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNeutralButton(R.string.square_lib_save_no, new ExitDialogListener());
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The effect output is drawn over the photo with the same imageMatrix, so it lines up only
     * when it has the photo's pixel size.
     */
    class BitmapResultListener implements EffectFragment.EffectBitmapListener{
        @Override
        public void onBitmapReady(Bitmap outBitmap) {
            canvasView.overlayBitmap = outBitmap;
            canvasView.postInvalidate();
        }
    }

    /**
     * Draws the framed photo with its background, cascade cells and guides, and handles pan, pinch
     * and rotate gestures. backgroundMode 0 uses a fill colour or pattern, 1 an effect background,
     * and 2 nested cascade cells.
     */
    class CollageCanvasView extends View {
        /**
         * Background bitmap for modes 1 and 2, produced by applyEffect; it may be
         * patternManager.backgroundBitmap itself when the radius is 0.
         */
        Bitmap effectBitmap;
        /**
         * Effect fragment output drawn over the photo with imageMatrix; setSourceBitmap sets it to
         * the photo itself.
         */
        Bitmap overlayBitmap;
        Bitmap patternBitmap;
        /**
         * Maps effectBitmap to cover the frame, rebuilt by fitMatrix whenever the frame or
         * background changes.
         */
        Matrix effectMatrix;
        private RotationGestureDetector rotationDetector;
        EffectProcessor effectProcessor;
        /**
         * Degrees within which the rotation gesture snaps to 0, ±90 or ±180.
         */
        float rotationSnap = 4.0f;
        Matrix imageMatrix = new Matrix();
        /**
         * Frame size in pixels: a square of the smaller canvas side in screen mode 0, the photo
         * scaled to fit the canvas in mode 1.
         */
        int fitWidth;
        int fitHeight;
        /**
         * 0 for the square frame, 1 for the photo-shaped frame; toggled by toggleScreenMode.
         */
        int screenMode = 0;
        int backgroundMode = 0;
        /**
         * Top-left corner of the frame on screen; offsetY includes topOffset.
         */
        int offsetX;
        int offsetY;
        float imageWidth;
        float imageHeight;
        /**
         * Starts at 14; applyEffect replaces it with the processor's radius, or with 0 when a
         * pattern is used unprocessed.
         */
        private int blurRadius = 14;
        /**
         * Region of effectBitmap drawn into each cascade cell, computed by computeCropRect.
         */
        Rect cropRect = new Rect();
        Paint fillPaint;
        /**
         * Four reusable destination rects resized on every draw; cascadeCount selects how many are
         * drawn.
         */
        RectF[] cascadeCells = {new RectF(), new RectF(), new RectF(), new RectF()};
        int cascadeCount = 4;
        /**
         * Recomputed in onDraw as a quarter of the frame.
         */
        float cellWidth = 120f;
        float cellHeight = 120f;
        PointF pivotPoint = new PointF();
        Paint guidePaint = new Paint();
        /**
         * guidePath fields hold the guide lines in image coordinates; guideVertical and
         * guideHorizontal receive them mapped through imageMatrix whenever they are drawn.
         */
        Path guidePathVertical, guideVertical = new Path();
        Path guidePathHorizontal, guideHorizontal = new Path();
        Paint bitmapPaint;
        /**
         * canvasHeight excludes bottomReserve; canvasBottom keeps the full display height for the
         * masking rects.
         */
        int canvasWidth;
        int canvasHeight;
        int canvasBottom;
        Paint backgroundPaint;
        Paint highlightPaint;
        float[] touchPoint = new float[2];
        /**
         * True while the rotation gesture is snapped; onDraw draws the dashed guides only then,
         * and lifting a finger clears it.
         */
        boolean isRotationSnapped = false;
        /**
         * Detector angle applied so far in the current gesture; reset to 0 when a pointer lifts.
         */
        float currentAngle;
        private RectF mappedRect = new RectF(), checkBounds = new RectF();
        float lastTouchX, lastTouchY;
        /**
         * -1 while no drag is tracked.
         */
        private int activePointerId = -1;
        float[] centerCoords = new float[2];
        float pinchScale = 1f;

        /**
         * Sizes itself from the display: the canvas height loses bottomReserve and canvasBottom
         * keeps the full height. Reads sourceBitmap, so the activity must have loaded it first.
         */
        public CollageCanvasView(Context context, int displayWidth, int displayHeight) {
            super(context);

            canvasWidth = displayWidth;
            canvasHeight = (int) (displayHeight-bottomReserve);
            canvasBottom = displayHeight;

            bitmapPaint = new Paint();

            // Provisional; updateLayout below recomputes the frame from the canvas sizes.
            fitHeight = fitWidth = Math.min(displayWidth,displayHeight);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();

            mappedRect.set(0,0,imageWidth, imageHeight);

            // Dash length is 1/40 of the canvas width and the stroke a sixth of that; the
            // fallbacks of 5 apply only on a zero-width canvas. Example: 1080 px gives 27 px
            // dashes and a 4.5 px stroke.
            float guideLineSize = canvasWidth / 40f;
            if (guideLineSize<=0) {
                guideLineSize = 5;
            }
            float strokeWidth = guideLineSize/6;
            if (strokeWidth<=0) {
                strokeWidth = 5;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{guideLineSize, guideLineSize}, 0));
            guidePathHorizontal = new Path();
            guidePathVertical = new Path();

            // Needs imageWidth, imageHeight and both guide paths set above, because it fits the
            // photo and calls updateGuidePaths.
            updateLayout();

            // Assigns the activity's scaleDetector field, which onTouchEvent reads.
            scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener());

            rotationDetector = new RotationGestureDetector(rotationListener);
            backgroundPaint = new Paint();
            backgroundPaint.setColor(ContextCompat.getColor(SquareArtActivity.this, R.color.background_main));

            highlightPaint = new Paint();
            highlightPaint.setColor(Color.YELLOW);

            highlightPaint.setStrokeWidth(20);
            effectMatrix = new Matrix();
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(Color.WHITE);
            guidePaint.setStyle(Paint.Style.STROKE);
            updateGuidePaths();
        }

        /**
         * A crosshair through the image centre, reaching a fifth of the image beyond each edge.
         * Example: a 1000x500 image gives a vertical line at x=500 from y=-100 to y=600.
         */
        private void updateGuidePaths() {
            guidePathVertical.reset();
            guidePathHorizontal.reset();
            guidePathVertical.moveTo(imageWidth / 2, -imageHeight / 5);
            guidePathVertical.lineTo(imageWidth / 2, imageHeight / 5 * 6);
            guidePathHorizontal.moveTo(-imageWidth / 5, imageHeight / 2);
            guidePathHorizontal.lineTo(imageWidth / 5 * 6, imageHeight / 2);
        }

        /**
         * Renders the frame area to a new bitmap scaled toward the size returned by
         * CollageUtils.getMaxSide, and writes it as a JPEG. Example: if that call returned 2048
         * for a 1080x1080 frame, targetScale would be about 1.896 and the output 2048x2048.
         */
        private String exportImage(){
            float frameSide = Math.max(fitHeight,fitWidth);
            float targetScale = CollageUtils.getMaxSide(appContext, 2048.0f)/frameSide;
            int targetWidth = (int)(fitWidth*targetScale);
            int targetHeight = (int) (fitHeight * targetScale);
            // Falls back to the frame size when scaling rounds to zero or below.
            Bitmap outBitmap = Bitmap.createBitmap(targetWidth > 0 ? targetWidth : fitWidth, targetHeight > 0 ? targetHeight : fitHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);
            Matrix localMatrix = new Matrix();
            localMatrix.reset();
            // Screen coordinates are shifted so the frame's top-left becomes the origin and then
            // scaled, so the same draw calls as onDraw land in the output bitmap.
            localMatrix.postTranslate(-offsetX, -offsetY);
            localMatrix.postScale(targetScale,targetScale);
            canvas.setMatrix(localMatrix);

            // Mode 0 fills with the colour or pattern paint; modes 1 and 2 draw the effect
            // background instead.
            if (backgroundMode==0){
                canvas.drawRect(offsetX, offsetY, offsetX + fitWidth, offsetY + fitHeight, fillPaint);
            }

            if (effectBitmap!=null && !effectBitmap.isRecycled() && (backgroundMode==1 || backgroundMode==2)){
                canvas.drawBitmap(effectBitmap, effectMatrix, bitmapPaint);
                if (backgroundMode==2){
                    for (int i = 0; i< cascadeCount; i++){
                        canvas.drawBitmap(effectBitmap, cropRect, cascadeCells[i], bitmapPaint);
                    }
                }
            }

            // Unlike onDraw, no masking rects are needed: anything outside the frame falls outside
            // the output bitmap.
            canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
            if (overlayBitmap!=null && !overlayBitmap.isRecycled()){
                canvas.drawBitmap(overlayBitmap, imageMatrix, bitmapPaint);
            }

            // Decorations are drawn in container order, so later children end up on top as they do
            // on screen.
            int childCount = stickerContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Matrix tempMatrix = new Matrix();
                View v = stickerContainer.getChildAt(i);
                if (v instanceof StickerView) {
                    StickerView sticker = (StickerView) v;
                    StickerData data = sticker.getStickerData();
                    // The data matrix is in screen space; the same shift and scale as the photo
                    // map the sticker into the output.
                    tempMatrix.set(data.getMatrix());

                    tempMatrix.postTranslate(-offsetX, -offsetY);
                    tempMatrix.postScale(targetScale,targetScale);

                    canvas.setMatrix(tempMatrix);
                    Bitmap stickerBitmap = sticker.getSavedStickerBitmap();
                    if (stickerBitmap!=null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, data.left, data.top, sticker.stickerPaint);
                    }
                } else if (v instanceof TextDecorateView) {
                    TextDecorateView text = (TextDecorateView) v;
                    TextData data = text.getTextData();
                    // An empty text matrix leaves tempMatrix at identity before the shift and
                    // scale.
                    if (!data.isMatrixEmpty()) {
                        tempMatrix.set(data.getMatrix());
                    }
                    tempMatrix.postTranslate(-offsetX, -offsetY);
                    tempMatrix.postScale(targetScale,targetScale);

                    canvas.setMatrix(tempMatrix);
                    TextMirrorHelper.drawText(canvas, data, canvasWidth);
                }
            }

            // Named by the current time in milliseconds inside the SavePaths directory; mkdirs
            // creates the folder when it is missing.
            String filePath = SavePaths.getSaveDirectory(SquareArtActivity.this) + String.valueOf(System.currentTimeMillis()) + ".jpg";
            new File(filePath).getParentFile().mkdirs();
            // A failed write is logged and returns null, so no caller gets a path with no file
            // behind it.
            try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
                if (!outBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                    filePath = null;
                }
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                filePath = null;
            }
            // The output bitmap is recycled on every path; only the path string leaves this
            // method.
            outBitmap.recycle();
            return filePath;
        }

        /**
         * Flips between square and photo-shaped frame; updateLayout re-fits the photo and the
         * stickers are re-mapped to the new imageMatrix.
         */
        public void toggleScreenMode() {
            screenMode = (screenMode == 0) ? 1 : 0;
            updateLayout();

            applyMatrixToStickers(imageMatrix);
        }

        /**
         * Clearing the shader lets the solid colour replace any pattern; it only shows in
         * background mode 0.
         */
        void setFillColor(int color) {
            if (fillPaint==null)
                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setShader(null);
            fillPaint.setColor(color);
            postInvalidate();
        }

        /**
         * Example: on an 800x600 image, a request of (100,50,900,700) clamps to 800 and 600 and
         * crops 700x550 from (100,50). Only right and bottom are clamped.
         */
        public void cropToRegion(int cropLeft, int cropTop, int cropRight, int cropBottom) {
            Bitmap oldBitmap = sourceBitmap;

            int rightBound = (cropRight<=imageWidth) ?  cropRight : (int) imageWidth;
            int bottomBound = (cropBottom<=imageHeight) ?  cropBottom : (int) imageHeight;
            int cropWidth = rightBound-cropLeft;
            int cropHeight = bottomBound-cropTop;

            // Zero or negative size leaves the photo and layout unchanged.
            if (cropWidth>0 && cropHeight>0){
                //apply crop
                if (Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB_MR1) {
                    sourceBitmap = EffectProcessor.cropBitmapCompat(oldBitmap,cropLeft,cropTop,cropWidth,cropHeight, false);
                } else {
                    sourceBitmap = Bitmap.createBitmap(oldBitmap, cropLeft,cropTop,cropWidth,cropHeight);
                }

                // The effect fragment gets the new photo before the old one is recycled, so its
                // preview never refers to a recycled bitmap.
                effectFragment.setBitmap(sourceBitmap);
                effectFragment.invalidatePreview();

                // createBitmap can return its source when the crop covers the whole image;
                // recycling it then would destroy the new photo.
                if (oldBitmap!=sourceBitmap){
                    oldBitmap.recycle();
                }

                imageHeight = sourceBitmap.getHeight();
                imageWidth = sourceBitmap.getWidth();

                mappedRect.set(0,0, imageWidth, imageHeight);

                // Re-fits the frame and guides for the new size, then applyTransform(0) centres
                // the photo and re-syncs stickers.
                updateLayout();
                updateGuidePaths();
                applyTransform(0);
            }
        }

        /**
         * Index -1 resets to plain white; otherwise the bitmap is tiled across the frame with a
         * repeating shader. A null or recycled pattern leaves the paint unchanged and skips the
         * redraw.
         */
        void setPattern(int patternIndex, Bitmap patternBitmap) {
            if (fillPaint==null) {
                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setColor(Color.WHITE);
            }
            if (patternIndex == -1) {
                fillPaint.setShader(null);
                fillPaint.setColor(Color.WHITE);
            } else {
                if (patternBitmap!=null && !patternBitmap.isRecycled()){
                    this.patternBitmap = patternBitmap;
                    fillPaint.setShader(new BitmapShader(this.patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                } else {
                    return;
                }
            }
            postInvalidate();
        }

        /**
         * cascade selects background mode 2 (nested cells) and otherwise mode 1. A loaded pattern
         * background takes priority over the photo as input. Radius 0 uses that background
         * unprocessed and leaves blurRadius at 0. effectBitmap must come back non-null, because
         * its size is read right after.
         */
        public void applyEffect(int radius, boolean cascade) {
            if (effectProcessor ==null)
                effectProcessor = new EffectProcessor();
            backgroundMode = cascade? 2:1;
            // The pattern check is repeated in both branches so a pattern that was recycled falls
            // back to the photo.
            if (patternManager!=null && patternManager.backgroundBitmap!=null && !patternManager.backgroundBitmap.isRecycled() && radius==0){
                effectBitmap = patternManager.backgroundBitmap;
                blurRadius = 0;
            } else if (patternManager!=null && patternManager.backgroundBitmap!=null && !patternManager.backgroundBitmap.isRecycled()){
                // blurRadius is read back from the processor rather than taken from the argument.
                effectBitmap = effectProcessor.applyEffect(SquareArtActivity.this,patternManager.backgroundBitmap,radius);
                blurRadius = effectProcessor.getRadius();
            } else {
                effectBitmap = effectProcessor.applyEffect(SquareArtActivity.this,sourceBitmap,radius);
                blurRadius = effectProcessor.getRadius();
            }
            // The cover matrix and cascade crop both depend on the new background's size, so they
            // are rebuilt for every call.
            fitMatrix(effectMatrix, effectBitmap.getWidth(), effectBitmap.getHeight());
            computeCropRect(effectBitmap.getWidth(),effectBitmap.getHeight());
            postInvalidate();
        }

        /**
         * Installs the blur editor's result as the photo and updates the effect fragment;
         * applyTransform(0) re-centres it in the frame.
         */
        public void replaceBitmap(Bitmap newBitmap) {
            sourceBitmap = newBitmap;
            effectFragment.setBitmap(sourceBitmap);
            effectFragment.invalidatePreview();
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            applyTransform(0);
        }

        /**
         * Cover fit: the larger scale makes the bitmap fill the frame and overflow on the other
         * axis, centred by a negative padding. Example: frame 1080x1080, bitmap 2000x1000 gives
         * scale 1.08, size 2160x1080, xPadding -540, yPadding 0.
         */
        void fitMatrix(Matrix matrix, float width, float height){
            matrix.reset();
            float scale = Math.max(fitWidth/width, fitHeight/height);
            float scaledWidth = width*scale, scaledHeight = height * scale;
            float xPadding = (fitWidth-scaledWidth)/2, yPadding = (fitHeight-scaledHeight)/2;
            matrix.postScale(scale, scale);
            matrix.postTranslate(offsetX+xPadding, offsetY+yPadding);
        }

        /**
         * Tests the photo's mapped bounding box, which for a rotated photo is larger than the
         * photo itself.
         */
        public boolean containsPoint(float touchX, float touchY) {
            mappedRect.set(0,0,imageWidth, imageHeight);
            touchPoint[0] = touchX;
            touchPoint[1] = touchY;

            // mapRect maps in place, which is why mappedRect is reset at the start of each call.
            imageMatrix.mapRect(mappedRect);
            if (mappedRect.contains(touchX, touchY)){
                return true;
            } else{
                return false;
            }
        }

        /**
         * Returns the photo's centre in screen coordinates; the same PointF is reused, so callers
         * must read it before calling again.
         */
        PointF getCenterPoint() {
            if (pivotPoint==null)
                pivotPoint = new PointF();
            if (centerCoords==null){
                centerCoords = new float[2];
            }
            centerCoords[1] = imageHeight/2f;
            centerCoords[0] = imageWidth/2f;
            imageMatrix.mapPoints(centerCoords);
            pivotPoint.set(centerCoords[0], centerCoords[1]);
            return pivotPoint;
        }

        /**
         * Mode 0 takes the largest centred square; mode 1 takes the largest centred region with
         * the photo's aspect ratio.
         */
        void computeCropRect(float width, float height){
            if (screenMode==0) {
                float dimension = Math.min(width,height);
                int cropX = (int) ((width - dimension) / 2);
                int cropY = (int) ((height - dimension) / 2);
                cropRect.set(
                        cropX, cropY, (int)(cropX + dimension), (int)(cropY + dimension));
            } else {
                // Example mode 1: a 1000x1000 background and a 4:3 photo (ratio 1.333, not below
                // 1) give full width, height 750 and top 125.
                int cropX, cropY, cropRight, cropBottom;
                float aspectRatio = imageWidth/imageHeight;
                if (aspectRatio<(width/height)){
                    float scaledWidth = height*aspectRatio;
                    cropX = (int) ((width - scaledWidth) / 2);
                    cropY = 0;
                    cropRight = (int)(cropX + scaledWidth);
                    cropBottom = (int) height;
                } else {
                    float scaledHeight = width/aspectRatio;
                    cropX = 0;
                    cropY = (int)((height - scaledHeight) / 2);
                    cropRight = (int)width;
                    cropBottom = (int)(cropY + scaledHeight);
                }
                cropRect.set(cropX,cropY,cropRight,cropBottom);
            }
        }
        /**
         * Mode 0 fits the whole photo inside the frame, 1 covers the frame, 2 and 3 rotate by 90
         * and -90 degrees, 4 and 5 flip horizontally and vertically; rotations and flips build on
         * the current matrix.
         */
        public void applyTransform(int mode){
            // Taken before modes 0 and 1 reset the matrix; only modes 2 to 5 use it, as the pivot.
            PointF center = getCenterPoint();
            if (mode==0){
                //center and fit
                imageMatrix.reset();
                float sX = fitWidth/imageWidth;
                float sY = fitHeight/imageHeight;
                float baseScale = Math.min(sX, sY);

                float scaledWidth = imageWidth*baseScale, scaledHeight = imageHeight * baseScale;
                float xPadding = (fitWidth-scaledWidth)/2;
                float yPadding = (fitHeight-scaledHeight)/2;

                imageMatrix.postScale(baseScale, baseScale);
                imageMatrix.postTranslate(offsetX+xPadding, offsetY+yPadding);
            } else {
                if (mode==1){
                    //fill
                    fitMatrix(imageMatrix, imageWidth, imageHeight);
                } else{
                    // Rotating or flipping about the photo's centre keeps the photo in place on
                    // screen.
                    if (mode==3){
                        imageMatrix.postRotate(-90f, center.x, center.y);
                    } else if (mode==2){
                        imageMatrix.postRotate(90f, center.x, center.y);
                    } else if (mode==4) {
                        imageMatrix.postScale(-1f,1f,center.x,center.y);
                    } else if (mode==5) {
                        imageMatrix.postScale(1f,-1f,center.x,center.y);
                    }
                }

            }
            // Stickers follow every transform, so they stay attached to the same part of the
            // photo.
            applyMatrixToStickers(imageMatrix);
            postInvalidate();
        }

        /**
         * Example mode 1: canvas 1080x1500 and photo 2000x1000 give scale min(0.54, 1.5) = 0.54,
         * frame 1080x540, offsetX 0 and offsetY topOffset + 480.
         */
        public void updateLayout() {
            if (screenMode==0){
                //square frame
                fitHeight = fitWidth = Math.min(canvasWidth, canvasHeight);
            } else if (screenMode==1){
                    // The frame takes the photo's shape scaled to fit the canvas.
                    float sX = canvasWidth/imageWidth;
                    float sY = canvasHeight/imageHeight;
                    float baseScale = Math.min(sX, sY);
                    float scaledWidth = imageWidth*baseScale, scaledHeight = imageHeight * baseScale;
                    fitWidth = (int)scaledWidth;
                    fitHeight = (int)scaledHeight;
            }

            // Centres the frame horizontally and vertically within the canvas area below the
            // header.
            offsetX = Math.abs(canvasWidth-fitWidth)/2;
            offsetY = (int) (topOffset+ Math.abs(canvasHeight - fitHeight) / 2);

            // The photo is fit inside the frame: in mode 1 this fills the frame exactly, in mode 0
            // it leaves bands on the shorter axis.
            float sX = fitWidth/imageWidth;
            float sY = fitHeight/imageHeight;
            float baseScale = Math.min(sX, sY);

            float scaledWidth = imageWidth*baseScale, scaledHeight = imageHeight * baseScale;
            float xPadding = (fitWidth-scaledWidth)/2;
            float yPadding = (fitHeight-scaledHeight)/2;

            // Resetting here throws away any pan, zoom or rotation the user applied. Callers such
            // as toggleScreenMode re-sync the stickers afterwards.
            imageMatrix.reset();
            imageMatrix.postScale(baseScale, baseScale);
            imageMatrix.postTranslate(offsetX + xPadding, offsetY + yPadding);

            updateGuidePaths();

            // The background depends on the frame size, so it is re-fitted here whenever one
            // exists.
            if (effectBitmap!=null && !effectBitmap.isRecycled()){
                fitMatrix(effectMatrix, effectBitmap.getWidth(),effectBitmap.getHeight());
                computeCropRect(effectBitmap.getWidth(),effectBitmap.getHeight());
            }
            invalidate();
        }


        /**
         * Draws the background, then the photo and effect overlay, then guides, then four
         * background-coloured rects that mask everything outside the frame.
         */
        @Override
        public void onDraw(Canvas canvas) {
            // Integer division: a 1081 px frame gives 270.
            cellWidth = fitWidth/4;
            cellHeight = fitHeight / 4;

            if (backgroundMode==0) {
                canvas.drawRect(offsetX, offsetY, offsetX + fitWidth, offsetY + fitHeight, fillPaint);
            }

            if (backgroundMode==2){
                // Each cell is inset one step further. Example: with a 1080 frame and 4 cells, the
                // step is 270/5 = 54, so cell i is inset 54(i+1) px from each edge of the frame.
                float insetX = cellWidth/(cascadeCount+1), insetY = cellHeight/(cascadeCount+1);

                for (int i = 0; i< cascadeCount; i++){
                    RectF dest = cascadeCells[i];
                    int next = i+1;
                    dest.set(offsetX+next*insetX, offsetY+next*insetY, offsetX+fitWidth-next*insetX, offsetY+fitHeight-next*insetY);
                }
            }

            if (effectBitmap!=null && !effectBitmap.isRecycled() && (backgroundMode==1 || backgroundMode==2)){
                canvas.drawBitmap(effectBitmap, effectMatrix, bitmapPaint);
                if (backgroundMode==2){
                    for (int i = 0; i< cascadeCount; i++){
                        canvas.drawBitmap(effectBitmap, cropRect, cascadeCells[i], bitmapPaint);
                    }
                }
            }

            canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
            if (overlayBitmap!=null && !overlayBitmap.isRecycled()){
                canvas.drawBitmap(overlayBitmap, imageMatrix, bitmapPaint);
            }
            // The guides are mapped through imageMatrix so they follow the photo's current
            // rotation.
            if (isRotationSnapped){
                guidePathVertical.transform(imageMatrix, guideVertical);
                guidePathHorizontal.transform(imageMatrix, guideHorizontal);
                canvas.drawPath(guideVertical, guidePaint);
                canvas.drawPath(guideHorizontal, guidePaint);
            }
            // Top band across the full width, the band below the frame, the left column and the
            // right column; together they hide the panned photo and background outside the frame.
            canvas.drawRect(0,0,canvasWidth, offsetY, backgroundPaint);
            canvas.drawRect(offsetX, offsetY + fitHeight, canvasWidth, canvasBottom, backgroundPaint);
            canvas.drawRect(0,0, offsetX, canvasBottom, backgroundPaint);
            canvas.drawRect(offsetX + fitWidth,offsetY,canvasWidth,canvasBottom, backgroundPaint);
        }
        /**
         * Rotation in whole degrees. A matrix rotated with postRotate(30) reads -30, because
         * MSKEW_X holds minus the sine and MSCALE_X the cosine.
         */
        float getRotationAngle(Matrix matrix){
            matrix.getValues(matrixValues);
            return Math.round( Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
        }
        float[] matrixValues = new float[9];
        Matrix initialMatrix = new Matrix();


        /**
         * Both detectors see every event first, then single-finger drags pan the photo. Every
         * handled event re-maps the stickers and redraws.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            scaleDetector.onTouchEvent(e);
            rotationDetector.onTouchEvent(e);
            final int action = e.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = e.getX();
                    final float y = e.getY();
                    boolean isHit = containsPoint(x,y);
                    // Returning false for a touch outside the photo's bounds gives up the gesture,
                    // so views below can receive it.
                    if (!isHit){
                        return false;
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    // Save the ID of this pointer
                    activePointerId = e.getPointerId(0);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Find the index of the active pointer and fetch its position
                    final int pointerIndex = e.findPointerIndex(activePointerId);
                    final float x = e.getX(pointerIndex);
                    final float y = e.getY(pointerIndex);
                    // Calculate the distance moved
                    final float dx = x - lastTouchX;
                    final float dy = y - lastTouchY;
                    // The drag is added in screen pixels, so the photo follows the finger
                    // regardless of its scale or rotation.
                    imageMatrix.postTranslate(dx, dy);
                    // Remember this touch position for the next move event
                    lastTouchX = x;
                    lastTouchY = y;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Lifting the last finger hides the guides and ends the drag.
                    isRotationSnapped = false;
                    activePointerId = -1;
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    isRotationSnapped = false;
                    activePointerId = -1;
                    break;
                }

                // Resets currentAngle so the next rotation starts from zero, and hands the drag to
                // the remaining finger so panning does not jump.
                case MotionEvent.ACTION_POINTER_UP: {
                    isRotationSnapped = false;
                    currentAngle = 0;
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = e.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = e.getX(newPointerIndex);
                        lastTouchY = e.getY(newPointerIndex);
                        activePointerId = e.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }

            applyMatrixToStickers(imageMatrix);

            postInvalidate();
            return true;
        }
        /**
         * Scales about the photo's centre rather than the gesture focus.
         */
        private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pinchScale = detector.getScaleFactor();

                if (detector.isInProgress()){

                }
                // Each callback's factor is clamped to 0.1–5; the factors compound, so the photo's
                // total scale has no bound.
                pinchScale = Math.max(0.1f, Math.min(pinchScale, 5.0f));
                PointF center = getCenterPoint();
                imageMatrix.postScale(pinchScale, pinchScale,center.x,center.y);
                CollageCanvasView.this.invalidate();
                return true;
            }
        }

        /**
         * Applies only the change since the last callback, snapping when the resulting rotation
         * comes within rotationSnap of 0, ±90 or ±180. Example: frameRef 2, currentAngle 10, angle
         * 11 gives 3, under 4, so angle becomes 8 and postRotate(2) brings the reading from 2 to
         * 0.
         */
        RotationGestureDetector.OnRotationListener rotationListener = new RotationGestureDetector.OnRotationListener() {
            @Override
            public void onRotate(RotationGestureDetector detector) {
                //detection
                float angle = detector.getAngle();
                float frameRef = getRotationAngle(imageMatrix);

                // Already at a right angle: a change smaller than rotationSnap is ignored, so the
                // snap holds until the fingers move clearly away.
                if (frameRef==0 || frameRef==90 || frameRef==180 || frameRef==-180 || frameRef==-90){
                    if (Math.abs(currentAngle-angle)<rotationSnap)
                    {
                        isRotationSnapped = true;
                        return;
                    } else {
                        //go regular
                        if (Math.abs(frameRef-currentAngle+angle)<rotationSnap){
                            //reference angle
                            angle = currentAngle-frameRef;
                            isRotationSnapped = true;
                        } else
                        //snap at point 1
                        if (Math.abs(90-(frameRef-currentAngle+angle))<rotationSnap)
                        {
                            angle = (currentAngle+90)-frameRef;
                            isRotationSnapped = true;
                        }
                        //point 2
                        else if (Math.abs(180-(frameRef-currentAngle+angle))<rotationSnap)
                        {
                            angle = (currentAngle+180)-frameRef;
                            isRotationSnapped = true;
                        }
                        //point 3
                        else if (Math.abs(-180-(frameRef-currentAngle+angle))<rotationSnap)
                        {
                            angle = (currentAngle-180)-frameRef;
                            isRotationSnapped = true;
                        }
                        //point 4
                        else if (Math.abs(-90-(frameRef-currentAngle+angle))<rotationSnap)
                        {
                            angle = (currentAngle-90)-frameRef;
                            isRotationSnapped = true;
                        }
                        else {
                            isRotationSnapped = false;
                        }
                    }
                } else {
                    // Off a right angle, the same five targets are tested without the hold above.
                    if (Math.abs(frameRef-currentAngle+angle)<rotationSnap){
                        //reference angle
                        angle = currentAngle-frameRef;
                        isRotationSnapped = true;
                    } else
                    //snap at point 1
                    if (Math.abs(90-(frameRef-currentAngle+angle))<rotationSnap)
                    {
                        angle = (currentAngle+90)-frameRef;
                        isRotationSnapped = true;
                    }
                    //point 2
                    else if (Math.abs(180-(frameRef-currentAngle+angle))<rotationSnap)
                    {
                        angle = (currentAngle+180)-frameRef;
                        isRotationSnapped = true;
                    }
                    //point 3
                    else if (Math.abs(-180-(frameRef-currentAngle+angle))<rotationSnap)
                    {
                        angle = (currentAngle-180)-frameRef;
                        isRotationSnapped = true;
                    }
                    //point 4
                    else if (Math.abs(-90-(frameRef-currentAngle+angle))<rotationSnap)
                    {
                        angle = (currentAngle-90)-frameRef;
                        isRotationSnapped = true;
                    }
                    else {
                        isRotationSnapped = false;
                    }
                }


                // The rotation pivot is the photo's current centre on screen.
                PointF centerPoint = getCenterPoint();
                //set
                imageMatrix.postRotate(currentAngle - angle, centerPoint.x, centerPoint.y);
                // currentAngle records the total applied so the next callback can compute its
                // difference.
                currentAngle = angle;

                invalidate();
            }
        };
    }

    /**
     * Each decoration's screen matrix becomes its stored matrix followed by the photo matrix, so
     * it moves, scales and rotates with the photo. Views whose data has no canvas matrix are
     * skipped, and every child is cast to DecorateView.
     */
    void applyMatrixToStickers(Matrix imageMatrix){
        if (imageMatrix!= null && stickerContainer!=null && stickerContainer.getChildCount()>0){
            int childCount = stickerContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                DecorateView v = (DecorateView)stickerContainer.getChildAt(i);
                DecorateData data = v.getData();
                DecorateMatrix matrix = data.getCanvasMatrix();
                if (matrix!=null){
                    v.setMatrix(matrix);
                    DecorateMatrix newMatrix = new DecorateMatrix(data.getMatrix());
                    newMatrix.postConcat(imageMatrix);
                    v.setMatrix(newMatrix);
                    v.postInvalidate();
                }
            }
        }
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new ToolSeekBarListener();

    /**
     * Cheap updates (value label, cascade count, sticker blur and opacity) happen while dragging;
     * the background effect, motion blur and focal zoom are applied only on release.
     */
    class ToolSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.nocrop_blur_seek_bar || id == R.id.seekbar_square_cascade_blur) {
                // Progress divided by 4 and truncated: progress 57 shows 14.
                blurValueText.setText("" + (int) (progress / 4f));
            } else if (id == R.id.seekbar_square_cascade_number) {
                // Progress 0 draws one cell.
                canvasView.cascadeCount = progress + 1;
                canvasView.invalidate();
            } else if (id == R.id.seekbar_sticker_blur) {
                if (activeSticker!=null){
                    // Uses the same quarter-step mapping as the background blur, capped at 25.
                    activeSticker.setBlurSticker((int) progressToBlur(progress));
                }
            } else if (id == R.id.seekbar_sticker_opacity) {
                if (activeSticker!=null){
                    activeSticker.setBitmapAlpha(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Heavy work waits for release because applyEffect rebuilds the whole background
            // bitmap.
            int id = seekBar.getId();
            if (id == R.id.nocrop_blur_seek_bar || id == R.id.seekbar_square_cascade_blur) {
                int progress = seekBar.getProgress();
                float blurValue = progressToBlur(progress);
                // The two blur bars mirror each other: releasing one sets the other to the same
                // progress, and cascaded picks background mode 2 or 1.
                boolean cascaded = (id == R.id.seekbar_square_cascade_blur);
                if (cascaded) {
                    blurSeekBar.setProgress(progress);
                } else {
                    cascadeBlurSeekBar.setProgress(progress);
                    blurValueText.setText("" + (int) blurValue);
                }
                // Example: progress 57 gives 14.25, applied as radius 14.
                canvasView.applyEffect((int) blurValue, cascaded);
            } else if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                if (activeSticker!=null){
                    // Both bars get a max of 50 when the panel opens, so distance and angle run
                    // from 0 to 5.0 in tenths.
                    float distance = motionDistanceSeekBar.getProgress() / 10.0f;
                    float angle = motionAngleSeekBar.getProgress() / 10.0f;
                    activeSticker.setMotionBlur(distance, angle);
                }
            } else if (id == R.id.seekbar_sticker_focal_zoom_horizontal || id == R.id.seekbar_sticker_focal_zoom_vertical) {
                if (activeSticker!=null){
                    activeSticker.setFocalZoom(focalZoomHorizontalSeekBar.getProgress(), focalZoomVerticalSeekBar.getProgress());
                }
            }
        }
    }

    /**
     * Maps progress to a radius in quarter steps, clamped to 0–25; progress 100 or more gives 25.
     */
    private float progressToBlur(int progress) {
        float blurValue = progress/4f;
        if (blurValue>25.0f)
            blurValue = 25.0f;
        if (blurValue<0) blurValue = 0;
        return blurValue;
    }

    /**
     * Inverse of progressToBlur for whole radii: 6 gives 24, and 25 or more gives 100.
     */
    private int blurToProgress(int blurValue) {
        if (blurValue>=25)
            return 100;
        if (blurValue<=0) return 0;
        return blurValue*4;
    }

    /**
     * Every child added to the container, sticker or text, gets a touch-up hook; the cast assumes
     * only DecorateView children are ever added.
     */
    class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        class StickerTouchListener implements DecorateView.TouchUpListener{
            @Override
            public void onTouchUp(DecorateData data) {
                // Hands the current photo matrix to the decoration's data each time a touch on it
                // ends.
                data.setMatrix(canvasView.imageMatrix);
            }
        }
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new StickerTouchListener());
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }

    /**
     * Shared onClick for layout buttons; every click first closes the eraser without saving and
     * deselects the sticker. Two if-chains run in turn, so the background button reaches
     * showToolPage(1) from both, and any id the second chain does not match, including those the
     * first handled, goes to effectFragment.handleClick.
     */
    public void myClickHandler(View v) {
        closeEraser(false);
        if (activeSticker!=null)
            activeSticker.setViewSelected(false);
        int i = v.getId();
        if (i == R.id.nocrop_fit) {
            // Buttons map to applyTransform modes: fit 0, center 1 (cover), rotate left 3, rotate
            // right 2, flip horizontal 4, flip vertical 5.
            canvasView.applyTransform(0);
        } else if (i == R.id.nocrop_center) {
            canvasView.applyTransform(1);
        } else if (i == R.id.button_straighten_rotate_left) {
            canvasView.applyTransform(3);
        } else if (i == R.id.button_straighten_rotate_right) {
            canvasView.applyTransform(2);
        } else if (i == R.id.button_straighten_flip_horizontal) {
            canvasView.applyTransform(4);
        } else if (i == R.id.button_straighten_flip_vertical) {
            canvasView.applyTransform(5);
        } else if (i == R.id.button_crop) {
            showCropFragment();
        } else if (i == R.id.button_square_blur) {
            showToolPage(6);
            showBlurFragment();
        } else if (i == R.id.button_square_cascade) {
            // Rebuilds the background in cascade mode with the current radius before showing the
            // cascade page.
            canvasView.applyEffect(canvasView.blurRadius, true);
            showToolPage(4);
        }
        else if (i == R.id.button_save_square_image) {
            new SaveImageTask().execute(saveToGallery);
        }
        else if (i == R.id.button_cancel_square_image) {
            showCancelDialog();
        } else if (i == R.id.hide_color_container) {
            hideColorContainer();
        } else if (i == R.id.button_mirror_text) {
            showToolPage(6);
            // Adds a text decoration into the shared container slot, then shows the main page.
            if (mirrorHelper!=null)
                mirrorHelper.addText(fragmentHost, stickerContainer, stickerFragmentId);
            showMainPage();


        } else if (i == R.id.button_mirror_sticker) {
            startStickerMode();
        } else if (i == R.id.button_square_background) {
            showToolPage(1);
        }

        //page two
        if (i == R.id.button_square_layout) {
            showToolPage(0);
        } else if (i == R.id.button_square_background) {
            showToolPage(1);
        } else if (i == R.id.button_square_adj) {
            showToolPage(3);
        } else if (i == R.id.button_square_fx) {
            showToolPage(6);
        } else if (i == R.id.button_square_frame) {
            showToolPage(7);
        } else if (i == R.id.button_save_square_instagram) {
            new SaveImageTask().execute(saveForInstagram);
        } else if (i == R.id.button_square_screen_mode) {
            // The button then shows the mode it would switch to, while the toast names the mode
            // just entered.
            canvasView.toggleScreenMode();
            if (screenModeButton==null){
                screenModeButton = (Button)findViewById(R.id.button_square_screen_mode);
            }
            String message = "";
            // After toggling, mode 0 is the square frame.
            if (canvasView.screenMode==0){
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.collage_mode_original_pink,0,0);
                message+=getString(R.string.instagram)+ " 1:1";
                screenModeButton.setText(R.string.hdr_fx_original);
            } else {
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.square_mode_instagram,0,0);
                message+=getString(R.string.hdr_fx_original);
                screenModeButton.setText(R.string.instagram);
            }
            Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else if (i == R.id.button_square_pattern_download) {
            if (patternManager==null){
                initPatternPanel();
            }
        } else if (i == R.id.button_collage_pattern_image) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The picked image returns with request code 244, which onActivityResult routes to
            // patternManager.
            patternManager.prepareForPick();
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 244);
        } else if (i == R.id.button_pip_cut) {
            showToolPage(6);
            // The cut launcher is started with request code 2407; permission results are forwarded
            // to it in onRequestPermissionsResult.
            CutLauncher.launch(this, 2407);
        } else if (i == R.id.button_pip) {
            showToolPage(5);
        } else if (effectFragment != null) {
            // Lets the effect fragment handle its own buttons, which share this onClick handler.
            effectFragment.handleClick(i);
        }
        // Cancelling or applying a filter also checks whether to leave the effect page.
        if (i == R.id.button_lib_cancel || i== R.id.button_apply_filter) {
            maybeReturnToTools();
        }
    }

    /**
     * Neutral button of the save dialog: leaves without saving.
     */
    class ExitDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }

    /**
     * Bridges pattern-panel choices to the canvas: colours and patterns fill mode 0, and a picked
     * image becomes the effect background.
     */
    class PatternSelectionListener implements PatternManager.PatternCallback {
        @Override
        public void onReset() {
            // Only the mode changes; the next redraw shows the fill.
            canvasView.backgroundMode = 0;
        }
        @Override
        public void onColorPicked(int newColor) {
            canvasView.setFillColor(newColor);
        }
        @Override
        public void onPatternPicked(int patternIndex, Bitmap pattern) {
            canvasView.setPattern(patternIndex, pattern);

        }
        /**
         * The old effect background is recycled before applyEffect builds a new one, which uses
         * patternManager.backgroundBitmap when that is loaded; the image argument is only
         * null-checked.
         */
        @Override
        public void onImagePicked(Bitmap image) {
            if (image!=null){
                if (canvasView!=null){
                    // When the radius is 0, effectBitmap is patternManager.backgroundBitmap
                    // itself, so this recycles that bitmap.
                    Bitmap oldBitmap = canvasView.effectBitmap;
                    if (oldBitmap!=null){
                        oldBitmap.recycle();
                    }
                }
                if (canvasView!=null) {
                    canvasView.applyEffect(canvasView.blurRadius, false);
                    canvasView.backgroundMode = 1;
                    canvasView.invalidate();
                }
            }
        }
    }

    /**
     * Creates a fresh PatternManager with the colour row and its recycler on each call.
     */
    void initPatternPanel(){
        if (colorRecycler==null){
            colorRecycler = (RecyclerView)findViewById(R.id.recyclerView_color);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecycler.setLayoutManager(linearLayoutManager);
        }
        // During onCreate this runs before colorRecycler is assigned, so the lazy set-up above is
        // what first creates its layout manager.
        patternManager = new PatternManager(this, new PatternSelectionListener(), colorContainer, colorRecycler, flipperBackgroundColor, redColor);

        patternManager.setup(this,flipperBackgroundColor,redColor);
    }

    /**
     * Routes results by request code: 470 after the share, 244 a pattern image, 2607 a photo for
     * the cut frame, 2407 a photo to cut, 2507 a finished cut in temp.png.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Shown whatever the result code, as soon as the share returns.
        if (requestCode==470){
            adManager.showInterstitial(activity,null);
        }
        // Creates the pattern panel if needed, hands it the picked image, and moves to page 2.
        if (requestCode == 244 && resultCode == RESULT_OK) {
            if (patternManager==null)
                initPatternPanel();
            if (patternManager!=null){
                patternManager.handleResult(resultCode, imageReturnedIntent);
                showToolPage(2);
            }
        } else if (requestCode == 2607 && resultCode == RESULT_OK) {
            // photoPickHelper is set only in onPatternSelected, just before pickImage(2607).
            photoPickHelper.handleResult(imageReturnedIntent);
        } else if (requestCode == 2407 && resultCode == RESULT_OK) {
            // Set before handleResult so it is in place when the picked image is ready; it then
            // starts CutActivity with that path.
            cutHelper.setCallback(new CutHelper.CutCallback() {
                @Override
                public void onCutReady() {
                    Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("path", cutHelper.imagePath);
                    intent.putExtra("from", -2);
                    startActivityForResult(intent, 2507);
                }
            });
            cutHelper.handleResult(imageReturnedIntent);
        } else if (requestCode == 2507 && resultCode == RESULT_OK) {
            // CutActivity leaves its result in temp.png; true centres the new sticker in the
            // container.
            try (InputStream in = openFileInput("temp.png")) {
                addStickerView(BitmapFactory.decodeStream(in), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recycles the bitmaps the activity and canvas hold and releases the effect processor; none of
     * them can be drawn after this.
     */
    @Override
    public void onDestroy() {
        if (adManager!=null)
            adManager.destroy();
        super.onDestroy();
        // overlayBitmap and effectBitmap may be the same bitmap as sourceBitmap, so one bitmap can
        // be recycled more than once here; recycling an already recycled bitmap does nothing.
        if (sourceBitmap!=null)
            sourceBitmap.recycle();
        if (canvasView!=null){
            if (canvasView.overlayBitmap!=null)
                canvasView.overlayBitmap.recycle();
            if (canvasView.effectBitmap!=null)
                canvasView.effectBitmap.recycle();
        }
        if (patternManager!=null){
            if (patternManager.backgroundBitmap!=null){
                patternManager.backgroundBitmap.recycle();
            }
        }

        // Releases the processor's resources after its last output was recycled above.
        if (canvasView!=null){
            EffectProcessor processor = canvasView.effectProcessor;
            if (processor!=null){
                processor.release();
            }
        }

        if (filterBitmap!=null){
            filterBitmap.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager!=null)
            adManager.resume();
    }

    @Override
    public void onPause() {
        if (adManager!=null)
            adManager.pause();
        super.onPause();
    }

    /**
     * Re-creates helpers and re-finds and re-orders views only where fields are missing, then lets
     * the text helper rebuild text decorations from the bundle.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mirrorHelper==null){
            mirrorHelper = new TextMirrorHelper();
        }
        if (stickerManager==null){
            stickerManager = new StickerManager();
        }
        if (stickerContainer==null){
            stickerContainer = (FrameLayout)findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
            View header = findViewById(R.id.square_header);
            if (header!=null)
                header.bringToFront();
            findViewById(R.id.rlt_square_decoration_line_header).bringToFront();
            findViewById(R.id.rlt_square_decoration_line).bringToFront();
            HorizontalScrollView scrollView = (HorizontalScrollView)findViewById(R.id.square_footer);
            if (scrollView!=null)
                scrollView.bringToFront();
            if (toolFlipper==null)
                toolFlipper = (ViewFlipper)findViewById(R.id.square_view_flipper);
            if (toolFlipper!=null)
                toolFlipper.bringToFront();
        }
        // Text decorations come back here; stickers are restored by stickerManager.restoreFragment
        // in onCreate.
        if (mirrorHelper!=null)
            mirrorHelper.restoreInstanceState(fragmentHost, savedInstanceState, stickerContainer, stickerFragmentId, null);
    }

    /**
     * Only text decorations are written to the bundle here; stickers rely on their fragment being
     * restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mirrorHelper==null){
            mirrorHelper = new TextMirrorHelper();
        }
        if (mirrorHelper!=null)
            mirrorHelper.saveInstanceState(outState, stickerContainer, null);
        super.onSaveInstanceState(outState);
    }


    /**
     * Permission results are forwarded to CutLauncher, which the cut button starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CutLauncher.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Opens SaveActivity with the saved path once the interstitial finishes; with a null path
     * nothing happens. Both ad flags are the inverse of the ad-free check.
     */
    void openSaveActivity(final String path, boolean cont) {
        final Intent intent = new Intent(appContext, SaveActivity.class);
        if (path!=null) {
            intent.putExtra("imagePath", path);
            intent.putExtra("folder", getString(R.string.directory));
            intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
            intent.putExtra("should_show_ads", !AdFreeChecker.isAdFree(appContext));
            intent.putExtra("show_inter_ad", !AdFreeChecker.isAdFree(appContext));
            // The save screen starts from the ad callback, so it opens only once onFinished is
            // called.
            adManager.showInterstitial(this, new InterstitialCallback() {
                @Override
                public void onFinished() {
                    startActivityForResult(intent, 1346);
                }
            });
        }
    }

    /**
     * The chooser result returns to onActivityResult with requestCode; with no picker app a toast
     * is shown instead.
     */
    public void pickImage(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try{
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException ex){
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows page 6 directly with whatever animations were set last and clears the footer
     * selection; unlike showToolPage(6) it leaves the colour row as it is.
     */
    void showMainPage() {
        toolFlipper.setDisplayedChild(6);
        selectToolButton(-1);
    }

    /**
     * Overlays an EraserView on the active sticker; undo and redo start disabled until the history
     * listener enables them.
     */
    private void showEraserSticker() {
        eraserView = new EraserView(this, activeSticker);
        eraserView.setUndoRedoStageChangeListener(eraserHistoryListener);
        eraserContainer.addView(eraserView);
        // The sticker is hidden while erasing so only the eraser's copy shows; closeEraser
        // restores the alpha from the eraser view.
        activeSticker.setBitmapAlpha(0);
        eraserOptions.setVisibility(View.VISIBLE);
        stickerEditOptions.setVisibility(View.GONE);

        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
    }

    /**
     * Enables and disables the eraser's undo and redo buttons as its history changes.
     */
    private EraserView.EraserHistoryListener eraserHistoryListener
            = new EraserView.EraserHistoryListener() {
        @Override
        public void onUndoAvailable() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);

        }

        @Override
        public void onUndoEmpty() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoAvailable() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);

        }

        @Override
        public void onRedoEmpty() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }
    };



    /**
     * Swaps the sticker option row for one sub-panel and back, pre-loading each panel's seek bars
     * from the active sticker; it needs activeSticker set, that is edit mode open.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sticker_transparent:
                stickerEditOptions.setVisibility(View.GONE);
                transparentOptions.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(activeSticker.getBitmapAlpha());
                break;
            case R.id.btn_transparent_sticker_done:
                stickerEditOptions.setVisibility(View.VISIBLE);
                transparentOptions.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_motion_blur:
                stickerEditOptions.setVisibility(View.GONE);
                motionBlurOptions.setVisibility(View.VISIBLE);
                // Stored values are scaled by 10 for the 0–50 bars: a distance of 2.5 becomes
                // progress 25.
                int distance = (int) (activeSticker.getMotionBlurDistance() * 10);
                motionDistanceSeekBar.setProgress(distance);
                motionDistanceSeekBar.setMax(50);
                int angle = (int) (activeSticker.getMotionBlurAngle() * 10);
                motionAngleSeekBar.setProgress(angle);
                motionAngleSeekBar.setMax(50);
                break;
            case R.id.btn_motion_blur_sticker_done:
                stickerEditOptions.setVisibility(View.VISIBLE);
                motionBlurOptions.setVisibility(View.GONE);

                break;
            case R.id.btn_sticker_eraser:
                showEraserSticker();
                break;
            case R.id.btn_eraser_sticker_done:
                closeEraser(true);
                break;
            case R.id.btn_sticker_blur:
                stickerEditOptions.setVisibility(View.GONE);
                blurOptions.setVisibility(View.VISIBLE);
                // The sticker's blur radius is turned back into progress, so 6 shows as 24.
                stickerBlurSeekBar.setProgress(blurToProgress(activeSticker.getBlurSticker()));
                break;
            case R.id.btn_blur_sticker_done:
                stickerEditOptions.setVisibility(View.VISIBLE);
                blurOptions.setVisibility(View.GONE);

                break;
            case R.id.btn_sticker_focal_zoom:
                stickerEditOptions.setVisibility(View.GONE);
                focalZoomOptions.setVisibility(View.VISIBLE);
                focalZoomHorizontalSeekBar.setProgress(activeSticker.getFocalZoomHorizontal());
                focalZoomVerticalSeekBar.setProgress(activeSticker.getFocalZoomVertical());

                break;
            case R.id.btn_focal_zoom_sticker_done:
                stickerEditOptions.setVisibility(View.VISIBLE);
                focalZoomOptions.setVisibility(View.GONE);

                break;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                break;
            case R.id.btn_eraser_redo:
                eraserView.redo();
                break;
            case R.id.btn_sticker_eraser_size:
                // The dialog starts at the current stroke width and applies each new value
                // straight to the eraser.
                EraserDialogs.show(this, EraserDialogs.Mode.SIZE, (int) eraserView.getStrokeWidth(), new EraserDialogs.ValueCallback() {
                    @Override
                    public void onValueChanged(int value) {
                        eraserView.setStrokeWidth(value);
                    }
                });
                break;
            case R.id.btn_sticker_eraser_hardness:
                EraserDialogs.show(this, EraserDialogs.Mode.HARDNESS, (int) eraserView.getBlurRadius(), new EraserDialogs.ValueCallback() {
                    @Override
                    public void onValueChanged(int value) {
                        eraserView.setBlurRadius(value);
                    }
                });
                break;
            case R.id.btn_frame_hair_color:
                stickerEditOptions.setVisibility(View.GONE);
                hairColorPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_frame_hair_color_back:
                stickerEditOptions.setVisibility(View.VISIBLE);
                hairColorPanel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Ends erasing: with needSave, the erased bitmap becomes the sticker's source and its effects
     * are reset; either way the alpha comes back from the eraser view and the option row returns.
     * Does nothing when no eraser is open.
     */
    private void closeEraser(boolean needSave) {
        if (eraserView==null) return;
        if (needSave){
            activeSticker.setStickerSource(eraserView.getSourceBitmap());
            // Effects are zeroed after the source changes, so the new bitmap starts without blur,
            // motion blur or focal zoom.
            activeSticker.updateEffects(0.0f, 0.0f, 0, 0, 0);
        }
        activeSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserContainer.removeView(eraserView);
        eraserView = null;
        eraserOptions.setVisibility(View.GONE);
        stickerEditOptions.setVisibility(View.VISIBLE);

    }

    /**
     * Returns the first file of the first cut folder that can be listed; folders whose listing
     * throws IOException are skipped, and any other exception, or no folders at all, returns null.
     */
    private String firstCutImagePath() {
        try {
            cutFolders = getAssets().list("cut");
            if (cutFolders!=null && cutFolders.length>0){
                int j;
                for(j=0;j<cutFolders.length;j++) {
                    try {
                        String[] cutImages = getAssets().list("cut/"+ cutFolders[j]);
                        return "cut/" + cutFolders[j] + "/" + cutImages[0];
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Builds the folder list: one item per cut folder, shown by its first image, in the same order
     * as cutFolders, which onPatternSelected relies on. Hides the back button.
     */
    private List<StickerItem> loadCutStickers() {
        backFrameView.setVisibility(View.GONE);
        List<StickerItem> cutItemList = new ArrayList<>();
        try {
            cutFolders = getAssets().list("cut");
            String[] cutImages;
            if (cutFolders !=null && cutFolders.length>0){
                int j;
                for(j=0;j<cutFolders.length;j++) {
                    try {
                        cutImages = getAssets().list("cut/"+ cutFolders[j]);
                        cutItemList.add(new StickerItem("cut/"+cutFolders[j]+"/"+cutImages[0]));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return cutItemList;
    }

    /**
     * Lists every image in one cut folder and shows the back button for returning to the folders.
     */
    private List<StickerItem> loadCutItems(String folder) {
        backFrameView.setVisibility(View.VISIBLE);
        List<StickerItem> cutItemList = new ArrayList<>();
        try {
            String[] cutImages = getAssets().list("cut/"+ folder);
            for (String cutImage : cutImages) {
                cutItemList.add(new StickerItem("cut/" + folder + "/" + cutImage));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cutItemList;
    }

    /**
     * fromPattern prepends the add-photo tile at position 0, which shifts each folder's position
     * up by one.
     */
    private void setupPatternList(List<StickerItem> cutItemList, boolean fromPattern) {
        if (fromPattern) {
            cutItemList.add(0, new StickerItem(R.drawable.add_photo));
        }
        overlayAdapter = new OverlayPatternAdapter(cutItemList, this, R.layout.item_overlay_pattern);
        overlayAdapter.setMultiSelect(false);
        overlayAdapter.setSelectable(true);
        overlayAdapter.setOnItemClickListener(new OverlayPatternAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int pos) {
                onPatternSelected(item, pos);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        patternRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern_cut);
        patternRecycler.setLayoutManager(layoutManager);
        // The layout animation is set only when firstPatternLoad is false, that is when a folder's
        // images are listed.
        if (!firstPatternLoad)
            patternRecycler.setLayoutAnimation(animation);
        patternRecycler.setAdapter(overlayAdapter);
        patternRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * In folder mode, position 0 picks a gallery photo (code 2607) as the source and any other
     * position opens folder pos - 1, so a tap at 3 opens cutFolders[2]. In item mode, the tapped
     * asset becomes the source photo.
     */
    private void onPatternSelected(StickerItem item, int pos) {
        if (firstPatternLoad) {
            if (pos == 0) {
                photoPickHelper = new CutHelper(this);
                photoPickHelper.setCallback(new CutHelper.CutCallback() {
                    @Override
                    public void onCutReady() {
                        // A decode failure leaves the canvas unchanged.
                        overlayAdapter.setSelectedPosition(0);
                        Bitmap bitmap = BitmapFactory.decodeFile(photoPickHelper.imagePath);
                        if (bitmap == null) {
                            return;
                        }
                        setSourceBitmap(bitmap);
                        refreshCanvas(-1,null, null);
                    }
                });
                pickImage(2607);
            } else {
                // Cleared before the list is rebuilt so the new list animates and later taps load
                // images.
                firstPatternLoad = false;
                setupPatternList(loadCutItems(cutFolders[pos - 1]), false);
            }
        } else {
            // Item positions map directly to assets here, since no add-photo tile is prepended in
            // item mode.
            setSourceBitmap(loadAssetBitmap(item.getPath()));
            overlayAdapter.setSelectedPosition(pos);
            refreshCanvas(pos,null, null);
        }
    }

    /**
     * One GPUImage is shared by every colour pick; each pick stores the index on the sticker and
     * sets a bitmap recoloured from the sticker's original.
     */
    private void setupHairColorList() {
        gpuImage = new GPUImage(this);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.rcv_frame_hair_color);
        hairColorAdapter = new HairColorAdapter(this);
        hairColorAdapter.setSelectable(true);
        hairColorAdapter.setOnColorSelectedListener(new HairColorAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int colorIndex) {
                activeSticker.setColorStickerIndex(colorIndex);
                activeSticker.setColorBitmap(applyFilter(activeSticker.originalBitmap, colorIndex));
            }
        });
        recyclerView.setAdapter(hairColorAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalFadingEdgeEnabled(true);

    }

    /**
     * Index 0 returns the original bitmap; index n uses ColorTable.colors[n-1], colour-blended
     * over the bitmap by GPUImage and brightened by 50 with the photofilters Filter.
     */
    public Bitmap applyFilter(Bitmap bitmap, int position) {
        if (position==0)
            return bitmap;
        position--;
        int color = ColorTable.colors[position];
        gpuImage.setImage(bitmap);
        filterBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(filterBitmap);

        // The blend's second input is filterBitmap, which the canvas paints with the chosen
        // colour.
        GPUImageTwoInputFilter filter = new GPUImageColorBlendFilter();
        filter.setBitmap(filterBitmap);
        gpuImage.setFilter(filter);
        canvas.drawColor(color);
        // copy with true gives a mutable bitmap, which processFilter changes in place.
        Bitmap blendedBitmap = gpuImage.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true);
        Filter imageFilter = new Filter();
        imageFilter.addSubFilter(new BrightnessSubFilter(50));
        imageFilter.processFilter(blendedBitmap);
        return blendedBitmap;
    }

    /**
     * Returns to the main page before the sticker panel opens; new stickers report edit mode to
     * stickerEditListener.
     */
    private void startStickerMode() {
        showToolPage(6);
        stickerManager.openStickerPanel(fragmentHost, stickerContainer, stickerContainerId, stickerEditListener);
    }

    /**
     * Highlights the active sticker's stored colour index in the hair colour list.
     */
    private void syncHairColorSelection() {
        if (activeSticker!=null && hairColorAdapter!=null) {
            hairColorAdapter.setSelectedPosition(activeSticker.getColorStickerIndex());
        }
    }
}
