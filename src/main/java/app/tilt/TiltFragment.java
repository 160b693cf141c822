/*
 * Shows a screen for choosing a tilt mode over a bitmap. The host calls setBitmaps, setTiltConfig
 * and setListener before the view is created, because onCreateView passes those values into the
 * TiltView it builds at display size and centers in the container. One shared click listener
 * handles the three mode buttons and OK/Cancel. A mode click sets the type on the view's
 * controller and highlights that button; OK hands the controller's config to onApply, and Cancel
 * calls onCancel.
 */
package app.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import insta.photo.editor.R;

public class TiltFragment extends Fragment {
    TiltListener listener;
    /**
     * Read only in onCreateView, so a later change does not reach a view that is already built.
     */
    public Bitmap sourceBitmap;
    public Bitmap blendBitmap;
    TiltView tiltView;
    /**
     * Indexed 0 for none, 1 for radial and 2 for linear; highlightType relies on TiltType.getIndex
     * returning these same positions.
     */
    Button[] tiltButtons = new Button[3];
    View.OnClickListener clickListener = new TiltClickListener();
    /**
     * May be null; the view then shows the controller's own config.
     */
    TiltConfig tiltConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_tilt_art, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        tiltView = new TiltView(getActivity(), sourceBitmap, blendBitmap, display.getWidth(), display.getHeight(), tiltConfig);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        FrameLayout tiltContainer = (FrameLayout) viewGroup.findViewById(R.id.tilt_view_container);
        tiltContainer.addView(tiltView, lp);

        Button btnNone = (Button) viewGroup.findViewById(R.id.tilt_button_none);
        btnNone.setOnClickListener(clickListener);

        Button btnRadial = (Button) viewGroup.findViewById(R.id.tilt_button_radial);
        btnRadial.setOnClickListener(clickListener);

        Button btnLinear = (Button) viewGroup.findViewById(R.id.tilt_button_linear);
        btnLinear.setOnClickListener(clickListener);

        tiltButtons[0] = btnNone;
        tiltButtons[1] = btnRadial;
        tiltButtons[2] = btnLinear;

        TiltConfig shownConfig;

        // With no config from the host, the button to highlight comes from the config the
        // controller already holds.
        if (tiltConfig == null && tiltView != null && tiltView.controller != null){
            shownConfig = tiltView.controller.config;
        }else{
            shownConfig = tiltConfig;
        }

        // If neither config exists, no mode button is highlighted until the user taps one.
        if (shownConfig != null){
            highlightType(shownConfig.type);
        }


        View btnOk = viewGroup.findViewById(R.id.tilt_ok);
        btnOk.setOnClickListener(clickListener);
        View btnCancel = viewGroup.findViewById(R.id.tilt_cancel);
        btnCancel.setOnClickListener(clickListener);

        return viewGroup;
    }

    public void setBitmaps(Bitmap sourceBitmap, Bitmap blendBitmap) {
        this.sourceBitmap = sourceBitmap;
        this.blendBitmap = blendBitmap;
    }

    public void setTiltConfig(TiltConfig tiltConfig){
        this.tiltConfig = tiltConfig;
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the host trigger the same path as the Cancel button; it does nothing when no listener
     * is set.
     */
    public void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Resets all three buttons to the selector before coloring the chosen one, so only one button
     * looks pressed at a time. It reads tiltButtons, so it may run only after onCreateView has
     * filled them.
     */
    private void highlightType(TiltConfig.TiltType type) {
        for (Button b : tiltButtons) {
            b.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }
        Button highlight = tiltButtons[type.getIndex()];
        highlight.setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    class TiltClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Each mode button updates the controller first and then the highlight, so the screen
            // and the config agree.
            if (id == R.id.tilt_button_none) {
                tiltView.controller.setType(TiltConfig.TiltType.NONE);
                highlightType(TiltConfig.TiltType.NONE);
            } else if (id == R.id.tilt_button_radial) {
                tiltView.controller.setType(TiltConfig.TiltType.RADIAL);
                highlightType(TiltConfig.TiltType.RADIAL);
            } else if (id == R.id.tilt_button_linear) {
                tiltView.controller.setType(TiltConfig.TiltType.LINEAR);
                highlightType(TiltConfig.TiltType.LINEAR);
            } else if (id == R.id.tilt_ok) {
                listener.onApply(tiltView.controller.config);
            } else if (id == R.id.tilt_cancel) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }
    }

    /**
     * The host gets the edited config on apply and a plain notice on cancel.
     */
    public interface TiltListener {
        void onApply(TiltConfig config);
        void onCancel();
    }

}
