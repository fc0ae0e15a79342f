/*
 * A service row's state: tick, quantity, name, price and quantity visibility.
 */
package com.app.mr80dollar.Models;

/**
 * One service row of the order form.
 */
public class NewJobModel {
    public boolean isSelected;
    public int quantity;
    public String service_name;
    public int price;
    public boolean quantityVisibility;
}
