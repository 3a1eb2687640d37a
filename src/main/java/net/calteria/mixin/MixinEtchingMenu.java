/*
 * Mixin into Etched's EtchingMenu that runs at the start of setUrl. It cancels the call when a
 * non-empty URL fails isUrlAllowed, so the menu keeps its earlier url. Null and empty values
 * always go on to the original method. Each call prints debug lines to standard output.
 */
package net.calteria.mixin;

import gg.moonflower.etched.common.menu.EtchingMenu;

import net.calteria.URLWhitelistConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("unused")
@Mixin(value = EtchingMenu.class, remap = false)
public class MixinEtchingMenu {
    
    /**
     * Shadows the target's url field; this handler does not read it.
     */
    @Shadow
    private String url;
    
    // Just block the setter entirely if URL isn't whitelisted
    @Inject(method = "setUrl", at = @At("HEAD"), cancellable = true, remap = false)
    private void onSetUrl(String newUrl, CallbackInfo ci) {
        System.out.println("============ ETCHING MENU SET URL CALLED ============");
        System.out.println("URL being set: " + newUrl);
        
        // This skips the check for null and empty values, which isUrlAllowed would reject while
        // filtering is on, so clearing the URL still reaches the target method.
        if (newUrl != null && !newUrl.isEmpty()) {
            if (!URLWhitelistConfig.isUrlAllowed(newUrl)) {
                System.out.println("BLOCKED NON-WHITELISTED URL IN ETCHING MENU: " + newUrl);
                ci.cancel(); // Just prevent the URL from being set
                return;
            }
        }
        System.out.println("URL allowed or empty, proceeding");
    }
}
