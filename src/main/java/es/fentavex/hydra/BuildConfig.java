package es.fentavex.hydra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean HYDRA_DEBUG = false;
  public static final String APPLICATION_ID = "es.fentavex.hydra";
  public static final String BUILD_TYPE = "shipping";
  public static final String FLAVOR = "googleEtc1";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Fields from product flavor: googleEtc1
  public static final String FLAVOR_store = "google";
  public static final String FLAVOR_gpu = "etc1";
}
