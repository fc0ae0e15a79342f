/*
 * Keeps one list of active jobs in a static field.
 */
package com.app.mr80dollar;

import com.app.mr80dollar.Models.ActiveJobs;

import java.util.ArrayList;

public class Utility {
    public static ArrayList<ActiveJobs> active_jobs = new ArrayList<>();
}
