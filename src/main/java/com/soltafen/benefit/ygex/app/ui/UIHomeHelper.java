/*
 * Turns the ui home models into views and appends them in call order to a vertical panel: a banner
 * pager, a full-width touchable image, a grid of icons and a titled horizontal shelf. Each image
 * is fetched by load, which starts its own download per view and sets the bitmap on the main
 * thread. Taps go back through one small listener interface per section, which carries the model
 * or a url. The bind methods create views and add them to panel, so they must run on the main
 * thread.
 */
package com.soltafen.benefit.ygex.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltafen.benefit.ygex.app.util.BitmapObservableOnSubscribe;
import com.soltafen.benefit.ygex.app.util.DecimalHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the home page sections in code; each bind method appends its views to the panel.
 */
public class UIHomeHelper {

    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Carousel pager whose height is 2/5 of the screen width.
     */
    public static void bindBanner(Context context, LinearLayout panel, final List<HomeBannerModel> banners, final HomeBannerItemOnClickListener listener) {
        // Full screen width in pixels, used for both the pager's width and its height.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The adapter reads the caller's list directly, and notifyDataSetChanged is never
                // called, so later changes to the list are not picked up.
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A new ImageView is made each time a page is instantiated, so a page swiped out
                // and back downloads its image again.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the page is made, so the tap reports this
                        // page's index and its model.
                        listener.onItemClick(position, banners.get(position));
                    }
                });
                load(image, banners.get(position).getImage());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // instantiateItem returns the view itself as the page key, which is why
                // isViewFromObject compares by identity and this removes the object as a view.
                container.removeView((View) object);
            }
        });
        // Height is width * 2 / 5 in integer arithmetic: a 1080 px wide screen gives 432 px.
        panel.addView(pager, new LinearLayout.LayoutParams(width, width * 2 / 5));
    }

    /**
     * Full-width image keeping the source aspect ratio; taps inside a focus area report its url.
     */
    public static void bindImage(Context context, LinearLayout panel, HomeImageModel model, final HomeImageClickListener listener) {
        List<UITouchImage.Focus> focusList = new ArrayList<UITouchImage.Focus>();
        // Each area is copied into a Focus with its corners and url in the same order.
        for (HomeImageItemModel item : model.getItems()) {
            focusList.add(new UITouchImage.Focus(item.getBeginX(), item.getBeginY(), item.getEndX(), item.getEndY(), item.getUrl()));
        }

        // The touch view gets the source size along with the areas, whose coordinates are measured
        // in that size.
        UITouchImage image = new UITouchImage(context, model.getWidth(), model.getHeight(), focusList);
        // FIT_XY stretches the bitmap to fill the view. The view already keeps the source's aspect
        // ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setTouchListener(new UITouchImage.OnTouchListener() {
            @Override
            public void touch(String url) {
                listener.onClick(url);
            }
        });
        load(image, model.getImage());

        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Height = screen width * source height / source width, truncated: a 750 x 300 source on a
        // 1080 px screen gives 432 px.
        panel.addView(image, new LinearLayout.LayoutParams(width, (int) (width * model.getHeight() / model.getWidth())));
    }

    /**
     * Icons in rows of four, each an image over its name.
     */
    public static void bindIcon(Context context, LinearLayout panel, List<HomeIconModel> icons, final HomeIconClickListener listener) {
        // 48dp icons and 8dp vertical padding, both converted to pixels.
        int size = dp(context, 48);
        int pad = dp(context, 8);
        LinearLayout row = null;
        for (int i = 0; i < icons.size(); i++) {
            // A new row starts at index 0, 4, 8 and so on: ten icons give rows of 4, 4 and 2.
            if (i % 4 == 0) {
                row = new LinearLayout(context);
                // Keeps the columns aligned when the last row is not full.
                row.setWeightSum(4);
                // Index 0 always creates a row, so row is set before the first cell is added to
                // it.
                panel.addView(row);
            }

            // Declared final so the click listener reports this cell's own model.
            final HomeIconModel icon = icons.get(i);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, pad, 0, pad);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(icon);
                }
            });

            ImageView image = new ImageView(context);
            load(image, icon.getImage());
            cell.addView(image, size, size);

            TextView name = new TextView(context);
            name.setText(icon.getName());
            cell.addView(name);

            // Width 0 and weight 1 out of the row's weight sum of 4 give each cell a quarter of
            // the width, even in a short last row.
            row.addView(cell, new LinearLayout.LayoutParams(0, WRAP, 1));
        }
    }

    /**
     * A title row with a "更多" link, then the products in a horizontally scrolling row.
     */
    public static void bindShelf(Context context, LinearLayout panel, final HomeShelfModel shelf, final HomeShelfMoreOnClickListener moreListener, final HomeShelfItemOnClickListener itemListener) {
        // 10dp padding and 100dp square product images, converted to pixels.
        int pad = dp(context, 10);
        int size = dp(context, 100);

        LinearLayout header = new LinearLayout(context);
        header.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(shelf.getTitle());
        title.setTextSize(16);
        // Weight 1 lets the title take the spare width, which pushes "更多" to the right end of the
        // header.
        header.addView(title, new LinearLayout.LayoutParams(0, WRAP, 1));
        TextView more = new TextView(context);
        more.setText("更多");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moreLink is read when the tap happens, so a value set after binding is the one
                // reported.
                moreListener.onClick(shelf.getMoreLink());
            }
        });
        header.addView(more);
        panel.addView(header);

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        // A HorizontalScrollView takes a single child, so all cards go into this one row.
        LinearLayout row = new LinearLayout(context);
        scroll.addView(row);
        // getItems must not be null. An empty list leaves only the header and an empty scroll
        // view.
        for (int i = 0; i < shelf.getItems().size(); i++) {
            final int position = i;
            final HomeShelfItemModel item = shelf.getItems().get(i);

            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            // Only left and bottom padding: each card is 10dp from the one before, and the last
            // card has no gap on its right.
            cell.setPadding(pad, 0, 0, pad);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(position, item);
                }
            });

            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            load(image, item.getImage());
            cell.addView(image, size, size);

            TextView name = new TextView(context);
            name.setText(item.getName());
            name.setMaxLines(2);
            name.setEllipsize(TextUtils.TruncateAt.END);
            // The name is limited to the image's width, so a long name wraps to two lines and ends
            // with an ellipsis.
            cell.addView(name, size, WRAP);

            TextView price = new TextView(context);
            price.setText("¥ " + DecimalHelper.formatDecimalDot00(item.getPrice()));
            price.setTextColor(Color.RED);
            cell.addView(price);

            row.addView(cell);
        }
        panel.addView(scroll);
    }

    private static int dp(Context context, int dp) {
        // Converts dp to pixels rounded to the nearest: 48dp at density 2.75 gives 132 + 0.5 =
        // 132.5, cast to 132.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Downloads on the io scheduler and sets the bitmap on the main thread.
     */
    private static void load(ImageView imageView, String url) {
        // Each call builds its own observable with no cache. The subscription is not kept, so
        // nothing here cancels a download.
        Observable.create(new BitmapObservableOnSubscribe(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BitmapObservableOnSubscribe.ObserverBitmap(imageView));
    }

    /**
     * Banner and shelf item listeners get the index and the model, the image and "更多" listeners
     * get only a url, and the icon listener gets its model.
     */
    public interface HomeBannerItemOnClickListener {
        void onItemClick(int position, HomeBannerModel item);
    }

    public interface HomeImageClickListener {
        void onClick(String url);
    }

    public interface HomeIconClickListener {
        void onClick(HomeIconModel model);
    }

    public interface HomeShelfMoreOnClickListener {
        void onClick(String url);
    }

    public interface HomeShelfItemOnClickListener {
        void onItemClick(int position, HomeShelfItemModel item);
    }
}
