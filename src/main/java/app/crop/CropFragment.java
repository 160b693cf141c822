/*
 * Crop screen. Each time the fragment resumes, it builds a CropView from the bitmap given to
 * setSourceBitmap, sized to the screen's pixel dimensions, and adds it centred in the crop
 * container. Eleven mode buttons, an OK button, and apply and cancel buttons all share one
 * ClickRelay, which routes clicks by view id to myClickHandler. Mode buttons set the matching
 * CropView mode and highlight themselves. OK and apply report the crop view's edges through
 * CropListener.onApply, and cancel reports onCancel.
 */
package app.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import insta.photo.editor.R;

public class CropFragment extends Fragment {


  CropView cropView;
  CropListener listener;
  /**
   * Set only in onResume(), so OK, apply and cancel clicks do nothing until the crop view and buttons
   * exist.
   */
  boolean ready = false;
  Bitmap sourceBitmap;

  /**
   * Taken from the activity in onAttach and used to build the CropView.
   */
  Context context;

  /**
   * A single instance serves all fourteen buttons, and myClickHandler tells them apart by view id.
   */
  View.OnClickListener clickListener = new ClickRelay();

  Button[] cropButtons;
  String cropKey;

  public interface CropListener {

    void onCancel();

    void onApply(int left, int top, int right, int bottom);
  }

  private void cancelCrop() {
    // Does nothing until onResume has run, and the listener must be set by then.
    if (ready) listener.onCancel();
  }

  private void applyCrop() {
    if (ready) {
      // Reports the crop view's edges as they stand at the moment of the click.
      listener.onApply(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos() );
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    this.context = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setHasOptionsMenu(true);

    return inflater.inflate(R.layout.fragment_crop_editor, container, false);
  }

  public void setSourceBitmap(Bitmap sourceBitmap) {
    this.sourceBitmap = sourceBitmap;
  }

  public void setListener(CropListener listener) {
    this.listener = listener;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }


  @Override
  public void onResume() {
    super.onResume();

    // Cleared on every resume, so it is always null when handed to CropView below.
    cropKey = null;

    ready = true;

    // A new CropView is built with the full screen width and height in pixels and added on each
    // resume.
    cropView = new CropView(context, cropKey, getResources().getDisplayMetrics().widthPixels,
        getResources().getDisplayMetrics().heightPixels, sourceBitmap,
        1);

    RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.crop_view_container);

    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

    relativeLayout.addView(cropView, layoutParams);

    // Element i of this array is layout button i+1 and selects CropView mode i.
    cropButtons = new Button[11];

    cropButtons[0] = (Button) getView().findViewById(R.id.button1);
    cropButtons[1] = (Button) getView().findViewById(R.id.button2);
    cropButtons[2] = (Button) getView().findViewById(R.id.button3);
    cropButtons[3] = (Button) getView().findViewById(R.id.button4);
    cropButtons[4] = (Button) getView().findViewById(R.id.button5);
    cropButtons[5] = (Button) getView().findViewById(R.id.button6);
    cropButtons[6] = (Button) getView().findViewById(R.id.button7);
    cropButtons[7] = (Button) getView().findViewById(R.id.button8);
    cropButtons[8] = (Button) getView().findViewById(R.id.button9);
    cropButtons[9] = (Button) getView().findViewById(R.id.button10);
    cropButtons[10] = (Button) getView().findViewById(R.id.button11);

    for (Button cropButton : cropButtons) {
      cropButton.setOnClickListener(clickListener);
    }

    Button okButton = (Button) getView().findViewById(R.id.button_ok);
    okButton.setOnClickListener(clickListener);

    getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);

    getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

    // Starts with the first button highlighted and the crop view in mode 0.
    selectButton(0);
    cropView.setMode(0);
  }

  /**
   * Unlike cancelCrop, this calls the listener without checking ready.
   */
  public void cancel() {
    listener.onCancel();
  }

  class ClickRelay implements View.OnClickListener {

    @Override public void onClick(View view) {
      myClickHandler(view);
    }
  }

  /**
   * Resets every button to the plain border with black_50 text, then highlights the one at index.
   * index must be between 0 and 10.
   */
  void selectButton(int index) {

    for (int i = 0; i < cropButtons.length; i++) {
      cropButtons[i].setBackgroundResource(R.drawable.crop_border);
      cropButtons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
    }

    cropButtons[index].setBackgroundResource(R.drawable.crop_border_selected);
    cropButtons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
  }

  /**
   * buttonN sets CropView mode N−1 and highlights itself. OK and apply both apply the crop, cancel
   * cancels it, and any other id is ignored.
   */
  public void myClickHandler(View view) {
    int id = view.getId();

    if (id == R.id.button1) {
      cropView.setMode(0);
      selectButton(0);
    } else if (id == R.id.button2) {
      cropView.setMode(1);
      selectButton(1);
    } else if (id == R.id.button3) {
      cropView.setMode(2);
      selectButton(2);
    } else if (id == R.id.button4) {
      cropView.setMode(3);
      selectButton(3);
    } else if (id == R.id.button5) {
      cropView.setMode(4);
      selectButton(4);
    } else if (id == R.id.button6) {
      cropView.setMode(5);
      selectButton(5);
    } else if (id == R.id.button7) {
      cropView.setMode(6);
      selectButton(6);
    } else if (id == R.id.button8) {
      cropView.setMode(7);
      selectButton(7);
    } else if (id == R.id.button9) {
      cropView.setMode(8);
      selectButton(8);
    } else if (id == R.id.button10) {
      cropView.setMode(9);
      selectButton(9);
    } else if (id == R.id.button11) {
      cropView.setMode(10);
      selectButton(10);
    } else if (id == R.id.button_ok) {
      applyCrop();
    } else if (id == R.id.button_apply_action) {
      applyCrop();
    } else if (id == R.id.button_cancel_action) {
      cancelCrop();
    }
  }

}
