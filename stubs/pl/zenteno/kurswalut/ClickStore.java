package pl.zenteno.kurswalut;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push server's click upload (a server that commands devices is not rebuilt):
 * it keeps the click lines it is handed, in order.
 */
public class ClickStore {
    public final List<String> sentClicks = new ArrayList<>();

    public void sendClicks(String clicks) {
        sentClicks.add(clicks);
    }
}
