// Stand-in for Etched's raw audio source, not Etched's code; it checks nothing.
package gg.moonflower.etched.api.sound.source;

import java.net.URL;

public class RawAudioSource {
    private final URL url;

    public RawAudioSource(URL url) {
        this.url = url;
    }
}
