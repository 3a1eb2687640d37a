/*
 * Entry point of the Forge mod. The constructor registers commonSetup on the mod event bus and
 * then loads the whitelist at once, so the list is already filled when commonSetup later logs how
 * many entries it holds.
 */
package net.calteria;

import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(URLFilterMod.MODID)
public class URLFilterMod {
    
    public static final String MODID = "etchedurlfilter";
    private static final Logger LOGGER = LogUtils.getLogger();

    public URLFilterMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::commonSetup);
        
        // Load configuration
        URLWhitelistConfig.init();
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Etched URL Filter initialized!");
        LOGGER.info("Loaded {} whitelisted URLs", URLWhitelistConfig.getWhitelistedUrls().size());
    }
}
