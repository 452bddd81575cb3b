/*
 * Stand-in for cockpit.ClientListener (Developer Studio's client library):
 * what the library hands to a tool running inside Developer Studio. The
 * library calls these from the connection's reader thread.
 */
package cockpit;

public interface ClientListener
{
    // the connection to Developer Studio failed or ended
    void exceptionOccurred(Exception e, String context);

    // Developer Studio sent a message the library does not know
    void receiveUnknownMessage(int type, byte[] bytes);

    // Developer Studio asks the tool to stop
    void receiveStop();

    // reply to a setting request: type 0 = set (result holds the value),
    // 1 = Developer Studio has no such setting (result is empty)
    void receiveGetPropAck(int id, int type, String[] result);
}
