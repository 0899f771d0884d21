/*
 * Holds the farm app's server addresses as interface constants, so a class that implements the
 * interface, such as the version-check screen, can name them without qualification. Every address
 * is built by concatenation from one base, so changing the base moves all of them together. The
 * base's system property is read once, when the interface is initialized, so setting the property
 * later changes nothing.
 */
package kr.co.telrotor.smlf;

public interface ServerInfo {
    /**
     * The farm server's address, from the system property smlf.server when it is set.
     */
    final static String URL_SERVER                  = System.getProperty("smlf.server", "https://smlf-server.example");

    /**
     * Page addresses sit under this view path; for example, URL_DASH_MAIN is the base followed by
     * /smlf_app_v_3_1/dash/main.
     */
    final static String URL_APP_VIEW                = URL_SERVER + "/smlf_app_v_3_1";
    final static String URL_APP_VER                 = URL_SERVER  + "/app/ver.txt";

    final static String URL_APP_API                 = URL_SERVER  + "/smlf_api_v_2_1";

    final static String URL_DASH_MAIN               = URL_APP_VIEW + "/dash/main";

    final static String URL_DASH_TEMP               = URL_APP_VIEW + "/dash/temp";
    final static String URL_DASH_LIGHT              = URL_APP_VIEW + "/dash/light";
    final static String URL_DASH_INJECTA            = URL_APP_VIEW + "/dash/injecta";
    final static String URL_DASH_ROOF               = URL_APP_VIEW + "/dash/roof";
    final static String URL_DASH_VENTIL             = URL_APP_VIEW + "/dash/ventil";
    final static String URL_DASH_FEED               = URL_APP_VIEW + "/dash/feed";

    final static String URL_DASH_INJECTL            = URL_APP_VIEW + "/dash/injectl";
    final static String URL_DASH_FEEDL              = URL_APP_VIEW + "/dash/feedl";
    final static String URL_DASH_FOG                = URL_APP_VIEW + "/dash/fog";
    final static String URL_DASH_METERA             = URL_APP_VIEW + "/dash/metera";
    final static String URL_DASH_PRICE              = URL_APP_VIEW + "/dash/price";

    final static String URL_PRODUCT_FEEDORDER       = URL_APP_VIEW + "/product/feedorder";

    /**
     * The push-token and popup-log entries hang off the API path, not the view path.
     */
    final static String URL_PUSH_TOKEN              = URL_APP_API  + "/push/token";
    final static String URL_POPUP_LOG               = URL_APP_API  + "/popup/log";

}
