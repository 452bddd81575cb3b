/**
 * Callback receiving a ReinstButton click together with a boolean check flag.
 */
interface reinstCallback
{
    public void ReinstButton_Clicked(boolean check_flag);
}
