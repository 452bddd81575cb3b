/*
 * Stand-in for cockpit.accounts.Profile (Developer Studio's client library):
 * one of Developer Studio's host accounts.
 */
package cockpit.accounts;

public class Profile
{
    public String hostname;
    public String username;
    public String password;
    public boolean password_prompt;	// true: ask Developer Studio for the password
}
