/*
 * Stand-in for Crosswalk's XWalkNavigationHistory (see XWalkView): the page history of the
 * stand-in view, through the WebView's own history.
 */
package org.xwalk.core;

public class XWalkNavigationHistory {

    public enum Direction { BACKWARD, FORWARD }

    private final XWalkView view;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void navigate(Direction direction, int steps) {
        view.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }
}
