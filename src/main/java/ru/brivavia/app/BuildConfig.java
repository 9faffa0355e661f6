package ru.brivavia.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.clientco";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "clientco";
  public static final int VERSION_CODE = 472;
  public static final String VERSION_NAME = "4.4.112";
  public static final boolean CRASHLYTICS_DISABLED = Boolean.parseBoolean("false");
  public static final boolean IS_DEV_SERVER = Boolean.parseBoolean("false");
  public static final boolean SERVER_LOGGING = Boolean.parseBoolean("false");
  public static final boolean IGNORE_CERT_ERROR = Boolean.parseBoolean("false");
  public static final long TIMESTAMP = 1677761212087L;
  public static final String APP_NAME = "BrivaVia";
}
