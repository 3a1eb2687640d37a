// Stand-in for Forge's mod loading context, not Forge's code: one mod bus that posts to every listener.
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final List<Consumer<Object>> LISTENERS = new ArrayList<>();
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public IEventBus getModEventBus() {
        return new IEventBus() {
            public <T> void addListener(Consumer<T> listener) {
                LISTENERS.add((Consumer<Object>) listener);
            }

            public void post(Object event) {
                LISTENERS.forEach(listener -> listener.accept(event));
            }
        };
    }
}
