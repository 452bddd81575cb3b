/**
 * Callbacks from Comm while it starts the server program on the host.
 */
interface connectCallback
{
    // called once the server has announced its data ports (successful),
    //	or when the command ended before that (not successful)
    public void doConnectCallback(boolean successful);

    // one line of the command's standard output
    public void processOutputLine(String line);

    // one line of the command's standard error
    public void processErrorLine(String line);

    // the command ended after the server announced itself
    public void commandExited();
}
