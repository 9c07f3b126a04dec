/*
 * Declares a class with no fields, constructor parameters or methods.
 */
package com.fennelin.onestart.http.response

class emptyBean
