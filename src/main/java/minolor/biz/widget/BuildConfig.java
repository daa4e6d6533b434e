package minolor.biz.widget;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "minolor.biz.widget";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 108;
  public static final String VERSION_NAME = "6.4";
}
