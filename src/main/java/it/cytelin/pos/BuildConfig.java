package it.cytelin.pos;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.cytelin.pos";
  public static final String BUILD_TYPE = "release";
  public static final String CLOUD_URL = "https://api.vendor.example";
  public static final String UPDATE_URL = "https://apk.vendor.example";
  public static final int VERSION_CODE = 171;
  public static final String VERSION_NAME = "1.7.1";
  public static final boolean REQUIRE_ACTIVATION = true;
  public static final String LEASE_PUBLIC_KEY = "7ivQM2T5efAHG4fIDEn1DsqhTgteowcOgHCB/YNu3mE=";
}
