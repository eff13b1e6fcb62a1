package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo;

public final class BuildConfig {
  public static final String APPLICATION_ID = "velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo";
}
