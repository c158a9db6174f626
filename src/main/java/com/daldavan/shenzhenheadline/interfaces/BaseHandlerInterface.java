/*
 * Callback that receives the BaseHandlerFragment to be marked as selected.
 */
package com.daldavan.shenzhenheadline.interfaces;

import com.daldavan.shenzhenheadline.ui.fragment.BaseHandlerFragment;

public interface BaseHandlerInterface {
    void setSelectedFragment(BaseHandlerFragment selected);
}
