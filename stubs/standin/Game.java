// Stand-in for the game's use of Etched, not its code; defined by Launcher's weaving loader.
package standin;

import gg.moonflower.etched.api.sound.source.RawAudioSource;
import gg.moonflower.etched.api.sound.source.StreamingAudioSource;
import gg.moonflower.etched.common.menu.EtchingMenu;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Game {
    public static void play(String[] args) throws ReflectiveOperationException {
        EtchingMenu menu = new EtchingMenu();
        Field held = EtchingMenu.class.getDeclaredField("url");
        held.setAccessible(true);
        List<URL> urls = new ArrayList<>();
        for (String arg : args) {
            menu.setUrl(arg);
            System.out.println("Etching menu holds: " + held.get(menu));
            try {
                URL url = new URL(arg);
                urls.add(url);
                make("RawAudioSource " + url, () -> new RawAudioSource(url));
            } catch (MalformedURLException e) {
                System.out.println("Not a URL: " + arg);
            }
        }
        make("StreamingAudioSource " + urls, () -> new StreamingAudioSource(urls.toArray(new URL[0])));
    }

    private static void make(String what, Runnable create) {
        try {
            create.run();
            System.out.println(what + ": made");
        } catch (IllegalArgumentException e) {
            System.out.println(what + ": refused, " + e.getMessage());
        }
    }
}
