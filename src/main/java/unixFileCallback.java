/**
 * Callback interface whose single method receives the selected file name string.
 */
interface unixFileCallback
{
    public void fileSelectedCallback(String filename);
}
