class FilterSpec
{
    public String pc;
    public String function;
    public String image;
    public String source;
    public String line;

    public static int getSize()
    { //  number of strings in FilterSpec
        // Must equal the number of String fields above, five at present.
        return(5);
    }
}
