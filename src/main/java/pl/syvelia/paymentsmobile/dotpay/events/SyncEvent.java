/*
 * Immutable result event pairing a name with an integer status taken from the constants below.
 */
package pl.syvelia.paymentsmobile.dotpay.events;

public class SyncEvent extends ResultEvent {
    /**
     * TASK and STOP__RETRY both equal 12, so comparing a status against one of them also matches
     * the other.
     */
    public static final int PAGE_LOADED = 13, START_SYNCHRONISE = 10,
            STOP__SYNCHRONISE = 11, TASK = 12, STOP__RETRY = 12,
            SHOW_DIALOG = 15, HIDE_DIALOG = 16, SERVICE_CONNECTION = 20,
            SERVICE_DISCONNECTED = 21, SERVICE_NOT_EXIST = 22,
            ERROR_SERVER = 30, ERROR_NETWORK = 31;
    private final String name;
    private final int status;

    public SyncEvent(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
