/*
 * Keeps a static URL whitelist read from config/etchedurlfilter.json with Gson and decides whether
 * a URL may be used. loadConfig either reads the file or writes and uses a default one; its
 * results replace the two static fields. isUrlAllowed turns the candidate URL and each entry into
 * a lowercase host through extractHost. It accepts an exact host match or a subdomain of an entry.
 * Until init has loaded something, filtering is on with an empty list, so every non-empty URL is
 * rejected.
 */
package net.calteria;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class URLWhitelistConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final Path CONFIG_PATH = Paths.get("config", "etchedurlfilter.json");
    
    /**
     * Replaced as a whole on each load rather than changed in place; outside callers only ever get
     * copies.
     */
    private static Set<String> whitelistedUrls = new HashSet<>();
    private static boolean whitelistEnabled = true;
    
    public static void init() {
        loadConfig();
    }
    
    private static void loadConfig() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                ConfigData data;
                try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                    // Gson fills fields by key name. A file that leaves out "enabled" gives false,
                    // which turns filtering off. An empty file makes fromJson return null.
                    data = GSON.fromJson(reader, ConfigData.class);
                }
                
                // On null data both fields keep their earlier values, but the success message
                // below still prints.
                if (data != null) {
                    whitelistEnabled = data.enabled;
                    // A config without the list field leaves it null
                    whitelistedUrls = data.whitelistedUrls != null ? new HashSet<>(data.whitelistedUrls) : new HashSet<>();
                }
                
                System.out.println("Loaded whitelist config");
            } else {
                createDefaultConfig();
            }
        } catch (IOException | JsonParseException e) {
            System.err.println("Failed to load config: " + e.getMessage());
            // The defaults are written and used only where no file is there, so a user's file that
            // fails to read or parse is kept. Otherwise the in-memory state is left unchanged: at
            // startup that is enabled with an empty list, so every URL is blocked.
            createDefaultConfig();
        }
    }
    
    private static void createDefaultConfig() {
        try {
            // CONFIG_PATH's parent is the "config" directory; nothing happens if it already
            // exists.
            Files.createDirectories(CONFIG_PATH.getParent());
            
            ConfigData data = new ConfigData();
            data.enabled = true;
            data.whitelistedUrls = Arrays.asList(
                "youtube.com",
                "youtu.be",
                "soundcloud.com"
            );
            
            // CREATE_NEW throws if the file exists, so the fields below are set only after a fresh
            // file was written.
            Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardOpenOption.CREATE_NEW);
            GSON.toJson(data, writer);
            writer.close();
            
            whitelistEnabled = data.enabled;
            whitelistedUrls = new HashSet<>(data.whitelistedUrls);
            
            System.out.println("Created default whitelist config");
        } catch (IOException e) {
            System.err.println("Failed to create default config: " + e.getMessage());
        }
    }
    
    /**
     * When filtering is off, every input is allowed, null included. When it is on, null, empty and
     * host-less URLs are rejected before any entry is looked at.
     */
    public static boolean isUrlAllowed(String url) {
        if (!whitelistEnabled) {
            return true;
        }
        
        if (url == null || url.isEmpty()) {
            return false;
        }
        
        String host = extractHost(url);
        if (host == null) {
            return false;
        }
        
        // Entries are parsed again on each call; blank or unparseable entries are skipped, not
        // treated as a match.
        for (String domain : whitelistedUrls) {
            if (domain == null || domain.trim().isEmpty()) {
                continue;
            }
            String allowedHost = extractHost(domain);
            if (allowedHost == null) {
                continue;
            }
            // The leading dot limits matches to real subdomains: "music.youtube.com" matches the
            // entry "youtube.com", but "notyoutube.com" does not.
            if (host.equals(allowedHost) || host.endsWith("." + allowedHost)) {
                return true;
            }
        }
        
        return false;
    }
    
    private static String extractHost(String value) {
        String s = value.trim();
        if (!s.contains("://")) {
            s = "http://" + s;
        }
        try {
            String host = new URL(s).getHost();
            if (host == null || host.isEmpty()) {
                return null;
            }
            host = host.toLowerCase(Locale.ROOT);
            // All trailing dots are removed; a host made only of dots ends empty and gives null.
            while (host.endsWith(".")) {
                host = host.substring(0, host.length() - 1);
            }
            return host.isEmpty() ? null : host;
        } catch (MalformedURLException e) {
            return null;
        }
    }
    
    /**
     * Returns a copy, so callers cannot change the live whitelist.
     */
    public static Set<String> getWhitelistedUrls() {
        return new HashSet<>(whitelistedUrls);
    }
    
    public static boolean isWhitelistEnabled() {
        return whitelistEnabled;
    }
    
    /**
     * Gson binds the JSON keys "enabled" and "whitelistedUrls" to these fields by name.
     */
    private static class ConfigData {
        boolean enabled;
        List<String> whitelistedUrls;
    }
}
