/**
 * Callback interface whose single method receives the clicked button's int index.
 */
interface multiButtonCallback
{
    public void MultiButton_Clicked(int index);
}
