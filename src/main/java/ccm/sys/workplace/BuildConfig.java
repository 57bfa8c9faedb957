package ccm.sys.workplace;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
