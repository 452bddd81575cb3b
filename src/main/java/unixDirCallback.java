/**
 * Callback interface whose single method receives the selected directory name string.
 */
interface unixDirCallback
{
    public void dirSelectedCallback(String dirname);
}
