/*
 * Holds a user's name and phone, and prints both as a quoted object string.
 */
package app.user;

public class UserInfo {
    public String name;
    public String phone;

    @Override
    public String toString() {
        return "{xm:'" + name + "', phone:'" + phone + "'}";
    }
}
