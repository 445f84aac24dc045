package com.zenletix.airquality;

/**
 * @noinspection ALL
 */
public final class R {
  private R() {}

  public static final class anim {
    public static int blink = 2130771980;

    public static int mysplashanimation = 2130772013;

    private anim() {}
  }

  public static final class color {
    public static int aqi_good = 2131034141;

    public static int aqi_hazardous = 2131034142;

    public static int aqi_hazardoustoo = 2131034143;

    public static int aqi_moderate = 2131034144;

    public static int aqi_poor = 2131034145;

    public static int aqi_severe = 2131034146;

    public static int aqi_unhealthy = 2131034147;

    public static int black = 2131034152;

    public static int ic_launcher_background = 2131034226;

    public static int my_dark_primary = 2131034881;

    public static int my_light_primary = 2131034882;

    public static int teal_700 = 2131034905;

    public static int white = 2131034908;

    private color() {}
  }

  public static final class drawable {
    public static int add = 2131165304;

    public static int add1 = 2131165305;

    public static int aqi = 2131165306;

    public static int aqi_background_good = 2131165307;

    public static int blue_dot = 2131165310;

    public static int card_gradient_background = 2131165321;

    public static int chart = 2131165323;

    public static int dialog_background = 2131165348;

    public static int home = 2131165351;

    public static int ic_health = 2131165361;

    public static int ic_launcher_background = 2131165363;

    public static int ic_launcher_foreground = 2131165364;

    public static int placeholder = 2131165461;

    public static int rankings = 2131165463;

    public static int red_dot = 2131165464;

    public static int rounded_card = 2131165466;

    private drawable() {}
  }

  public static final class id {
    public static int aqi_container = 2131230805;

    public static int barChartAqi = 2131230814;

    public static int barChartPm25 = 2131230815;

    public static int bottom_nav = 2131230824;

    public static int btnAqi = 2131230829;

    public static int btnPm25 = 2131230830;

    public static int btn_apply_filter = 2131230831;

    public static int cardAirQuality = 2131230841;

    public static int chart_aqi = 2131230851;

    public static int dropdown_city = 2131230907;

    public static int dropdown_date = 2131230908;

    public static int dropdown_sensors = 2131230910;

    public static int fab_filter = 2131230928;

    public static int filter_dialog = 2131230934;

    public static int footer = 2131230943;

    public static int fragment_container = 2131230945;

    public static int iv_health_icon = 2131230984;

    public static int lineChartTempHum = 2131230995;

    public static int liveIndicator = 2131230999;

    public static int liveText = 2131231000;

    public static int loadingOverlay = 2131231001;

    public static int locText = 2131231002;

    public static int logo = 2131231003;

    public static int main = 2131231005;

    public static int mapView = 2131231006;

    public static int nav_charts = 2131231066;

    public static int nav_home = 2131231067;

    public static int nav_rankings = 2131231068;

    public static int recyclerLocations = 2131231127;

    public static int redDot = 2131231128;

    public static int swipeRefreshChart = 2131231198;

    public static int swipeRefreshLayout = 2131231199;

    public static int tvCityName = 2131231249;

    public static int tvCo2 = 2131231250;

    public static int tvCo2Label = 2131231251;

    public static int tvDateTime = 2131231252;

    public static int tvEnvHeader = 2131231253;

    public static int tvHumidity = 2131231254;

    public static int tvHumidityLabel = 2131231255;

    public static int tvLocationName = 2131231256;

    public static int tvNo2 = 2131231257;

    public static int tvNo2Label = 2131231258;

    public static int tvPm01 = 2131231259;

    public static int tvPm01Label = 2131231260;

    public static int tvPm01Unit = 2131231261;

    public static int tvPm02 = 2131231262;

    public static int tvPm02Label = 2131231263;

    public static int tvPm02Unit = 2131231264;

    public static int tvPm10 = 2131231265;

    public static int tvPm10Label = 2131231266;

    public static int tvPm10Unit = 2131231267;

    public static int tvPmHeader = 2131231268;

    public static int tvStatus = 2131231269;

    public static int tvTemp = 2131231270;

    public static int tvTempLabel = 2131231271;

    public static int tvTitle = 2131231272;

    public static int tvUpdatedAt = 2131231273;

    public static int tv_aqi_message = 2131231274;

    public static int tv_aqi_status = 2131231275;

    public static int tv_aqi_value = 2131231276;

    public static int tv_health_recommendations = 2131231277;

    public static int tv_health_title = 2131231278;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;

    public static int activity_splash_screen = 2131427357;

    public static int dialog_filter = 2131427375;

    public static int fragment_charts = 2131427377;

    public static int fragment_home = 2131427378;

    public static int fragment_rankings = 2131427379;

    public static int item_location = 2131427382;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 2131558400;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_foreground = 2131623937;

    public static int ic_launcher_round = 2131623938;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131755038;

    public static int filter_dialog_title = 2131755096;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_AirQuality = 2131820619;

    public static int Theme_AirQuality = 2131821068;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131951616;

    public static int data_extraction_rules = 2131951617;

    public static int network_security_config = 2131951618;

    private xml() {}
  }
}
