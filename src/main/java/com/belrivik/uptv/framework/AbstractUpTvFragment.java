package com.belrivik.uptv.framework;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the app's fragments: the loading panel that a subclass assigns from its layout, shown
 * and hidden like AbstractUpTvActivity's.
 */
public abstract class AbstractUpTvFragment extends Fragment {

    public RelativeLayout animLoadingIcone;

    /**
     * Shows (true) or hides the loading panel; does nothing until a subclass has assigned it.
     */
    public void animeLoading(boolean animer) {
        if (animLoadingIcone == null) return;
        if (animer) {
            animLoadingIcone.setVisibility(View.VISIBLE);
        } else {
            animLoadingIcone.setVisibility(View.GONE);
        }
    }
}
