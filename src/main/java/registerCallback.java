/**
 * Callback from RegisterDialog once the register packet has been sent.
 */
interface registerCallback
{
    // sequence is the sequence number of the register packet
    public void doRegisterCallback(int sequence);
}
