/*
 * Holds a tab position and a smooth-scroll flag; the no-argument constructor leaves them 0 and
 * false.
 */
package com.daldavan.shenzhenheadline.event;

public class ScrollEvent {
    public int tabPosition;

    public boolean smoothScroll;

    public ScrollEvent() {
    }

    public ScrollEvent(int position, boolean scroll) {
        tabPosition = position;
        smoothScroll = scroll;
    }
}
