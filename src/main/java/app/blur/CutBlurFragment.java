/*
 * Blur-amount panel: a seek bar that starts at 10, whose value is mirrored in a label and passed
 * to the BlurListener on every change.
 */
package app.blur;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import insta.photo.editor.R;

public class CutBlurFragment extends Fragment {

  View rootView;
  SeekBar seekBar;
  TextView valueLabel;
  BlurListener listener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    // Inflate the layout for this fragment
    rootView =
        inflater.inflate(R.layout.cut_blur_fragment,
            container, false);
    seekBar = (SeekBar) rootView.findViewById(R.id.seekbar_blur_cut);
    valueLabel = (TextView) rootView.findViewById(R.id.tvBlurCount);
    valueLabel.setText(String.valueOf(10));
    // The starting progress is set before the change listener is attached, so the listener is not
    // called for it.
    seekBar.setProgress(10);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueLabel.setText(String.valueOf(progress));
        // setListener must have been called before the bar moves, because the listener is used
        // without a null check.
        listener.onBlurChanged(seekBar.getProgress());
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    return rootView;
  }

  /**
   * BlurEraserFragment's implementation passes the amount to BlurView.setBlurBitmap.
   */
  public interface BlurListener {
    void onBlurChanged(int amount);
  }

  public void setMaxBlur(int amount) {
    // No-op.
  }

  public void setListener(BlurListener listener) {
    this.listener = listener;
  }

}
