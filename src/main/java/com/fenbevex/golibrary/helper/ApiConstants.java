package com.fenbevex.golibrary.helper;

/**
 * The one base URL of the backend. It is read from the system property "golibrary.base_url"
 * (set by the backend replacement when it starts) and defaults to a server on this machine.
 */
public class ApiConstants {
    public static final String BASE_URL = System.getProperty("golibrary.base_url", "http://localhost:8080/");
    public static final String APP_VERSION_URL = BASE_URL + "api_v1/app_version.php";
    public static final String OFFERS_URL = BASE_URL + "api_v1/offers.php";
    public static final String COUPON_URL = BASE_URL + "api_v1/coupons.php";
    public static final String POINT_VALUE_URL = BASE_URL + "api_v1/point_value.php";
    public static final String REFER_DATA_URL = BASE_URL + "api_v1/refer_data.php";
}
