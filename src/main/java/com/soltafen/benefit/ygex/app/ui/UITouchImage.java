/*
 * An image view that turns a finger release into coordinates of the source image and reports the
 * url of the first region containing that point. The constructor takes the size of the coordinate
 * space the Focus rectangles use and registers the view as its own touch listener. On ACTION_UP,
 * onTouch scales the view coordinates into that space and walks focusList in order, testing each
 * region with in. The first hit's url goes to the listener given to setTouchListener, if one is
 * set.
 */
package com.soltafen.benefit.ygex.app.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.View;

import com.soltafen.benefit.ygex.app.util.LogHelper;

import java.util.List;

public class UITouchImage extends AppCompatImageView implements View.OnTouchListener
{
    /**
     * Size of the space the Focus rectangles are given in, not the view's on-screen size.
     */
    private float width;
    private float height;
    private List<Focus> focusList;
    private OnTouchListener touchListener;

    public UITouchImage(Context context, float width, float height, List<Focus> focusList)
    {
        super(context);
        this.width = width;
        this.height = height;
        this.focusList = focusList;
        // Calling setOnTouchListener elsewhere would replace this handler and stop region hits;
        // callers get results through setTouchListener instead.
        this.setOnTouchListener(this);
    }

    public void setTouchListener(OnTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // Maps view pixels to region space, e.g. width 1080 on a view 540 wide gives 2, so a
            // tap at x=100 becomes 200.
            float widthRadio = this.width / v.getWidth();
            float heightRadio = this.height / v.getHeight();
            float x = event.getX() * widthRadio;
            float y = event.getY() * heightRadio;

            LogHelper.i("widthRadio=" + widthRadio);
            LogHelper.i("heightRadio=" + heightRadio);
            LogHelper.i("x=" + x);
            LogHelper.i("y=" + y);

            // With a null list, taps are still consumed but nothing is reported.
            if (this.focusList != null)
            {
                for (Focus focus : this.focusList)
                {
                    // List order decides overlaps: only the first containing region counts, and
                    // the loop stops there even when no listener is set.
                    if (focus.in(x, y))
                    {
                        if (this.touchListener != null)
                        {
                            this.touchListener.touch(focus.getUrl());
                        }
                        break;
                    }
                }
            }
        }
        // Returning true for every event consumes the whole gesture, so ACTION_UP arrives here and
        // the view's own onTouchEvent and click handling do not run.
        return true;
    }

    public interface OnTouchListener
    {
        void touch(String url);
    }

    public static class Focus
    {
        private float beginX;
        private float beginY;
        private float endX;
        private float endY;
        private String url;

        public Focus(float beginX, float beginY, float endX, float endY, String url)
        {
            this.beginX = beginX;
            this.beginY = beginY;
            this.endX = endX;
            this.endY = endY;
            this.url = url;
        }

        public float getBeginX()
        {
            return beginX;
        }

        public void setBeginX(float beginX)
        {
            this.beginX = beginX;
        }

        public float getBeginY()
        {
            return beginY;
        }

        public void setBeginY(float beginY)
        {
            this.beginY = beginY;
        }

        public float getEndX()
        {
            return endX;
        }

        public void setEndX(float endX)
        {
            this.endX = endX;
        }

        public float getEndY()
        {
            return endY;
        }

        public void setEndY(float endY)
        {
            this.endY = endY;
        }

        public String getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }

        /**
         * Begin edges are inclusive and end edges exclusive, so with beginX 0 and endX 100, x=100
         * is outside and adjacent regions never both match.
         */
        private boolean in(float x, float y)
        {
            return x >= this.beginX && y >= this.beginY && x < this.endX && y < this.endY;
        }
    }
}
