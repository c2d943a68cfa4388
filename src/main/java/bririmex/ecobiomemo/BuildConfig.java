package bririmex.ecobiomemo;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
