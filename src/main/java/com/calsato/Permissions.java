package com.calsato;

/**
 * Permission state.
 */
enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
