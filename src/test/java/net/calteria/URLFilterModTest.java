/*
 * Tests the URL whitelist mod end to end: each test writes a JSON config and reloads it through
 * URLWhitelistConfig.init(), then checks the whitelist either directly or through Etched's classes
 * as Launcher.woven defines them, so the mixins' checks run. The config file and
 * URLWhitelistConfig's state are shared across tests. For that reason, every test except the first
 * sets its own config before asserting. The first test deletes the file so the mod writes its
 * default.
 */
package net.calteria;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;

import standin.Launcher;

// Runs in target/. The Etched classes are the ones the stand-in host's loader wove the mixins into.
class URLFilterModTest {
    /**
     * Relative, so it resolves against the working directory the tests run in.
     */
    private static final Path CONFIG = Path.of("config", "etchedurlfilter.json");
    /**
     * Single quotes are swapped for double quotes by config() before the file is written.
     */
    private static final String YOUTUBE = "{'enabled': true, 'whitelistedUrls': ['youtube.com']}";

    private static void config(String json) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Turning every single quote into a double quote lets test configs be written without
        // escapes, but no JSON value here can then hold a literal apostrophe.
        Files.writeString(CONFIG, json.replace('\'', '"'));
        // Rereads the file just written, so the whitelist reflects it before the next assertion.
        URLWhitelistConfig.init();
    }

    /**
     * urls.getClass() picks the constructor, URL for RawAudioSource and URL[] for
     * StreamingAudioSource. The InvocationTargetException is unwrapped so assertThrows sees the
     * constructor's own IllegalArgumentException.
     */
    private static void make(String source, Object urls) throws Throwable {
        try {
            Launcher.woven("gg.moonflower.etched.api.sound.source." + source).getConstructor(urls.getClass()).newInstance(urls);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    void loadWritesDefaultConfigAndSetupLogsItsCount() throws Exception {
        // With the file gone, constructing the mod must take the path that writes the default
        // config.
        Files.deleteIfExists(CONFIG);
        new URLFilterMod();
        assertTrue(Files.readString(CONFIG).contains("soundcloud.com"));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The setup message is expected on standard error, so it is captured here and the old
        // stream put back before asserting.
        System.setErr(new PrintStream(log, true));
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        System.setErr(err);
        // 3 is the number of URLs in the default config written above.
        assertTrue(log.toString().contains("Loaded 3 whitelisted URLs"));
    }

    @Test
    void configIsReadAndItsMissingPartsTakeEffect() throws Exception {
        config("{'enabled': true, 'whitelistedUrls': ['a.com', 'b.com']}");
        // An empty file must leave the previous settings in place, as the next two assertions
        // check.
        config("");
        assertTrue(URLWhitelistConfig.isWhitelistEnabled());
        assertEquals(Set.of("a.com", "b.com"), URLWhitelistConfig.getWhitelistedUrls());
        // With 'enabled' missing, filtering is off, so c.com passes although it is not listed.
        config("{'whitelistedUrls': ['a.com']}");
        assertTrue(URLWhitelistConfig.isUrlAllowed("https://c.com"));
        // With 'whitelistedUrls' missing, the list is empty, so even a.com, listed before, is
        // refused.
        config("{'enabled': true}");
        assertFalse(URLWhitelistConfig.isUrlAllowed("https://a.com"));
        // A malformed file must be left exactly as written, not replaced by defaults.
        config("{'enabled': false,");
        assertEquals("{\"enabled\": false,", Files.readString(CONFIG));
    }

    @Test
    void ruleMatchesHostAndSubdomainsOnly() throws Exception {
        config("{'enabled': true, 'whitelistedUrls': ['YouTube.com.', 'https://sound.cloud/path']}");
        assertTrue(URLWhitelistConfig.isUrlAllowed("https://music.youtube.com/x"));
        assertTrue(URLWhitelistConfig.isUrlAllowed("HTTP://WWW.YOUTUBE.COM./x"));
        assertTrue(URLWhitelistConfig.isUrlAllowed("http://sound.cloud/other"));
        // Refused: a host that merely ends in the rule's text without a dot boundary, null, the
        // empty string, and a non-web scheme.
        for (String refused : new String[] {"https://notyoutube.com/x", null, "", "nope://youtube.com"}) {
            assertFalse(URLWhitelistConfig.isUrlAllowed(refused), refused);
        }
    }

    @Test
    void etchingMenuTakesAllowedKeepsPreviousAndClearsOnEmpty() throws Exception {
        config(YOUTUBE);
        // Taken from the weaving loader so setUrl carries the mixin; the plain class accepts
        // anything.
        Class<?> menuType = Launcher.woven("gg.moonflower.etched.common.menu.EtchingMenu");
        Object menu = menuType.getConstructor().newInstance();
        Method setUrl = menuType.getMethod("setUrl", String.class);
        Field url = menuType.getDeclaredField("url");
        url.setAccessible(true);
        setUrl.invoke(menu, "https://youtube.com/a");
        // The refused URL must leave the earlier allowed value in the field.
        setUrl.invoke(menu, "https://evil.org/b");
        assertEquals("https://youtube.com/a", url.get(menu));
        // An empty string clears the field even though it is not a whitelisted URL.
        setUrl.invoke(menu, "");
        assertEquals("", url.get(menu));
    }

    @Test
    void rawAudioSourceIsRefusedOutsideWhitelist() throws Throwable {
        config(YOUTUBE);
        make("RawAudioSource", new URL("https://youtube.com/a"));
        URL refused = new URL("https://evil.org/a");
        // The URL is built outside the lambda so the assertion covers only the source's
        // construction.
        assertThrows(IllegalArgumentException.class, () -> make("RawAudioSource", refused));
    }

    @Test
    void streamingAudioSourceIsRefusedForAnyUrlOutsideAndSkipsNulls() throws Throwable {
        config(YOUTUBE);
        URL allowed = new URL("https://youtube.com/a");
        // The null entry is skipped rather than refused, so this array is accepted.
        make("StreamingAudioSource", new URL[] {allowed, null});
        URL[] mixed = {allowed, new URL("https://evil.org/a")};
        // One disallowed entry refuses the whole array, even with an allowed URL before it.
        assertThrows(IllegalArgumentException.class, () -> make("StreamingAudioSource", mixed));
    }
}
