/*
 * One placed order's date, order text and amount, serializable so it can be stored as text.
 */
package com.app.mr80dollar.Models;

import java.io.Serializable;

/**
 * A placed order, kept in the preferences under the user's email.
 */
public class ActiveJobs implements Serializable {
    public String date;
    public String order;
    public double amount;
}
