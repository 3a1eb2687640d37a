/*
 * Mixin that runs at the start of StreamingAudioSource's constructor taking a URL array. Each
 * non-null element is checked in order, and the first one that fails isUrlAllowed throws
 * IllegalArgumentException, which stops construction. A null array, an empty array or null
 * elements throw nothing.
 */
package net.calteria.mixin;

import gg.moonflower.etched.api.sound.source.StreamingAudioSource;

import java.net.URL;

import net.calteria.URLWhitelistConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("unused")
@Mixin(value = StreamingAudioSource.class, remap = false)
public class MixinStreamingAudioSource {
    
    @Inject(method = "<init>", at = @At("HEAD"), remap = false)
    private static void onInit(URL[] urls, CallbackInfo ci) {
        System.out.println("============ STREAMING MIXIN CALLED ============");
        if (urls != null) {
            // The check stops at the first rejected element, so a list with one disallowed URL
            // blocks the whole source even if the others are allowed.
            for (URL url : urls) {
                if (url != null) {
                    System.out.println("Checking URL: " + url);
                    if (!URLWhitelistConfig.isUrlAllowed(url.toString())) {
                        System.out.println("BLOCKED NON-WHITELISTED URL: " + url);
                        throw new IllegalArgumentException("URL not whitelisted: " + url);
                    }
                }
            }
        }
    }
}
