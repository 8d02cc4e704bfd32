package cn.smssdk;

/**
 * Stands in for Mob SMSSDK's event handler (vendor SDK, served by no registry): afterEvent receives
 * the event (2: code sent, 3: code checked), the result (-1: success) and the data (on failure a
 * Throwable whose message is JSON with "status" and "detail").
 */
public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
