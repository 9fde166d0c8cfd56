package com.lanvaria.myseryshop492187.models;

/**
 * Only the parameter type of HomeActivity.saveFirebasePosition.
 */
public class Post {
}
