package com.k10.auth;

import android.content.Intent;

/**
 * A sign-in the user has to go through: the screen to start for it.
 */
public interface AuthRequest {

    Intent getIntent();
}
