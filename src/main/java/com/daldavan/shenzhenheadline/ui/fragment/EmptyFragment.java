/*
 * A fragment with no view of its own; onBackPressed always returns false.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

public class EmptyFragment extends BaseHandlerFragment {

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
