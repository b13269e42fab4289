package pl.zenteno.kurswalut;

public class Clock {

    /**
     * Wall-clock time in ms.
     */
    public long now() {
        return System.currentTimeMillis();
    }
}
