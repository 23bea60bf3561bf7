/*
 * Holds one BES group: its numeric id, its name and, when loaded by findGroupByID, its member users.
 */
package net.rim.wica.ag.console.entities;

import java.io.Serializable;
import java.util.List;

/** A class which holds information about a group of users.
 */
public class Group implements Serializable {
    private int _id;
    private String _name;
    private List<User> _users;

    public int getID() {
        return _id;
    }

    public void setID(int groupID) {
        _id = groupID;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public List<User> getUsers() {
        return _users;
    }

    public void setUsers(List<User> users) {
        _users = users;
    }
}
