/*
 * Stand-in for cockpit.accounts.ProfileTable (Developer Studio's client
 * library): Developer Studio's host accounts by alias. Read from Developer
 * Studio's settings file, whose path Developer Studio passes to the tool in
 * the system property cockpit.properties; an account <alias> is the lines
 *   profile.<alias>.hostname, profile.<alias>.username,
 *   profile.<alias>.password, profile.<alias>.password_prompt (true/false)
 */
package cockpit.accounts;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ProfileTable
{
    protected Properties settings = new Properties();

    public static ProfileTable getProfileTable()
    {
	ProfileTable table = new ProfileTable();
	String path = System.getProperty("cockpit.properties");
	if(path != null)
	{
	    try
	    {
		FileInputStream file = new FileInputStream(path);
		table.settings.load(file);
		file.close();
	    }
	    catch(IOException e)
	    { }
	}
	return table;
    }

    // The account with this alias, or null if there is none
    public Profile getProfile(String alias)
    {
	String key = "profile." + alias + ".";
	if(alias == null || settings.getProperty(key + "hostname") == null)
	    return null;

	Profile profile = new Profile();
	profile.hostname = settings.getProperty(key + "hostname");
	profile.username = settings.getProperty(key + "username");
	profile.password = settings.getProperty(key + "password");
	profile.password_prompt = "true".equals(settings.getProperty(key + "password_prompt"));
	return profile;
    }
}
