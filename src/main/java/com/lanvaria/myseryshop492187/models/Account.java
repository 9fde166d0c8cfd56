package com.lanvaria.myseryshop492187.models;

/**
 * A payout account row. Only used as a type by Rocketpin.getAccounts and AccountsListAdapter.
 */
public class Account {
}
