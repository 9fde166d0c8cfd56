/*
 * Wraps one Order, which only the constructor sets; no method here reads or replaces it.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.lanvaria.myseryshop492187.models.Order;

public class CreateOrderRequest {
    Order order;

    //Constructor
    public CreateOrderRequest(Order order) {
        this.order = order;
    }
}
