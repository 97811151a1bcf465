package es.fentavex.FantasyWars;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean HYDRA_DEBUG = false;
  public static final String APPLICATION_ID = "es.fentavex.fantasy";
  public static final String BUILD_TYPE = "shipping";
  public static final String FLAVOR = "googleEtc1";
  public static final int VERSION_CODE = 1804266062;
  public static final String VERSION_NAME = "0.8.2";
  // Fields from product flavor: googleEtc1
  public static final String FLAVOR_store = "google";
  public static final String FLAVOR_gpu = "etc1";
}
