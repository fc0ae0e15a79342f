/*
 * Profile fields, filled from database children that share their names.
 */
package com.app.mr80dollar.Models;

/**
 * The signed-in user's node in the database.
 */
public class UserInformation {
    public String name;
    public String email;
    public String phone_no;
    public String address;
    public String zipcode;
}
