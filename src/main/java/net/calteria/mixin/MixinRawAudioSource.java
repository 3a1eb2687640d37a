/*
 * Mixin that runs at the start of RawAudioSource's URL constructor. It throws
 * IllegalArgumentException for a URL that fails isUrlAllowed, so construction fails and the
 * exception reaches whatever code creates the source. A null URL passes unchecked.
 */
package net.calteria.mixin;

import gg.moonflower.etched.api.sound.source.RawAudioSource;

import java.net.URL;

import net.calteria.URLWhitelistConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("unused")
@Mixin(value = RawAudioSource.class, remap = false)
public class MixinRawAudioSource {
    
    @Inject(method = "<init>", at = @At("HEAD"), remap = false)
    private static void onInit(URL url, CallbackInfo ci) {
        System.out.println("============ RAW MIXIN CALLED ============");
        if (url != null) {
            System.out.println("Checking URL: " + url);
            if (!URLWhitelistConfig.isUrlAllowed(url.toString())) {
                System.out.println("BLOCKED NON-WHITELISTED URL: " + url);
                throw new IllegalArgumentException("URL not whitelisted: " + url);
            }
        }
    }
}
