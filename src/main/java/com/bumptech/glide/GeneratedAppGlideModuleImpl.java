package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import java.util.Collections;
import java.util.Set;
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.glide.TiktokGlideModule;

/**
 * Registers the app's {@link TiktokGlideModule} with Glide, which looks this class up by name. Glide's annotation
 * processor would generate it from {@code @GlideModule}; this build runs no annotation processor.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final TiktokGlideModule appGlideModule;

  GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new TiktokGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }
}
