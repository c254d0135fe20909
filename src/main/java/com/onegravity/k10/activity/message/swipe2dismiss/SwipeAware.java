package com.onegravity.k10.activity.message.swipe2dismiss;

/**
 * Marks a view inside a swipeable row that moves along with the row while it is swiped.
 */
public interface SwipeAware {
}
