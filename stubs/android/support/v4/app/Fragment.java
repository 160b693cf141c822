/* Stand-in for the support library's android.support.v4.app.Fragment (short member names as the
   callers use them), handing on to the platform's android.app.Fragment. */
package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

public class Fragment extends android.app.Fragment {

    public FragmentActivity d() {
        return (FragmentActivity) getActivity();
    }

    public Context k() {
        return getContext();
    }

    public Resources u() {
        return getResources();
    }

    public View z() {
        return getView();
    }

    public Bundle i() {
        return getArguments();
    }

    /** Adds the entries of extras to the arguments, keeping the keys already there. */
    public void m(Bundle extras) {
        if (extras == null) return;
        Bundle args = getArguments();
        if (args == null) {
            setArguments(new Bundle(extras));
        } else {
            Bundle merged = new Bundle(extras);
            merged.putAll(args);
            args.putAll(merged);
        }
    }

    public String c(int resId) {
        return getString(resId);
    }

    public boolean I() {
        return isVisible();
    }

    public void i(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public void j(boolean menuVisible) {
        setMenuVisibility(menuVisible);
    }

    public void k(boolean retain) {
        setRetainInstance(retain);
    }

    // Lifecycle hooks, called from the platform's lifecycle methods.

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        b(savedInstanceState);
    }

    public void b(Bundle savedInstanceState) {
    }

    @Override public void onResume() {
        super.onResume();
        Q();
    }

    public void Q() {
    }

    @Override public void onPause() {
        super.onPause();
        M();
    }

    public void M() {
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        N();
    }

    public void N() {
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    public void e(Bundle outState) {
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        c(isVisibleToUser);
    }

    public void c(boolean isVisibleToUser) {
    }
}
