/*
 * Holds app-wide constants and server addresses. The static block picks the home-page and API host
 * for the profile named in PROFILES. It then builds each section URL by appending a path to
 * API_HOST, so those URLs are set once the class is first loaded.
 */
package com.soltafen.benefit.ygex.app;

public class Config {
    public static final int VERSION_NO = 1;
    public static final String VERSION = "1.0";

    public static String DB_NAME = "db";
    public static int DB_VERSION = VERSION_NO;
    public static String LOG_NAME = "ygex.app.custom.log";
    public static String HOME_URL;
    public static String API_HOST;
    private static final String PROFILES = "prod";
    public static String DOMAIN;

    public static String CATEGORY_URL;
    public static String CART_URL;
    public static String MY_URL;
    public static String SEARCH_URL;

    static
    {
        if ("dev".equals(PROFILES)) {
            HOME_URL = "http://cms-staging.example/page/json/ygex_app_home";
            API_HOST = "http://10.1.100.30:8080/dm/store.example/";
        } else if ("test".equals(PROFILES)) {
            HOME_URL = "http://cms-staging.example/page/json/ygex_app_home";
            API_HOST = "http://store-staging.example/benefit/dm/store.example/";
        } else if ("prod".equals(PROFILES)) {
            HOME_URL = "https://cms.example/page/json/nocache/ygex_app_home";
            API_HOST = "https://store.example/";
        }

        DOMAIN = "store.example";

        CATEGORY_URL = API_HOST + "category";
        CART_URL = API_HOST + "cart";
        MY_URL = API_HOST + "account";
        SEARCH_URL = API_HOST + "search/guide";
    }
}
