/*
 * Fragment base whose onShare does nothing unless a subclass overrides it.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.support.v4.app.Fragment;

public class ShareableFragment extends Fragment {
    public void onShare(){}
}
