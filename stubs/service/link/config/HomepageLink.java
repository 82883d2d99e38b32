/*
 * Stand-in for the link configuration (service.link.config.HomepageLink), which no registry serves.
 * The main menu's homepage entry opens this address; it points at this machine.
 */
package service.link.config;

public class HomepageLink {
    public static String getUrl() {
        return "http://localhost/";
    }
}
