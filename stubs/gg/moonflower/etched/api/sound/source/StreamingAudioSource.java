// Stand-in for Etched's streaming audio source, not Etched's code; it checks nothing.
package gg.moonflower.etched.api.sound.source;

import java.net.URL;

public class StreamingAudioSource {
    private final URL[] urls;

    public StreamingAudioSource(URL[] urls) {
        this.urls = urls;
    }
}
