package es.fentavex.hydra.ext.helpshift;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "es.fentavex.hydra.ext.helpshift";
  public static final String BUILD_TYPE = "shipping";
  public static final String FLAVOR = "googleEtc1";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String FLAVOR_gpu = "etc1";
  public static final String FLAVOR_store = "google";
  public static final boolean HYDRA_DEBUG = false;
}
