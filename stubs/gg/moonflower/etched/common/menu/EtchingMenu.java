// Stand-in for Etched's etching menu, not Etched's code; it checks nothing.
package gg.moonflower.etched.common.menu;

public class EtchingMenu {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
