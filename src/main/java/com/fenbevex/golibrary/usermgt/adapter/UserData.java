/*
 * Serializable bean for one staff user, filled through its setters and read by UserAdapter for
 * display and for the edit extra.
 */
package com.fenbevex.golibrary.usermgt.adapter;

import java.io.Serializable;

/**
 * A staff user of the library (view_user.php). Sent to AddUser as the "uData" extra for editing.
 */
public class UserData implements Serializable {
    private String id, name, phone, accountType, email, permission;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    /**
     * Reads accountType: the getter is named getType but its setter is setAccountType, so the two
     * names do not pair up as one bean property.
     */
    public String getType() { return accountType; }
    public void setAccountType(String accountType) { this.accountType = accountType; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    /**
     * Plural getter over the singular permission field; its setter is setPermission.
     */
    public String getPermissions() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
}
