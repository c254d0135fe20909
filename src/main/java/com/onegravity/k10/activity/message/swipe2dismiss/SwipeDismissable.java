package com.onegravity.k10.activity.message.swipe2dismiss;

/**
 * Marks a list row view that can be swiped away (a message row).
 */
public interface SwipeDismissable {
}
