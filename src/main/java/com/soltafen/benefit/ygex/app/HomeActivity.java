/*
 * Shows the store's home screen: after() sets up a four-tab bottom bar, fetches the home-page JSON
 * and builds its sections, turns the search box into a button and fades the search bar in as the
 * page scrolls. loading() maps each element of the response to a view model and hands it to
 * UIHomeHelper, whose click callbacks all go through open(), which shows a URL in MainActivity_.
 * The account tab checks a stored session through the API and falls back to LoginActivity_, whose
 * result comes back through onActivityResult to open the page it returns.
 */
package com.soltafen.benefit.ygex.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.soltafen.benefit.ygex.app.api.ApiBook;
import com.soltafen.benefit.ygex.app.api.ApiManager;
import com.soltafen.benefit.ygex.app.api.DefaultApiResult;
import com.soltafen.benefit.ygex.app.api.Result;
import com.soltafen.benefit.ygex.app.db.DataStorageDB;
import com.soltafen.benefit.ygex.app.model.HomeElementCarouselModel;
import com.soltafen.benefit.ygex.app.model.HomeElementIconModel;
import com.soltafen.benefit.ygex.app.model.HomeElementMergeFocusModel;
import com.soltafen.benefit.ygex.app.model.HomeElementModel;
import com.soltafen.benefit.ygex.app.model.HomeElementRushProductModel;
import com.soltafen.benefit.ygex.app.model.HomeModel;
import com.soltafen.benefit.ygex.app.ui.HomeBannerModel;
import com.soltafen.benefit.ygex.app.ui.HomeIconModel;
import com.soltafen.benefit.ygex.app.ui.HomeImageItemModel;
import com.soltafen.benefit.ygex.app.ui.HomeImageModel;
import com.soltafen.benefit.ygex.app.ui.HomeShelfItemModel;
import com.soltafen.benefit.ygex.app.ui.HomeShelfModel;
import com.soltafen.benefit.ygex.app.ui.UIBottomBar;
import com.soltafen.benefit.ygex.app.ui.UIDialogHelper;
import com.soltafen.benefit.ygex.app.ui.UIHomeHelper;
import com.soltafen.benefit.ygex.app.ui.UIScrollView;
import com.soltafen.benefit.ygex.app.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.activity_home)
public class HomeActivity extends AppCompatActivity {
    @ViewById
    UIBottomBar bottomBar;

    @ViewById
    LinearLayout contentPanel;

    @ViewById
    EditText search;

    @ViewById
    ConstraintLayout searchLayout;

    @ViewById
    UIScrollView contentView;

    /**
     * Display height in pixels, set in after() before the scroll listener is added; it is the
     * scroll distance over which the search bar goes from clear to fully opaque.
     */
    private int pageHeight = 1;
    private DataStorageDB db;

    @AfterViews
    void after() {
        db = DataStorageDB.get(this);

        bottomBar.setTitleBeforeAndAfterColor("#808080","#00b663");
        bottomBar.setTitleSize(14);
        // Tabs appear in the order they are added. The home tab's listener is empty, so tapping it
        // leaves this screen as it is.
        bottomBar.addItem(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        }, "首页", R.mipmap.ic_home, R.mipmap.ic_home2);

        // The category and cart tabs each open MainActivity_ with their section URL in the "url"
        // extra.
        bottomBar.addItem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, MainActivity_.class);
                intent.putExtra("url", Config.CATEGORY_URL);

                startActivity(intent);
            }
        }, "分类", R.mipmap.ic_category, R.mipmap.ic_category2);

        bottomBar.addItem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, MainActivity_.class);
                intent.putExtra("url", Config.CART_URL);

                startActivity(intent);
            }
        }, "购物车", R.mipmap.ic_cart, R.mipmap.ic_cart2);

        bottomBar.addItem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loaded turns true only when a session string is stored, and the async check
                // below then decides. Otherwise the block at the end sends the user straight to
                // login.
                boolean loaded = false;
                // With DOMAIN "store.example", the key read is "store.example_session".
                String session = db.getLocalStorageItem(Config.DOMAIN + "_session");

                if (StringUtils.isNoneEmpty(session)) {
                    loaded = true;

                    ApiBook book = ApiManager.api(ApiBook.class);

                    LogHelper.i("loginCheck:" + "request session");
                    // The server answers asynchronously. A valid session opens the account page;
                    // anything else opens login for a result, passing the account URL and type
                    // "go".
                    ApiManager.get(book.loginCheck(session), new DefaultApiResult<Result>() {
                        @Override
                        public void result(Result result) {
                            LogHelper.i("loginCheck:" + "result result=" + new Gson().toJson(result));
                            if (result.isResult()) {
                                Intent intent = new Intent(HomeActivity.this, MainActivity_.class);
                                intent.putExtra("url", Config.MY_URL);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(HomeActivity.this, LoginActivity_.class);
                                intent.putExtra("url", Config.MY_URL);
                                intent.putExtra("type", "go");

                                // The request code is matched in onActivityResult, which opens
                                // the returned url once login succeeds.
                                startActivityForResult(intent, LoginActivity.LoginRequestCode);
                            }
                        }

                        @Override
                        public void error(Throwable e) {
                            // On a request error, only a dialog with code 9003 is shown and no
                            // screen opens.
                            UIDialogHelper.alert(HomeActivity.this, "出现错误，错误代码：9003");
                        }
                    });
                }

                // With no stored session, the server check is skipped and login opens with the
                // same extras and request code as the failed-check path.
                if (!loaded) {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity_.class);
                    intent.putExtra("url", Config.MY_URL);
                    intent.putExtra("type", "go");

                    startActivityForResult(intent, LoginActivity.LoginRequestCode);
                }
            }
        }, "我的", R.mipmap.ic_account, R.mipmap.ic_account2);
        // build() comes after every addItem call, so all four tabs are included.
        bottomBar.build();

        ApiBook book = ApiManager.api(ApiBook.class);
        // Fetches the home layout from HOME_URL. Only a response whose isSuccess() is true gets
        // rendered.
        ApiManager.get(book.home(Config.HOME_URL), new DefaultApiResult<HomeModel>() {
            @Override
            public void result(HomeModel homeModel) {
                if (homeModel.isSuccess()) {
                    loading(homeModel);
                }
            }
        });

        // Enabled but not focusable and without a key listener, the field takes no typing and acts
        // as a button that opens the search page.
        search.setEnabled(true);
        search.setFocusable(false);
        search.setKeyListener(null);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, MainActivity_.class);
                intent.putExtra("url", Config.SEARCH_URL);
                startActivity(intent);
            }
        });

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        pageHeight = size.y;

        contentView.setOnScrollListener(new UIScrollView.OnScrollListener() {
            @Override
            public void onScroll(int x, int y, int lastX, int lastY) {
                // Opacity is scroll y divided by page height, clamped to 0..1, so the bar is fully
                // opaque after one screen of scrolling. For example, height 2000 and y 500 give
                // 0.25, which becomes 63, or hex "3F".
                float alpha = (float) y / (float) pageHeight;
                if (alpha < 0)
                    alpha = 0;
                if (alpha > 1)
                    alpha = 1;

                String hexAlpha = intToHex((int) (alpha * 255));
                // intToHex gives "" for 0 and a single digit below 16, so the result is padded to
                // two digits: 10 gives "A", then "0A". Color.parseColor needs exactly eight hex
                // digits for a color with alpha.
                if (hexAlpha.length() == 1) {
                    hexAlpha = "0" + hexAlpha;
                } else if (hexAlpha.length() == 0) {
                    hexAlpha = "00";
                }

                // Puts the alpha in front of the fixed green, giving "#3F00b663" at a quarter of
                // the page.
                int color = Color.parseColor("#" + hexAlpha + "00b663");
                searchLayout.setBackgroundColor(color);
            }
        });
    }

    /**
     * Builds the uppercase hex form by taking n mod 16 as the lowest digit, dividing by 16 and
     * repeating, then reversing. For example, 255 gives 'F','F', so "FF". For 0 the loop never
     * runs and the result is empty; here n stays within 0..255.
     */
    private static String intToHex(int n) {
        //用于充当十六进制转换的字符集合
        char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        StringBuffer sb=new StringBuffer();
        int remainder=0;

        while(n != 0){
            remainder=n%16;
            sb.append(hexDigits[remainder]);
            n=n/16;
        }
        return sb.reverse().toString();
    }

    /**
     * Elements are handled in response order, each bind call getting contentPanel as its parent. A
     * type other than carousel, merge, icon or rush is skipped.
     */
    private void loading(HomeModel homeModel) {
        for (HomeElementModel element : homeModel.getElements()) {
            if (element.getType().equals("carousel")) {
                // A carousel becomes one banner model per item, each keeping its image and target
                // URI.
                List<HomeBannerModel> models = new ArrayList<HomeBannerModel>();

                for (HomeElementCarouselModel item : element.getCarousels()) {
                    models.add(new HomeBannerModel(item.getImageUrl(), item.getUri()));
                }

                UIHomeHelper.bindBanner(this, contentPanel, models, new UIHomeHelper.HomeBannerItemOnClickListener() {
                    @Override
                    public void onItemClick(int position, HomeBannerModel item) {
                        LogHelper.i("banner: " + item.getUrl());
                        open(item.getUrl());
                    }
                });
            } else if (element.getType().equals("merge")) {
                // A merge element is a single image with its size and a list of focus rectangles,
                // each from (beginX, beginY) to (endX, endY) and carrying its own URI.
                HomeImageModel image = new HomeImageModel();
                image.setImage(element.getMerge().getImageUrl());
                image.setWidth(element.getMerge().getImageWidth());
                image.setHeight(element.getMerge().getImageHeight());
                image.setItems(new ArrayList<HomeImageItemModel>());

                for (HomeElementMergeFocusModel item : element.getMerge().getFocus()) {
                    image.getItems().add(new HomeImageItemModel(item.getBeginX(), item.getBeginY(), item.getEndX(), item.getEndY(), item.getUri()));
                }

                UIHomeHelper.bindImage(this, contentPanel, image, new UIHomeHelper.HomeImageClickListener() {
                    @Override
                    public void onClick(String url) {
                        LogHelper.i("image: " + url);
                        open(url);
                    }
                });
            } else if (element.getType().equals("icon")) {
                // Icons keep image, name and URI; the click handler reads the URI back through
                // getLink().
                List<HomeIconModel> models = new ArrayList<HomeIconModel>();

                for (HomeElementIconModel item : element.getIcons()) {
                    models.add(new HomeIconModel(item.getImageUrl(), item.getName(), item.getUri()));
                }

                UIHomeHelper.bindIcon(this, contentPanel, models, new UIHomeHelper.HomeIconClickListener() {
                    @Override
                    public void onClick(HomeIconModel model) {
                        LogHelper.i("icon: " + model.getLink());
                        open(model.getLink());
                    }
                });
            } else if (element.getType().equals("rush")) {
                // A rush element becomes a shelf: its name is the title, its URI is the "more"
                // link, and each product becomes an item with image, full name, price and URI.
                HomeShelfModel shelf = new HomeShelfModel();
                shelf.setTitle(element.getRush().getName());
                shelf.setMoreLink(element.getRush().getUri());
                shelf.setItems(new ArrayList<HomeShelfItemModel>());

                for (HomeElementRushProductModel item : element.getRush().getProducts()) {
                    shelf.getItems().add(new HomeShelfItemModel(item.getImageUrl(), item.getFullName(), item.getPrice(), item.getUri()));
                }

                UIHomeHelper.bindShelf(this, contentPanel, shelf,
                        new UIHomeHelper.HomeShelfMoreOnClickListener() {
                            @Override
                            public void onClick(String url) {
                                LogHelper.i("more: " + url);
                                open(url);
                            }
                        },
                        new UIHomeHelper.HomeShelfItemOnClickListener() {
                            @Override
                            public void onItemClick(int position, HomeShelfItemModel item) {
                                LogHelper.i("product: " + item.getLink());
                                open(item.getLink());
                            }
                        });
            }
        }
    }

    /**
     * Null or empty URLs are ignored, so tapping an element without a link does nothing; any other
     * URL opens in MainActivity_.
     */
    private void open(String url) {
        if (StringUtils.isNotEmpty(url)) {
            Intent intent = new Intent(this, MainActivity_.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a login success is handled; data is read without a null check, so a login success
        // must carry an intent.
        if (requestCode == LoginActivity.LoginRequestCode && resultCode == LoginActivity.LoginResultCodeSuccess) {
            // The page to open is the "url" that the login screen returns, not MY_URL directly.
            String url = data.getStringExtra("url");

            Intent intent = new Intent(HomeActivity.this, MainActivity_.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
}
